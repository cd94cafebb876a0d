/*
 * Runs warranty lookups for inventory computers and keeps their warranty rows and per-vendor retry
 * counters in the database. startWarrantyScan normalizes the manufacturer name, reads the vendor
 * row from InvWarrantyVendorsDetails, gathers model and product identifiers, and passes them to an
 * InvWarrantyScan class loaded by name, which builds the request and returns the response text.
 * The scanner's parsed "dates" table goes to storeWarrantyDates, which writes InvComputerExtn and
 * InvWarrantyInfo and picks the next scan time with getNextScanDate; a failed request instead
 * writes default rows and advances the vendor's retry counters. Manual edits go through
 * updateInvComputerExtn, three count queries report warranty states, and
 * checkIfWarrantyCanBeUpdated decides rescans from Calendar fields on the shared instance that
 * setPredefinedDates must refresh first.
 */
package com.adventnet.sym.server.inventory;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.SSLUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * Holds no per-scan state except the four Calendar fields; most members are static, work directly
 * on DataObjects and persistence queries, and log and swallow their own exceptions so that callers
 * get empty or default results back.
 */
public class InvWarrantyScanUtil {

    /**
     * Diagnostics go to the "InventoryLog" logger with sourceClass as the class label; the
     * warranty access table is written to a separate "InvWarrantyLogger" logger.
     */
    private static Logger logger = Logger.getLogger("InventoryLog");
    private static String sourceClass = "InvWarrantyScanUtil";
    private static InvWarrantyScanUtil warrantyUtil = null;
    /**
     * Values stored in the *_UPDATE_TYPE and LAST_UPDATE_TYPE columns: 0 for values written by a
     * scan, 1 for values a user entered. storeDefaultValues also uses AUTO_UPDATE as the 0 written
     * into the date columns.
     */
    private static final int AUTO_UPDATE = 0;
    private static final int MANUAL_UPDATE = 1;
    /**
     * Values stored in WARRANTY_STATUS. Scans and manual edits write 0 or 1 from comparing the
     * expiry with now; 2 is written only by storeDefaultValues when it creates a row for a scan
     * that produced no dates.
     */
    private static final int WARRANTY_IN_COMPLIANCE = 0;
    private static final int WARRANTY_EXPIRED = 1;
    private static final int WARRANTY_UNIDENTIFIED = 2;
    /**
     * Exception names looked for in a vendor response; startWarrantyScan treats response text
     * containing IOEXCEPTION, MALFORMEDURLEXCEPTION, PROTOCOLEXCEPTION or UNKNOWN_HOST_EXCEPTION
     * as a failed request rather than warranty data.
     */
    public static final String IOEXCEPTION = "IOException";
    public static final String MALFORMEDURLEXCEPTION = "MalformedURLException";
    public static final String PROTOCOLEXCEPTION = "ProtocolException";
    public static final String UNKNOWN_HOST_EXCEPTION = "UnknownHostException";
    public static final String UNKNOWN_SERVICE_EXCEPTION = "UnknownServiceException";
    /**
     * Parameter names read through InvDBUtil by checkIfWarrantyCanBeUpdated, one per expiry band;
     * each holds how long after the last update a rescan becomes due.
     */
    public static final String WARRANTY_EXP_GREATER_THAN_ONE_YEAR = "WARRANTY_EXP_GREATER_THAN_ONE_YEAR";
    public static final String WARRANTY_EXP_LESS_THAN_ONE_MONTH = "WARRANTY_EXP_LESS_THAN_ONE_MONTH";
    public static final String WARRANTY_EXP_BETWEEN_SIX_MONTHS_ONE_YEAR = "WARRANTY_EXP_BETWEEN_SIX_MONTHS_ONE_YEAR";
    public static final String WARRANTY_EXP_BETWEEN_ONE_TO_SIX_MONTHS = "WARRANTY_EXP_BETWEEN_ONE_TO_SIX_MONTHS";
    public static final String WARRANTY_EXPIRED_LESS_THAN_SIXTY_DAYS = "WARRANTY_EXPIRED_LESS_THAN_SIXTY_DAYS";
    /**
     * Unit selectors for that wait: MONTHS only for the band more than a year ahead, DAYS for
     * every other band.
     */
    public static final String MONTHS = "months";
    public static final String DAYS = "days";

    private static Exception exception = null;
    /**
     * Band edges for checkIfWarrantyCanBeUpdated. They start at construction time and are only
     * meaningful after setPredefinedDates recomputes them; they live on the shared instance, so
     * every caller reads and rewrites the same four Calendars.
     */
    public Calendar dateAfterOneYear = Calendar.getInstance();
    public Calendar dateAfterSixMonths = Calendar.getInstance();
    public Calendar dateAfterOneMonth = Calendar.getInstance();
    public Calendar dateBeforeTwoMonths = Calendar.getInstance();

    public InvWarrantyScanUtil(){
    }

    /**
     * Creates the shared instance on the first call and returns it on every later call; the static
     * warranty checks reach the Calendar fields through it.
     */
    public static InvWarrantyScanUtil getInstance(){
        if(warrantyUtil==null){
            warrantyUtil = new InvWarrantyScanUtil();
        }
        return warrantyUtil;
    }

    /**
     * Returns the VENDOR_NAME of each InvWarrantyVendorsDetails row in dobj, in row order, minus
     * one "HP" entry. A null or empty dobj gives an empty list.
     */
    public ArrayList supportedVendors(DataObject dobj) {
        final String sourceMethod = "supportedVendors";
        ArrayList supportedVendors = new ArrayList();
        try {
            if (dobj != null && !dobj.isEmpty()) {
                Iterator iter = dobj.getRows("InvWarrantyVendorsDetails");
                Row row = null;
                while (iter.hasNext()) {
                    row = (Row) iter.next();
                    supportedVendors.add(row.get("VENDOR_NAME"));
                }
            }
        } catch (DataAccessException ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException while getting warranty vendors names ", ex);
            // Returning from a catch skips the "HP" removal, so a list cut short by an exception
            // may still contain it.
            return supportedVendors;
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting warranty vendors names ", ex);
            return supportedVendors;
        }
        // ArrayList.remove(Object) drops only the first equal element, and the match is exact, so
        // a differently cased "hp" stays in the list.
        supportedVendors.remove("HP");//No-Translation
        return supportedVendors;
    }

    /**
     * Runs one warranty lookup for resID and saves the outcome through warrantyDO, which must
     * already hold an InvManufacturer row. Returns the scanner's parsed table extended by
     * storeWarrantyDates, a table with "error" holding the raw response on a failed request, or an
     * empty table for an unsupported vendor or any exception. isScheduledScan only changes how
     * updateVendorsFailStat advances the retry counters.
     */
    public static Hashtable startWarrantyScan(Long resID, String serviceTag, DataObject warrantyDO, Properties proxyProps, boolean isScheduledScan) {
        String sourceMethod = "startWarrantyScan";
        StringBuilder sb = null;
        Hashtable retHash = new Hashtable();
        SyMLogger.info(logger, sourceClass, sourceMethod, "Starting warranty scan for resource id : " + resID);
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Warranty DO : " + warrantyDO);
        try {
            Row manuRow = warrantyDO.getFirstRow("InvManufacturer");
            // The name is normalized below by substring and in this order, so any name containing
            // "hp" becomes "HP" and any containing "mac" becomes "Apple"; other names, Lenovo and
            // Toshiba included, are looked up as given.
            String manufacturer = (String) manuRow.get("MANUFACTURER_NAME");
            //Refactoring Manufacturer names to support multiple patterns of manufacturer names.
            if (manufacturer.toLowerCase().contains("dell")) {//NO I18N
                manufacturer = "Dell";//NO I18N
            } else if (manufacturer.toLowerCase().contains("hp") || manufacturer.toLowerCase().contains("hewlett")) {//NO I18N
                manufacturer = "HP";//NO I18N
            } else if (manufacturer.toLowerCase().contains("apple") || manufacturer.toLowerCase().contains("mac")) {//NO I18N
                manufacturer = "Apple";//NO I18N
            }
            // An empty props means no vendor row matched; the method then returns an empty table
            // without touching the database or the access log.
            Properties props = getVendorDetails(manufacturer);
            ArrayList vendorParams = getWarrantyScanArguments(resID, serviceTag, manufacturer);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "props : " + props);//NO OLOCALIZATION
            SyMLogger.debug(logger, sourceClass, sourceMethod, "vendor params : " + vendorParams);//NO OLOCALIZATION
            if (!props.isEmpty()) {
                String className = (String) props.get("className");//NO OLOCALIZATION
                SyMLogger.debug(logger, sourceClass, sourceMethod, "class name : " + className);//NO OLOCALIZATION
                // The implementation class comes from the vendor row's CLASS_NAME and is built
                // through its no-argument constructor; a class that is missing or not an
                // InvWarrantyScan ends in the catch below with an empty result.
                InvWarrantyScan warrantyScan = (InvWarrantyScan) Class.forName(className).newInstance();
                String postPath = warrantyScan.getPostPath(props, vendorParams);
                // With no post path nothing is requested or stored, but the access log entry below
                // is still written.
                if (postPath != null) {
                    // proxy type 4 resolves the proxy through a PAC configuration
                    if (DownloadManager.getInstance().proxyType == 4) {
                        // With a PAC setup PatchUtil resolves proxy settings for this post path,
                        // and those replace the caller's proxyProps for this request only.
                        Properties pacProps = PatchUtil.getInstance().getProxyConfiguration(postPath, proxyProps);
                        sb = warrantyScan.getResponse(postPath, pacProps, manufacturer, vendorParams);
                    } else {
                        sb = warrantyScan.getResponse(postPath, proxyProps, manufacturer, vendorParams);
                    }
                    // Request failures come back as response text naming the exception, not as
                    // thrown exceptions. On such a failure the computer gets default rows
                    // (unidentified status, dates 0) that are saved at once, the raw text is
                    // returned under "error", and the vendor's retry counters advance.
                    if (sb.toString().contains(UNKNOWN_HOST_EXCEPTION) || sb.toString().contains(MALFORMEDURLEXCEPTION) || sb.toString().contains(PROTOCOLEXCEPTION) || sb.toString().contains(IOEXCEPTION)) {
                        warrantyDO = storeDefaultValues(resID, warrantyDO);
                        DataAccess.update(warrantyDO);
                        retHash.put("error", sb);
                        updateVendorsFailStat(props, manufacturer, isScheduledScan);
                    } else {
                        // The scanner's table is expected to carry its shipping and expiry pair
                        // under "dates"; storeWarrantyDates then adds expiryDate, shippingDate and
                        // status to this same table.
                        retHash = warrantyScan.parseDates(sb);
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "retHash : " + retHash);
                        Hashtable dates = (Hashtable) (retHash.get("dates"));//NO OLOCALIZATION
                        SyMLogger.info(logger, sourceClass, sourceMethod, "HashTable containing shipping and expiry date for res : " + resID + " : " + dates);
                        retHash = storeWarrantyDates(resID, dates, warrantyDO, retHash);
                        // An empty dates table counts as a vendor failure even though
                        // storeWarrantyDates has already written default rows for it; a non-empty
                        // one resets the vendor's counters to zero.
                        if (dates.isEmpty()) {
                            updateVendorsFailStat(props, manufacturer, isScheduledScan);
                        } else {
                            updateVendorsSuccessStat(props, manufacturer);
                        }
                    }
                }
                // Uses props as read before the scan, so the access log line shows the counters
                // and response code as they were when this scan started.
                doWarrantyLogEntries(props, warrantyDO);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "", ex);
        }
        SyMLogger.debug(logger, sourceClass, sourceMethod, "retHash : " + retHash);
        return retHash;
    }

    /**
     * Appends one line to the warranty access log for the vendor, stamped with the
     * WARRANTY_LAST_UPDATED just set on warrantyDO, or with the current time when that table is
     * absent. The line is skipped when both retry counters read "0".
     */
    private static void doWarrantyLogEntries(Properties props, DataObject warrantyDO) {
        final String sourceMethod = "doWarrantyLogEntries";
        try {
            Long currentTime = System.currentTimeMillis();
            if (warrantyDO.containsTable("InvWarrantyInfo")) {
                Row row = warrantyDO.getRow("InvWarrantyInfo");
                if (row != null) {
                    currentTime = (Long) row.get("WARRANTY_LAST_UPDATED");
                }
            }
            // String.valueOf yields the text "null" for a missing property; that text differs from
            // "0", so a missing counter still lets the entry be written.
            String vendorName = String.valueOf(props.get("vendor"));
            String rescode = String.valueOf(props.get("RESPONSE_CODE"));
            String retriedCountPerDay = String.valueOf(props.get("RETRY_COUNT_PER_DAY"));
            String noOfRetriedDays = String.valueOf(props.get("RETRIED_DAYS_COUNT"));
            if ((retriedCountPerDay != null && !retriedCountPerDay.equalsIgnoreCase("0")) || (noOfRetriedDays != null && !noOfRetriedDays.equalsIgnoreCase("0"))) {
                dataWarrantyEntries(vendorName, InvUtil.getInstance().getDate(currentTime, "dd,MMM yyyy HH:mm:ss"), rescode, retriedCountPerDay, noOfRetriedDays);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "", ex);
        }
    }

    /**
     * Writes one fixed-width row of the access table, first making sure the header exists. Each
     * value is followed by "|||" and padded so the next column starts at a set offset; vendor
     * "Dell" gets (10 - 4) + 7 = 13 spaces. A value longer than its width plus 7 gives a negative
     * count, fillgaps adds nothing, and later columns shift right.
     */
    public static void dataWarrantyEntries(String vendorName, String lastScanTime, String resCode, String retriedCountPerDay, String noOfRetriedDays) {
        doWarrantyAccessFileHandling();
        // len1, len2 and len3 are the widths of the vendor, scan time and the response code and
        // per-day count columns; gaplen is the fixed space between columns. The last value is not
        // padded.
        int len2 = 30, len1 = 10, len3 = 25, gaplen = 7;
        String printstr = vendorName + "|||";
        printstr = fillgaps(printstr, (len1 - vendorName.length()) + gaplen);
        printstr = printstr + lastScanTime + "|||";
        printstr = fillgaps(printstr, (len2 - lastScanTime.length()) + gaplen);
        printstr = printstr + resCode + "|||";
        printstr = fillgaps(printstr, (len3 - resCode.length()) + gaplen);
        printstr = printstr + retriedCountPerDay + "|||";
        printstr = fillgaps(printstr, (len3 - retriedCountPerDay.length()) + gaplen);
        printstr = printstr + noOfRetriedDays + "|||";
        Logger accesslog = Logger.getLogger("InvWarrantyLogger");
        // Rows are logged at FINE while the header uses INFO, so a row reaches the log only when
        // InvWarrantyLogger's level admits FINE.
        accesslog.log(Level.FINE, printstr);
    }

    /**
     * Appends gaplen spaces one at a time; a zero or negative gaplen returns strVal unchanged.
     */
    private static String fillgaps(String strVal, int gaplen) {
        for (int i = 0; i < gaplen; i++) {
            strVal = strVal + " ";
        }
        return strVal;
    }

    /**
     * Logs the two header lines to InvWarrantyLogger when the log file under server.home is
     * missing or has fewer than three lines. The file is read only to count lines and stops at the
     * third.
     */
    private static void doWarrantyAccessFileHandling() {
        String sourceMethod = "doMailAccessFileHandling";
        try {
            boolean bRet = false;
            String str = System.getProperty("server.home") + "\\logs\\invwarrantylog0.txt";
            File file = new File(str);
            if (file.exists()) {
                FileReader fr = new FileReader(file);
                LineNumberReader ln = new LineNumberReader(fr);
                int count = 0;
                String line = null;
                // count is 0, 1 and 2 for the first three lines read, so bRet turns true only once
                // a third line exists; with two lines or fewer the header is logged.
                while ((line = ln.readLine()) != null) {
                    if (count >= 2) {
                        bRet = true;
                        break;
                    }
                    count++;
                }
                ln.close();
                fr.close();
            } else {
                SyMLogger.info(logger, sourceClass, sourceMethod, "File does not exists!");
                bRet = false;
            }
            if (!bRet) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "InvWarrantyLogger.log -> DATA ABSENT");
                String line1 = "VENDOR_NAME             LAST_SCAN_TIME                     LAST_RESPONSE_CODE              NO_OF_RETRIES_PER_DAY              NO_OF_RETRIED_DAYS";
                String line2 = "-----------             --------------                     ------------------              ---------------------              ------------------";
                Logger accesslog = Logger.getLogger("InvWarrantyLogger");
                accesslog.log(Level.INFO, line1);
                accesslog.log(Level.INFO, line2);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in doAccessFileHandling", ex);
        }
    }

    /**
     * Fills warrantyDO for a computer whose scan produced no dates, without saving it; the caller
     * persists. An existing InvComputerExtn row is left as it is, so stored dates survive a failed
     * scan, while the info row's last-update time is always set to now.
     */
    private static DataObject storeDefaultValues(Long resID, DataObject warrantyDO) {
        String sourceMethod = "storeDefaultValues";//NO OLOCALIZATION
        try {
            Long currentTime = System.currentTimeMillis();
            if (!warrantyDO.containsTable("InvComputerExtn")) {
                Row row = new Row("InvComputerExtn");//NO OLOCALIZATION
                row.set("COMPUTER_ID", resID);//NO OLOCALIZATION
                row.set("PRODUCT_NUMBER", "--");//NO OLOCALIZATION
                row.set("PRODUCT_NUMBER_UPDATE_TYPE", AUTO_UPDATE);//NO OLOCALIZATION
                // Both date columns are set through AUTO_UPDATE, whose value is 0, so the dates
                // are stored as 0, which checkForUnidentifiedWarranty counts as unidentified.
                row.set("SHIPPING_DATE", AUTO_UPDATE);//NO OLOCALIZATION
                row.set("SHIPPING_DATE_UPDATE_TYPE", AUTO_UPDATE);//NO OLOCALIZATION
                row.set("WARRANTY_EXPIRY_DATE", AUTO_UPDATE);//NO OLOCALIZATION
                row.set("EXPIRY_DATE_UPDATE_TYPE", AUTO_UPDATE);//NO OLOCALIZATION
                row.set("WARRANTY_STATUS", WARRANTY_UNIDENTIFIED);//NO OLOCALIZATION
                warrantyDO.addRow(row);
            }
            // An existing info row keeps its WARRANTY_NEXT_UPDATE; a new one gets now plus 1 ms,
            // which is already past on any later check against the clock.
            if (warrantyDO.containsTable("InvWarrantyInfo")) {
                Row warrantyInfoRow = warrantyDO.getFirstRow("InvWarrantyInfo");//NO OLOCALIZATION
                warrantyInfoRow.set("WARRANTY_LAST_UPDATED", currentTime);//NO OLOCALIZATION
                warrantyDO.updateRow(warrantyInfoRow);
            } else {
                Row warrantyInfoRow = new Row("InvWarrantyInfo");//NO OLOCALIZATION
                warrantyInfoRow.set("RESOURCE_ID", resID);//NO OLOCALIZATION
                warrantyInfoRow.set("WARRANTY_LAST_UPDATED", System.currentTimeMillis());//NO OLOCALIZATION
                warrantyInfoRow.set("WARRANTY_NEXT_UPDATE", System.currentTimeMillis() + 1);//NO OLOCALIZATION
                warrantyInfoRow.set("LAST_UPDATE_TYPE", AUTO_UPDATE);//NO OLOCALIZATION
                warrantyDO.addRow(warrantyInfoRow);
            }
        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured : ", e);
        }
        return warrantyDO;
    }

    /**
     * Advances the vendor's failure counters from the values read into vendorsProps before the
     * scan. The per-day limit is a parameter named after the stored response code, so "4XX" reads
     * WARRANTY_RETRY_COUNT_PER_DAY_4XX. Both counters must be present integer text; the parsing
     * sits outside the try, so a missing one throws to the caller.
     */
    public static void updateVendorsFailStat(Properties vendorsProps, String vendorName, boolean isScheduledScan) {
        final String sourceMethod = "updateVendorsFailStat";
        int retryCount = Integer.parseInt(String.valueOf(vendorsProps.get("RETRY_COUNT_PER_DAY")));
        int retriedDays = Integer.parseInt(String.valueOf(vendorsProps.get("RETRIED_DAYS_COUNT")));
        String resCode = vendorsProps.get("RESPONSE_CODE").toString();
        //Allowed retries per day for the last response code
        int allowedRetryCount = InvDBUtil.getParamValue("WARRANTY_RETRY_COUNT_PER_DAY_"+resCode);//NO I18N
        // With a limit of 3: a scheduled scan at count 3 and 2 retried days writes count 1 and 3
        // days, starting a new day's tally, while a manual scan at count 3 writes 4. Manual scans
        // only ever raise the per-day count.
        if ((retryCount >= allowedRetryCount) && isScheduledScan) {
            retryCount = 1;
            retriedDays++;
        } else {
            retryCount++;
        }
        // The update matches rows by VENDOR_NAME, so every row with that name changes; the info
        // line below is logged whether or not the update succeeded.
        UpdateQuery vendorsQuery = new UpdateQueryImpl("InvWarrantyVendorsDetails");
        vendorsQuery.setUpdateColumn("RETRY_COUNT_PER_DAY", retryCount);
        vendorsQuery.setUpdateColumn("RETRIED_DAYS_COUNT", retriedDays);
        vendorsQuery.setCriteria(new Criteria(Column.getColumn("InvWarrantyVendorsDetails", "VENDOR_NAME"), vendorName, QueryConstants.EQUAL, false));
        try {
            SyMUtil.getPersistence().update(vendorsQuery);
        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException while updating the vendors details to failure ", e);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while updating the vendors details to failure ", ex);
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "Updated the vendor failed status for " + vendorName);
    }

    /**
     * Resets both counters to 0 after a scan that returned dates; the database is written only
     * when either counter read before the scan was nonzero. As in updateVendorsFailStat, both
     * counters must be parseable integers.
     */
    public static void updateVendorsSuccessStat(Properties vendorsProps, String vendorName) {
        final String sourceMethod = "updateVendorsSuccess";
        int retryCount = Integer.parseInt(String.valueOf(vendorsProps.get("RETRY_COUNT_PER_DAY")));
        int retriedDays = Integer.parseInt(String.valueOf(vendorsProps.get("RETRIED_DAYS_COUNT")));
        if (retryCount != 0 || retriedDays != 0) {
            UpdateQuery vendorsQuery = new UpdateQueryImpl("InvWarrantyVendorsDetails");
            vendorsQuery.setUpdateColumn("RETRY_COUNT_PER_DAY", 0);
            vendorsQuery.setUpdateColumn("RETRIED_DAYS_COUNT", 0);
            vendorsQuery.setCriteria(new Criteria(Column.getColumn("InvWarrantyVendorsDetails", "VENDOR_NAME"), vendorName, QueryConstants.EQUAL, false));
            try {
                SyMUtil.getPersistence().update(vendorsQuery);
            } catch (DataAccessException e) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException while updating the vendors details to success ", e);
            } catch (Exception ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while updating the vendors details to success ", ex);
            }
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "Updated the vendor success status for " + vendorName);
    }

    /**
     * Copies the first matching InvWarrantyVendorsDetails row into a Properties object, exposing
     * LAST_RESPONSE_CODE as "RESPONSE_CODE". Returns an empty Properties for no match or on error,
     * which startWarrantyScan takes as an unsupported vendor.
     */
    public static Properties getVendorDetails(String manufacturer) {
        String sourceMethod = "getVendorDetails";
        Properties props = new Properties();
        DataObject dobj = null;
        Row row = null;
        try {
            Criteria crit = new Criteria(Column.getColumn("InvWarrantyVendorsDetails", "VENDOR_NAME"), manufacturer, QueryConstants.EQUAL, false);//NO OLOCALIZATION
            dobj = DataAccess.get("InvWarrantyVendorsDetails", crit);//NO OLOCALIZATION
            if (!dobj.isEmpty()) {
                row = dobj.getFirstRow("InvWarrantyVendorsDetails");
                props.put("vendor", row.get("VENDOR_NAME"));//NO OLOCALIZATION
                props.put("className", row.get("CLASS_NAME"));//NO OLOCALIZATION
                props.put("postPath", row.get("POST_PATH"));//NO OLOCALIZATION
                props.put("RETRY_COUNT_PER_DAY", row.get("RETRY_COUNT_PER_DAY"));//NO OLOCALIZATION
                props.put("RETRIED_DAYS_COUNT", row.get("RETRIED_DAYS_COUNT"));//NO OLOCALIZATION
                props.put("RESPONSE_CODE", row.get("LAST_RESPONSE_CODE"));//NO OLOCALIZATION
            }
            else {
                SyMLogger.info(logger, sourceClass, sourceMethod, "No warranty vendor details found.. Unsupported vendor");//NO OLOCALIZATION
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "", ex);
        }
        return props;
    }

    /**
     * Builds the one-element list of lookup arguments for the scanner: SERVICETAG from the caller
     * plus MODEL, PRODUCT_NUMBER and PRODUCT_ID from the computer's inventory rows, each "--" when
     * its row is absent. On any error the list comes back empty.
     */
    public static ArrayList getWarrantyScanArguments(Long resID, String serviceTag, String manufacturer) {
        String sourceMethod = "getWarrantyScanArguments";
        ArrayList scanHashList = new ArrayList();
        try {
            // InvComputerExtn is left-joined so a computer without warranty data still matches;
            // the other joins are inner, so a computer lacking an OS relation, OS software row or
            // installed CD key row yields no rows and every value stays "--".
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputer"));//NO OLOCALIZATION
            query.addJoin(new Join("InvComputer", "InvComputerExtn", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.LEFT_JOIN));//NO OLOCALIZATION
            query.addJoin(new Join("InvComputer", "InvManufacturer", new String[]{"MANUFACTURER_ID"}, new String[]{"MANUFACTURER_ID"}, Join.INNER_JOIN));//NO OLOCALIZATION
            query.addJoin(new Join("InvComputer", "InvComputerOSRel", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));//NO OLOCALIZATION
            query.addJoin(new Join("InvComputerOSRel", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));//NO OLOCALIZATION
            query.addJoin(new Join("InvComputerOSRel", "InvSWInstalledCDKey", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN));//NO OLOCALIZATION
            query.addSelectColumn(new Column("InvComputer", "COMPUTER_ID"));
            query.addSelectColumn(new Column("InvComputerExtn", "COMPUTER_ID"));
            query.addSelectColumn(new Column("InvComputerOSRel", "COMPUTER_ID"));
            query.addSelectColumn(new Column("InvComputer", "MODEL"));
            query.addSelectColumn(new Column("InvComputerExtn", "PRODUCT_NUMBER"));
            query.addSelectColumn(new Column("InvComputerExtn", "MODEL_NUMBER"));
            query.addSelectColumn(new Column("InvManufacturer", "MANUFACTURER_NAME"));//NO OLOCALIZATION
            query.addSelectColumn(new Column("InvSW", "SOFTWARE_ID"));//NO OLOCALIZATION
            query.addSelectColumn(new Column("InvSWInstalledCDKey", "PRODUCT_ID")); //NO OLOCALIZATION
            query.addSelectColumn(new Column("InvSWInstalledCDKey", "COMPONENT_ID"));
            Criteria crit = new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), resID, QueryConstants.EQUAL, false);//NO OLOCALIZATION
            query.setCriteria(crit);
            DataObject dobj = DataAccess.get(query);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "selQuery : " + RelationalAPI.getInstance().getSelectSQL(query));
            String model = "--";//NO OLOCALIZATION
            String productNumber = "--";//NO OLOCALIZATION
            String productId = "--";//NO OLOCALIZATION
            Row row = dobj.getRow("InvComputer");
            if (row != null) {
                model = (String) row.get("MODEL");
            }
            row = dobj.getRow("InvComputerExtn");
            if (row != null) {
                productNumber = (String) row.get("PRODUCT_NUMBER");
                // For Lenovo the model sent is InvComputerExtn.MODEL_NUMBER instead of
                // InvComputer.MODEL, only when that row exists. The name here is not normalized,
                // so "LENOVO" matches but "Lenovo Group" does not.
                if (manufacturer.equalsIgnoreCase("lenovo")) {
                    model = (String) row.get("MODEL_NUMBER");
                }
            }
            row = dobj.getRow("InvSWInstalledCDKey");
            if (row != null) {
                productId = (String) row.get("PRODUCT_ID");
            }
            Hashtable ht = new Hashtable();
            ht.put("SERVICETAG", serviceTag);//NO OLOCALIZATION
            ht.put("PRODUCT_NUMBER", productNumber);//NO OLOCALIZATION
            ht.put("MODEL", model);//NO OLOCALIZATION
            ht.put("PRODUCT_ID", productId);//NO OLOCALIZATION
            scanHashList.add(ht);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "scanHashList : " + scanHashList);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "", ex);
        }
        return scanHashList;
    }

    /**
     * Sends a GET for the path and query part of postPath over a connection from SSLUtil, which
     * receives the proxy settings. Only a response with status 200 to 399 is returned; any other
     * status or an exception gives null.
     */
    public static HTTPResponse getWarrantyDates(String postPath, Properties proxyProps) {
        String sourceMethod = "getWarrantyDates";
        BufferedReader reader = null;
        URL url = null;
        HTTPResponse rsp = null;
        try {
            url = new URL(postPath);
            HTTPConnection connection = SSLUtil.getInstance().getConnection(postPath, proxyProps);
            rsp = connection.Get(url.getFile());
            int httpErrorCode = rsp.getStatusCode();
            if (httpErrorCode < 200 || httpErrorCode >= 400) {
                rsp = null;
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "", ex);
        }
        return rsp;
    }

    /**
     * Stores the response status class for the vendor, which updateVendorsFailStat later uses to
     * choose its per-day limit. Codes collapse by first digit, so 404 becomes "4XX" and 200 "2XX";
     * codes starting with any other digit, or negative ones, are stored as their plain number
     * text.
     */
    public static void updateResponseCode(int responseCode, String manufacturer) {
        String sourceMethod = "updateResponseCode";
        String resCodeStr = Integer.toString(responseCode);
        UpdateQuery updateQuery = new UpdateQueryImpl("InvWarrantyVendorsDetails");
        if (resCodeStr.startsWith("2")) {
            resCodeStr = "2XX";
        } else if (resCodeStr.startsWith("3")) {
            resCodeStr = "3XX";
        } else if (resCodeStr.startsWith("4")) {
            resCodeStr = "4XX";
        } else if (resCodeStr.startsWith("5")) {
            resCodeStr = "5XX";
        }
        updateQuery.setUpdateColumn("LAST_RESPONSE_CODE", resCodeStr);
        updateQuery.setCriteria(new Criteria(Column.getColumn("InvWarrantyVendorsDetails", "VENDOR_NAME"), manufacturer, QueryConstants.EQUAL, false));
        try {
            SyMUtil.getPersistence().update(updateQuery);
        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException while updating the response code : ", e);
        }
    }

    /**
     * Appends to dates, and returns that same list, one epoch-millisecond value per regEx match in
     * line, parsed with dateFormat in the default locale and time zone. Parsing stops at its first
     * failure and keeps the values added before it; an invalid regEx leaves the list unchanged.
     */
    public static ArrayList parseDates(String regEx, String dateFormat, String line, ArrayList dates) {
        final String sourceMethod = "parseDates";
        try {
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(line);
            while (m.find()) {
                // A new formatter per match; SimpleDateFormat is lenient by default, so an
                // out-of-range day such as 32 rolls into the next month instead of failing.
                DateFormat format = new SimpleDateFormat(dateFormat);
                Date date = format.parse(m.group());
                Long ts = date.getTime();
                dates.add(ts);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "", ex);
        }
        return dates;
    }

    /**
     * Takes the earliest value as the shipping date and the latest as the expiry, then passes the
     * pair to applyDateLogic. For [t3, t1, t2] with t1 < t2 < t3 that is shipping t1 and expiry
     * t3; middle values are dropped. An empty list gives 0 for both.
     */
    public static Hashtable getShippingAndExpiryDate(ArrayList dates, String manufacturer) {
        String sourceMethod = "getShippingAndExpiryDate";
        Hashtable shippingAndExpiryDates = new Hashtable();
        try {
            if (!dates.isEmpty()) {
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Dates : " + dates);//NO OLOCALIZATION
                Object[] dateArr = dates.toArray();
                // Sorting an Object[] uses natural ordering, so every element must be a Long as
                // parseDates adds; any other type fails the sort or the cast and the method
                // returns an empty table.
                Arrays.sort(dateArr);
                Long currentTime = System.currentTimeMillis();
                Long shippingDate = (Long) dateArr[0];
                Long expiryDate = (Long) dateArr[dateArr.length - 1];
                shippingAndExpiryDates = applyDateLogic(currentTime, shippingDate, expiryDate, manufacturer);
            }
            else {
                shippingAndExpiryDates.put("SHIPPING_DATE", Long.valueOf(0));
                shippingAndExpiryDates.put("EXPIRY_DATE", Long.valueOf(0));
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured : ", ex);
        }
        return shippingAndExpiryDates;
    }

    /**
     * Turns the earliest and latest parsed dates into the pair that gets stored. A distinct pair
     * from a vendor other than Lenovo passes through unchanged.
     */
    public static Hashtable applyDateLogic(Long currentTime, Long shippingDate, Long expiryDate, String manufacturer) {
        String sourceMethod = "applyDateLogic";
        Hashtable ht = new Hashtable();
        Long finalShippingDate = shippingDate;
        Long finalExpiryDate = expiryDate;
        try {
            // Lenovo keeps only the latest date and always reports a shipping date of 0, so
            // storeWarrantyDates keeps whatever shipping date is already stored for the computer.
            if (manufacturer.equalsIgnoreCase("lenovo")) {//NO OLOCALIZATION
                finalShippingDate = Long.valueOf(0);
                finalExpiryDate = expiryDate;
            }
            // A single date (or two equal ones) of another vendor is one date only: a date still
            // in the future is taken as the expiry, and a past date as the shipping date; the
            // other is left 0, which storeWarrantyDates treats as missing.
            else if (shippingDate.equals(expiryDate)) {
                if (shippingDate > currentTime) {
                    finalExpiryDate = shippingDate;
                    finalShippingDate = Long.valueOf(0);
                }
                else {
                    finalShippingDate = shippingDate;
                    finalExpiryDate = Long.valueOf(0);
                }
            }
            ht.put("SHIPPING_DATE", finalShippingDate);//NO OLOCALIZATION
            ht.put("EXPIRY_DATE", finalExpiryDate);//NO OLOCALIZATION
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured : ", ex);
        }
        return ht;
    }

    /**
     * Turns a scanner's date table into InvComputerExtn and InvWarrantyInfo rows on warrantyDO,
     * writes them with one DataAccess.update, and sets "status" to "success" in retHash only once
     * that write returns. A null or empty dates table goes through storeDefaultValues before the
     * same write.
     */
    public static Hashtable storeWarrantyDates(Long resID, Hashtable dates, DataObject warrantyDO, Hashtable retHash) {
        final String sourceMethod = "storeWarrantyDates";
        try {
            if (dates != null && !dates.isEmpty()) {
                Long shippingDate = Long.valueOf(0);
                Long expiryDate = Long.valueOf(0);
                // Either date counts as missing when absent or blank after trimming; a present
                // value must be a Long, since anything else fails the cast and skips the save.
                if (!(dates.get("SHIPPING_DATE") == null) && !(String.valueOf(dates.get("SHIPPING_DATE")).trim().equalsIgnoreCase(""))) {
                    shippingDate = (Long) dates.get("SHIPPING_DATE");
                }
                if (!(dates.get("EXPIRY_DATE") == null) && !(String.valueOf(dates.get("EXPIRY_DATE")).trim().equalsIgnoreCase(""))) {
                    expiryDate = (Long) dates.get("EXPIRY_DATE");
                }
                // retHash gets the dates as the vendor gave them, before the stored-value fallback
                // below, so it can show 0 while the saved row keeps an earlier date.
                retHash.put("expiryDate", expiryDate);
                retHash.put("shippingDate", shippingDate);
                Long currentTime = System.currentTimeMillis();
                // Status is decided from the expiry date that is stored: the vendor's, or the
                // stored one when the vendor gives 0. An expiry of 0 marks the warranty expired,
                // not unidentified.
                int status = WARRANTY_EXPIRED;
                if (expiryDate > currentTime) {
                    status = WARRANTY_IN_COMPLIANCE;
                }
                SyMLogger.debug(logger, sourceClass, sourceMethod, "shippingDate : " + shippingDate);//NO OLOCALIZATION
                SyMLogger.debug(logger, sourceClass, sourceMethod, "expiryDate :  " + expiryDate);//NO OLOCALIZATION
                // A computer without an InvComputerExtn row gets an empty product number and
                // update type 0; an existing row keeps both, so a scan never changes the product
                // number.
                String prodNum = "";//NO OLOCALIZATION
                int prodNumUpdateType = 0;
                if (warrantyDO.containsTable("InvComputerExtn")) {//NO OLOCALIZATION
                    Row warrantyRow = warrantyDO.getFirstRow("InvComputerExtn");//NO OLOCALIZATION
                    prodNum = (String) warrantyRow.get("PRODUCT_NUMBER");//NO OLOCALIZATION
                    prodNumUpdateType = Integer.parseInt(warrantyRow.get("PRODUCT_NUMBER_UPDATE_TYPE").toString());//NO OLOCALIZATION
                    Long shippingDateFromDB = Long.parseLong(warrantyRow.get("SHIPPING_DATE").toString());//NO OLOCALIZATION
                    Long expiryDateFromDB = Long.parseLong(warrantyRow.get("WARRANTY_EXPIRY_DATE").toString());//NO OLOCALIZATION
                    // A 0 from the vendor never overwrites a stored date. The value already in the
                    // database is kept, and the status follows it.
                    if (expiryDate == null || expiryDate == 0) {
                        expiryDate = expiryDateFromDB;
                        status = expiryDate > currentTime ? WARRANTY_IN_COMPLIANCE : WARRANTY_EXPIRED;
                    }
                    if (shippingDate == null || shippingDate == 0) {
                        shippingDate = shippingDateFromDB;
                    }
                    warrantyRow.set("COMPUTER_ID", resID);//NO OLOCALIZATION
                    warrantyRow.set("PRODUCT_NUMBER", prodNum);//NO OLOCALIZATION
                    warrantyRow.set("PRODUCT_NUMBER_UPDATE_TYPE", prodNumUpdateType);//NO OLOCALIZATION
                    warrantyRow.set("SHIPPING_DATE", shippingDate);//NO OLOCALIZATION
                    warrantyRow.set("SHIPPING_DATE_UPDATE_TYPE", AUTO_UPDATE);//NO OLOCALIZATION
                    warrantyRow.set("WARRANTY_EXPIRY_DATE", expiryDate);//NO OLOCALIZATION
                    warrantyRow.set("EXPIRY_DATE_UPDATE_TYPE", AUTO_UPDATE);//NO OLOCALIZATION
                    warrantyRow.set("WARRANTY_STATUS", status);//NO OLOCALIZATION
                    warrantyDO.updateRow(warrantyRow);
                } else {
                    Row row = new Row("InvComputerExtn");//NO OLOCALIZATION
                    row.set("COMPUTER_ID", resID);//NO OLOCALIZATION
                    row.set("PRODUCT_NUMBER", prodNum);//NO OLOCALIZATION
                    row.set("PRODUCT_NUMBER_UPDATE_TYPE", prodNumUpdateType);//NO OLOCALIZATION
                    row.set("SHIPPING_DATE", shippingDate);//NO OLOCALIZATION
                    row.set("SHIPPING_DATE_UPDATE_TYPE", AUTO_UPDATE);//NO OLOCALIZATION
                    row.set("WARRANTY_EXPIRY_DATE", expiryDate);//NO OLOCALIZATION
                    row.set("EXPIRY_DATE_UPDATE_TYPE", AUTO_UPDATE);//NO OLOCALIZATION
                    row.set("WARRANTY_STATUS", status);//NO OLOCALIZATION
                    warrantyDO.addRow(row);
                }
                if (warrantyDO.containsTable("InvWarrantyInfo")) {//NO OLOCALIZATION
                    // Whole days to expiry, truncated toward zero, choose the next scan wait: an
                    // expiry 45 days ahead gives 45 and a 7-day wait, while an expiry of 0 gives a
                    // large negative number and a 1-day wait.
                    int daysLeft = (int) (((expiryDate - currentTime) / 1000) / (60 * 60 * 24));
                    Long nextScanTime = getNextScanDate(daysLeft);
                    Row warrantyInfoRow = warrantyDO.getFirstRow("InvWarrantyInfo");//NO OLOCALIZATION
                    warrantyInfoRow.set("RESOURCE_ID", resID);//NO OLOCALIZATION
                    warrantyInfoRow.set("WARRANTY_LAST_UPDATED", currentTime);//NO OLOCALIZATION
                    warrantyInfoRow.set("WARRANTY_NEXT_UPDATE", nextScanTime);//NO OLOCALIZATION
                    warrantyInfoRow.set("LAST_UPDATE_TYPE", AUTO_UPDATE);//NO OLOCALIZATION
                    warrantyDO.updateRow(warrantyInfoRow);
                } else {
                    // A new info row does not use getNextScanDate; its next update is set 1 ms
                    // after now, as in storeDefaultValues.
                    Row warrantyInfoRow = new Row("InvWarrantyInfo");//NO OLOCALIZATION
                    warrantyInfoRow.set("RESOURCE_ID", resID);//NO OLOCALIZATION
                    warrantyInfoRow.set("WARRANTY_LAST_UPDATED", System.currentTimeMillis());//NO OLOCALIZATION
                    warrantyInfoRow.set("WARRANTY_NEXT_UPDATE", System.currentTimeMillis() + 1);//NO OLOCALIZATION
                    warrantyInfoRow.set("LAST_UPDATE_TYPE", AUTO_UPDATE);//NO OLOCALIZATION
                    warrantyDO.addRow(warrantyInfoRow);
                }
            } else {
                warrantyDO = storeDefaultValues(resID, warrantyDO);
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "dobj : " + warrantyDO);
            // All rows added or changed on warrantyDO in either branch above are persisted by this
            // single call.
            DataAccess.update(warrantyDO);
            retHash.put("status", "success");
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured : ", ex);
        }
        return retHash;
    }

    /**
     * Applies user-entered warranty values from resDetails to each computer in resources. Dates
     * arrive as text converted by InvUtil.getTimeStamp, and blank or missing text becomes 0,
     * meaning no value given. One status, from the entered expiry against now, is set on every
     * row; missing rows are created, and on existing rows a 0 never overwrites a stored date.
     */
    public void updateInvComputerExtn(long resources[], Hashtable resDetails) {
        String sourceMethod = "updateInvComputerExtn";
        try {
            String productNumber = (String) resDetails.get("PRODUCT_NUMBER");//NO OLOCALIZATION
            String shippingDate = (String) resDetails.get("SHIPPING_DATE");//NO OLOCALIZATION
            String expiryDate = (String) resDetails.get("WARRANTY_EXPIRY_DATE");//NO OLOCALIZATION
            // IS_BULK_DATA defaults to true when absent; in bulk mode a "--" product number leaves
            // an existing product number in place instead of replacing it.
            boolean isBulkData = (resDetails.get("IS_BULK_DATA") == null) ? true : (Boolean) resDetails.get("IS_BULK_DATA");//NO OLOCALIZATION
            int dateUpdateType = MANUAL_UPDATE;
            Long shipDate = (shippingDate == null) ? 0L : 
                    (shippingDate.trim().isEmpty()) ? 0L : InvUtil.getInstance().getTimeStamp(shippingDate);
            Long expDate = (expiryDate == null) ? 0L : 
                    (expiryDate.trim().isEmpty()) ? 0L : InvUtil.getInstance().getTimeStamp(expiryDate);
            Long currentTime = System.currentTimeMillis();
            int status = WARRANTY_EXPIRED;
            if (expDate > currentTime) {
                status = WARRANTY_IN_COMPLIANCE;
            }
            // A blank product number becomes "--", the same placeholder the scan path uses, which
            // marks a new row's product number as automatic rather than manual.
            if (productNumber == null || productNumber.trim().length() == 0) {
                productNumber = "--";//NO OLOCALIZATION
            }
            // Loads every InvComputerExtn row with its matching InvWarrantyInfo row, not only the
            // requested computers; the loop then picks each computer's rows out of this in-memory
            // DataObject.
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputerExtn"));   //NO I18N
            query.addJoin(new Join("InvComputerExtn", "InvWarrantyInfo", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN)); //NO I18N
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(null);
            DataObject dobj = DataAccess.get(query);
            // dateUpdateType, set before the loop, becomes the info row's LAST_UPDATE_TYPE for
            // existing info rows; it is reassigned only in the two cases marked below and
            // otherwise carries over from earlier resources.
            for (int i=0; i < resources.length; i++) {
                Long resID = resources[i];
                Criteria criteria = new Criteria(Column.getColumn("InvComputerExtn", "COMPUTER_ID"), resID, QueryConstants.EQUAL);//NO OLOCALIZATION
                Row row = dobj.getRow("InvComputerExtn", criteria);//NO OLOCALIZATION
                if (row == null) {
                    row = new Row("InvComputerExtn");//NO OLOCALIZATION
                    row.set("COMPUTER_ID", new Long(resources[i]));//NO OLOCALIZATION
                    row.set("PRODUCT_NUMBER", productNumber);//NO OLOCALIZATION
                    if (!productNumber.equalsIgnoreCase("--")) {//NO OLOCALIZATION
                        row.set("PRODUCT_NUMBER_UPDATE_TYPE", MANUAL_UPDATE);//NO OLOCALIZATION
                    }
                    else {
                        row.set("PRODUCT_NUMBER_UPDATE_TYPE", AUTO_UPDATE);//NO OLOCALIZATION
                    }
                    row.set("SHIPPING_DATE", shipDate);//NO OLOCALIZATION
                    // A new row with neither date given marks both date update types automatic;
                    // any given date marks both manual.
                    if (expDate.compareTo(Long.valueOf(0)) == 0 && shipDate.compareTo(Long.valueOf(0)) == 0) {
                        row.set("SHIPPING_DATE_UPDATE_TYPE", AUTO_UPDATE);//NO OLOCALIZATION
                        row.set("EXPIRY_DATE_UPDATE_TYPE", AUTO_UPDATE);//NO OLOCALIZATION
                        dateUpdateType = AUTO_UPDATE;
                    }
                    else {
                        row.set("SHIPPING_DATE_UPDATE_TYPE", MANUAL_UPDATE);//NO OLOCALIZATION
                        row.set("EXPIRY_DATE_UPDATE_TYPE", MANUAL_UPDATE);//NO OLOCALIZATION
                    }
                    row.set("WARRANTY_EXPIRY_DATE", expDate);//NO OLOCALIZATION
                    row.set("WARRANTY_STATUS", status);//NO OLOCALIZATION
                    dobj.addRow(row);
                }
                else {
                    // The product number changes only if it differs from the stored one and is not
                    // a bulk "--": stored "ABC" with "--" entered in bulk stays "ABC", while "--"
                    // entered for a single computer replaces it and is marked manual.
                    if (productNumber.compareTo(row.get("PRODUCT_NUMBER").toString()) != 0 && !("--".equals(productNumber) && isBulkData)) {//NO OLOCALIZATION
                        row.set("PRODUCT_NUMBER", productNumber);//NO OLOCALIZATION
                        row.set("PRODUCT_NUMBER_UPDATE_TYPE", MANUAL_UPDATE);//NO OLOCALIZATION
                    } else {
                        row.set("PRODUCT_NUMBER_UPDATE_TYPE", row.get("PRODUCT_NUMBER_UPDATE_TYPE"));//NO OLOCALIZATION
                    }
                    // Both date update types become manual when either entered date is nonzero and
                    // differs from the stored one; otherwise the stored types are kept and the
                    // expiry type also becomes the info row's update type.
                    if ((expDate.compareTo((Long) row.get("WARRANTY_EXPIRY_DATE"))) != 0 && (expDate.compareTo(Long.valueOf(0))) != 0
                            || (shipDate.compareTo((Long) row.get("SHIPPING_DATE"))) != 0 && (shipDate.compareTo(Long.valueOf(0))) != 0) {
                        row.set("SHIPPING_DATE_UPDATE_TYPE", MANUAL_UPDATE);//NO OLOCALIZATION
                        row.set("EXPIRY_DATE_UPDATE_TYPE", MANUAL_UPDATE);//NO OLOCALIZATION
                    }
                    else {
                        row.set("SHIPPING_DATE_UPDATE_TYPE", row.get("SHIPPING_DATE_UPDATE_TYPE"));//NO OLOCALIZATION
                        row.set("EXPIRY_DATE_UPDATE_TYPE", row.get("EXPIRY_DATE_UPDATE_TYPE"));//NO OLOCALIZATION
                        dateUpdateType = Integer.parseInt(row.get("EXPIRY_DATE_UPDATE_TYPE").toString());
                    }
                    // Each date is replaced only by a nonzero value that differs from the stored
                    // one, so a blank field keeps the stored date.
                    if ((shipDate.compareTo((Long) row.get("SHIPPING_DATE"))) != 0 && (shipDate.compareTo(Long.valueOf(0))) != 0) {
                        row.set("SHIPPING_DATE", shipDate);//NO OLOCALIZATION
                    }
                    if ((expDate.compareTo((Long) row.get("WARRANTY_EXPIRY_DATE"))) != 0 && (expDate.compareTo(Long.valueOf(0))) != 0) {
                        row.set("WARRANTY_EXPIRY_DATE", expDate);//NO OLOCALIZATION
                    }
                    row.set("WARRANTY_STATUS", status);//NO OLOCALIZATION
                    dobj.updateRow(row);
                }
                // The wait before the next automatic scan comes from the entered expiry: 100 days
                // ahead gives a 30-day wait, and with no expiry entered expDate is 0 and the wait
                // is 1 day.
                int daysLeft = (int) (((expDate - currentTime) / 1000) / (60 * 60 * 24));
                Long nextScanTime = getNextScanDate(daysLeft);
                criteria = new Criteria(Column.getColumn("InvWarrantyInfo", "RESOURCE_ID"), resID, QueryConstants.EQUAL);//NO OLOCALIZATION
                row = dobj.getRow("InvWarrantyInfo", criteria);//NO OLOCALIZATION
                if (row != null) {
                    row.set("RESOURCE_ID", resID);//NO OLOCALIZATION
                    row.set("WARRANTY_LAST_UPDATED", currentTime);//NO OLOCALIZATION
                    row.set("WARRANTY_NEXT_UPDATE", nextScanTime);//NO OLOCALIZATION
                    row.set("LAST_UPDATE_TYPE", dateUpdateType);//NO OLOCALIZATION
                    dobj.updateRow(row);
                }
                else {
                    // A new info row always records a manual update, whereas an existing one takes
                    // dateUpdateType.
                    row = new Row("InvWarrantyInfo");//NO OLOCALIZATION
                    row.set("RESOURCE_ID", resID);//NO OLOCALIZATION
                    row.set("WARRANTY_LAST_UPDATED", currentTime);//NO OLOCALIZATION
                    row.set("WARRANTY_NEXT_UPDATE", nextScanTime);//NO OLOCALIZATION
                    row.set("LAST_UPDATE_TYPE", MANUAL_UPDATE);//NO OLOCALIZATION
                    dobj.addRow(row);
                }
                SyMLogger.debug(logger, sourceClass, sourceMethod, "warrantyDO : " + dobj);
                // Each resource's changes are saved before the next is processed, so an exception
                // partway leaves earlier resources saved; the final update after the loop writes
                // whatever remains.
                DataAccess.update(dobj);
            }
            DataAccess.update(dobj);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured : ", ex);
        }
    }

    /**
     * Returns an absolute epoch-millisecond time: now truncated to whole seconds plus 30 days when
     * more than 60 days are left, 7 days for 11 to 60, and 1 day for 10 or fewer, negative counts
     * for expired warranties included. So 61 gives 30 days and 60 gives 7.
     */
    public static long getNextScanDate(int daysLeft) {
        String sourceMethod = "getNextScanDate";//NO OLOCALIZATION
        Long nextScanTime = 0L;
        try {
            // next scan in 30 days, 7 days or 1 day depending on the days left
            if (daysLeft > 60) {
                nextScanTime = ((System.currentTimeMillis() / 1000) * 1000 + 2592000000L);
            } else if (daysLeft <= 60 && daysLeft > 10) {
                nextScanTime = ((System.currentTimeMillis() / 1000) * 1000 + 604800000L);
            } else if (daysLeft <= 10) {
                nextScanTime = ((System.currentTimeMillis() / 1000) * 1000 + 86400000L);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured : ", ex);
        }
        return nextScanTime;
    }

    /**
     * Returns columnName from the first InvComputerExtn row whose COMPUTER_ID is resID, or null
     * when there is no such row or on error.
     */
    public static Object getDBValue(Long resID, String tableName, String columnName) {
        String sourceMethod = "getDBValue";//NO OLOCALIZATION
        Object colVal = null;
        try {
            Criteria crit = new Criteria(Column.getColumn("InvComputerExtn", "COMPUTER_ID"), resID, QueryConstants.EQUAL);//NO OLOCALIZATION
            DataObject dobj = DataAccess.get("InvComputerExtn", crit);//NO OLOCALIZATION
            if (!dobj.isEmpty()) {
                Row r = dobj.getFirstRow("InvComputerExtn");//NO OLOCALIZATION
                colVal = r.get(columnName);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured : ", ex);
        }
        return colVal;
    }

    /**
     * Counts InvComputer rows whose InvComputerExtn expiry passes comparisons against the current
     * time and against 0 and whose MANAGED_STATUS is 61, optionally narrowed by technician,
     * customer and single resource. Returns 0 when nothing matches or on error.
     */
    public int checkForExpiredWarranty(Long customerID, Long resID, Long technicianID, boolean isAdmin) {
        String sourceMethod = "updateInvComputerExtn";
        DataObject dobj = null;
        int size = 0;
        try {
            Long currentTime = System.currentTimeMillis();
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputer"));//NO I18N
            query.addJoin(new Join("InvComputer", "InvComputerExtn", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, 2)); //NO I18N
            query.addJoin(new Join("InvComputer", "ManagedComputer", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, 2)); //NO I18N
            Criteria crit1 = new Criteria(Column.getColumn("InvComputerExtn", "WARRANTY_EXPIRY_DATE"), currentTime, 7);//NO I18N
            crit1 = crit1.and(new Criteria(Column.getColumn("InvComputerExtn", "WARRANTY_EXPIRY_DATE"), Long.valueOf(0), 5));//NO I18N
            crit1 = crit1.and(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), 0);//NO I18N
            query.addSelectColumn(Column.getColumn("InvComputer", "COMPUTER_ID"));//NO I18N
            // The technician filter is added only when a technician is given and the caller is not
            // an admin; for admins no technician restriction applies.
            if (technicianID != null && !isAdmin) {
                query.addJoin(new Join("InvComputer", "UserResourceMapping", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, 2)); //NO I18N
                crit1 = crit1.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID, 0)); //NO I18N
            }
            if (customerID != null) {
                query.addJoin(new Join("InvComputer", "Resource", new String[]{("COMPUTER_ID")}, new String[]{("RESOURCE_ID")}, 2)); //NO I18N
                crit1 = crit1.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0)); //NO I18N
            }
            if (resID != null) {
                crit1 = crit1.and(new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), resID, 0)); //NO I18N
            }
            query.setCriteria(crit1);
            dobj = DataAccess.get(query);
            // The count is the number of InvComputer rows in the result.
            if (!dobj.isEmpty()) {
                size = dobj.size("InvComputer");
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured : ", ex);
        }
        return size;
    }

    /**
     * Counts computers whose expiry is 0 or null with the same managed-status and optional
     * filters; the left join to InvComputerExtn lets computers without an extension row count too,
     * since their expiry column reads as null.
     */
    public int checkForUnidentifiedWarranty(Long customerID, Long resID, Long technicianID, boolean isAdmin) {
        String sourceMethod = "checkForUnidentifiedWarranty";
        DataObject dobj = null;
        int size = 0;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputer"));//NO I18N
            query.addJoin(new Join("InvComputer", "InvComputerExtn", new String[]{("COMPUTER_ID")}, new String[]{("COMPUTER_ID")}, Join.LEFT_JOIN));//NO I18N
            query.addJoin(new Join("InvComputer", "ManagedComputer", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN)); //NO I18N
            // The 0-or-null test is built first and then ANDed with the managed-status filter and
            // the optional filters, so those restrict both alternatives.
            Criteria crit1 = new Criteria(Column.getColumn("InvComputerExtn", "WARRANTY_EXPIRY_DATE"), Long.valueOf(0), QueryConstants.EQUAL);//NO I18N
            crit1 = crit1.or(new Criteria(Column.getColumn("InvComputerExtn", "WARRANTY_EXPIRY_DATE"), null, QueryConstants.EQUAL));//NO I18N
            crit1 = crit1.and(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL);//NO I18N
            query.addSelectColumn(Column.getColumn("InvComputer", "COMPUTER_ID"));//NO I18N
            if (technicianID != null && !isAdmin) {
                query.addJoin(new Join("InvComputer", "UserResourceMapping", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN)); //NO I18N
                crit1 = crit1.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID, QueryConstants.EQUAL)); //NO I18N
            }
            if (customerID != null) {
                query.addJoin(new Join("InvComputer", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));//NO I18N
                crit1 = crit1.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));//NO I18N
            }
            if (resID != null) {
                crit1 = crit1.and(new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), resID, QueryConstants.EQUAL));//NO I18N
            }
            query.setCriteria(crit1);
            dobj = DataAccess.get(query);
            if (!dobj.isEmpty()) {
                size = dobj.size("InvComputer");  //NO I18N
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured : ", ex);
        }
        return size;
    }

    /**
     * Counts managed computers whose stored expiry is later than now and above 0, with the same
     * optional filters; the inner join leaves out computers without an InvComputerExtn row.
     */
    public int checkForInComplianceWarranty(Long customerID, Long resID, Long technicianID, boolean isAdmin) {
        String sourceMethod = "checkForInComplianceWarranty";
        DataObject dobj = null;
        int size = 0;
        try {
            Long currentTime = System.currentTimeMillis();
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputer"));//NO I18N
            query.addJoin(new Join("InvComputer", "InvComputerExtn", new String[]{("COMPUTER_ID")}, new String[]{("COMPUTER_ID")}, Join.INNER_JOIN)); //NO I18N
            query.addJoin(new Join("InvComputer", "ManagedComputer", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN)); //NO I18N
            Criteria crit1 = new Criteria(Column.getColumn("InvComputerExtn", "WARRANTY_EXPIRY_DATE"), currentTime, QueryConstants.GREATER_THAN);//NO I18N
            crit1 = crit1.and(new Criteria(Column.getColumn("InvComputerExtn", "WARRANTY_EXPIRY_DATE"), Long.valueOf(0), QueryConstants.GREATER_THAN));//NO I18N
            crit1 = crit1.and(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL);//NO I18N
            query.addSelectColumn(Column.getColumn("InvComputer", "COMPUTER_ID"));//NO I18N
            if (technicianID != null && !isAdmin) {
                // The technician mapping is joined from InvComputerExtn.COMPUTER_ID here; under
                // the inner join that column holds the same value as InvComputer.COMPUTER_ID.
                query.addJoin(new Join("InvComputerExtn", "UserResourceMapping", new String[]{("COMPUTER_ID")}, new String[]{("RESOURCE_ID")}, Join.INNER_JOIN)); //NO I18N
                crit1 = crit1.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID, QueryConstants.EQUAL)); //NO I18N
            }
            if (customerID != null) {
                query.addJoin(new Join("InvComputer", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));//NO I18N
                crit1 = crit1.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));//NO I18N
            }
            if (resID != null) {
                crit1 = crit1.and(new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), resID, QueryConstants.EQUAL));//NO I18N
            }
            query.setCriteria(crit1);
            dobj = DataAccess.get(query);
            if (!dobj.isEmpty()) {
                size = dobj.size("InvComputer");//NO I18N
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured : ", ex);
        }
        return size;
    }

    /**
     * Maps a raw manufacturer name to a vendor name by substring, in this order: Dell, HP (also
     * "hewlett"), Toshiba, Lenovo, Apple (also "mac"); anything else comes back unchanged, so
     * "Hewlett-Packard" gives "HP" and "LENOVO" gives "Lenovo". Unlike startWarrantyScan this also
     * maps Toshiba and Lenovo. A null name ends in the catch and null is returned.
     */
    public String getVendorOfCurrentUser(String manufacturer) {
        String sourceMethod = "updateInvComputerExtn";
        try {
            if (manufacturer.toLowerCase().contains("dell")) {
                manufacturer = "Dell";
            } else if (manufacturer.toLowerCase().contains("hp") || manufacturer.toLowerCase().contains("hewlett")) {
                manufacturer = "HP";
            } else if (manufacturer.toLowerCase().contains("toshiba")) {
                manufacturer = "Toshiba";
            } else if (manufacturer.toLowerCase().contains("lenovo")) {
                manufacturer = "Lenovo";
            } else if (manufacturer.toLowerCase().contains("apple") || manufacturer.toLowerCase().contains("mac")) {
                manufacturer = "Apple";
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured : ", ex);
        }
        return manufacturer;
    }

    /**
     * Builds a row in tableName for the computer with the product number marked manual and both
     * dates 0 marked manual, then saves it through a new DataObject. Status is WARRANTY_EXPIRED,
     * as storeWarrantyDates also gives an expiry of 0.
     */
    public void updateProductNumber(String tableName, String productNumber, Long resourceID) {
        String sourceMethod = "updateProductNumber";//NO OLOCALIZATION
        try {
            Row row = new Row(tableName);
            row.set("COMPUTER_ID", resourceID);//NO OLOCALIZATION
            row.set("PRODUCT_NUMBER", productNumber);//NO OLOCALIZATION
            row.set("PRODUCT_NUMBER_UPDATE_TYPE", MANUAL_UPDATE);//NO OLOCALIZATION
            row.set("SHIPPING_DATE", Long.valueOf(0));//NO OLOCALIZATION
            row.set("SHIPPING_DATE_UPDATE_TYPE", MANUAL_UPDATE);//NO OLOCALIZATION
            row.set("WARRANTY_EXPIRY_DATE", Long.valueOf(0));//NO OLOCALIZATION
            row.set("EXPIRY_DATE_UPDATE_TYPE", MANUAL_UPDATE);//NO OLOCALIZATION
            row.set("WARRANTY_STATUS", WARRANTY_EXPIRED);//NO OLOCALIZATION
            DataObject addDO = DataAccess.constructDataObject();
            addDO.addRow(row);
            DataAccess.update(addDO);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured : ", ex);
        }
    }

    /**
     * Picks the row for vendorName out of an already loaded DataObject and returns its two retry
     * counters as strings. A null or empty dobj, or no matching row, gives an empty Properties.
     */
    public static Properties supportedVendorsDetails(DataObject dobj, String vendorName) {
        final String sourceMethod = "supportedVendors";
        Properties vendorsDetails = new Properties();
        try {
            if (dobj != null && !dobj.isEmpty()) {
                Row row = dobj.getRow("InvWarrantyVendorsDetails",new Criteria(Column.getColumn("InvWarrantyVendorsDetails", "VENDOR_NAME"), vendorName, QueryConstants.EQUAL));//NO OLOCALIZATION
                if(row!=null){
                   vendorsDetails.setProperty("RETRY_COUNT_PER_DAY", String.valueOf(row.get("RETRY_COUNT_PER_DAY")));
                   vendorsDetails.setProperty("RETRIED_DAYS_COUNT", String.valueOf(row.get("RETRIED_DAYS_COUNT")));
                }
            }
        } catch (DataAccessException ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException while getting warranty vendors details ", ex);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting warranty vendors details ", ex);
        }
        return vendorsDetails;
    }

    /**
     * Returns false only when the last contact time and the stored per-day count are both nonzero,
     * the last contact was less than two days ago, and the stored count is at least retryCount.
     * Contact yesterday with stored count 3 gives false for retryCount 2 and true for 4. Both
     * properties must be present integer text, as supportedVendorsDetails returns for a known
     * vendor; an empty Properties makes parseInt throw.
     */
    public static boolean validateRetryCheck(Properties vendorsDetails, Long lastContactTime, int retryCount){
        final String sourceMethod = "validateRetryCheck";
        long currentTime = System.currentTimeMillis();
        boolean retryCheck = true;
        int retryCountPerDay = Integer.parseInt(vendorsDetails.getProperty("RETRY_COUNT_PER_DAY"));
        int retriedDaysCount = Integer.parseInt(vendorsDetails.getProperty("RETRIED_DAYS_COUNT"));
        if(lastContactTime!=0 && retryCountPerDay!=0 ){
          Calendar lastContactDate = Calendar.getInstance();
          lastContactDate.setTimeInMillis(lastContactTime);
          // Adding to DAY_OF_MONTH relies on Calendar's lenient default, so two days after the
          // 31st lands in the next month rather than failing.
          lastContactDate.set(Calendar.DAY_OF_MONTH, lastContactDate.get(Calendar.DAY_OF_MONTH)+2);
          if(lastContactDate.getTimeInMillis() > currentTime && retryCountPerDay>=retryCount){
            SyMLogger.info(logger, sourceClass, sourceMethod, "Difference from the last failed scan is lesser than the 2 days...");
            retryCheck=false;
          }
        }
        return retryCheck;
    }
    /**
     * <code>checkIfWarrantyCanBeUpdated</code>
     * This method is used checks whether the warranty of a given resource can be fetched again or not.
     * If it can be fetched then it return true, returns false otherwise.
     *
     * @param compExtnRow
     * @param lastUpdateTime
     * @return isUpdateRequired
     */
    public static boolean checkIfWarrantyCanBeUpdated(Row compExtnRow, Long lastUpdateTime) {
        // A null or 0 expiry always allows a rescan. Otherwise the expiry falls into one band:
        // expired over two months ago refuses, under one month ahead allows at once, and each
        // other band adds its parameter to lastUpdateTime and allows the rescan once the result is
        // not after now.
        String sourceMethod = "checkIfWarrantyCanBeUpdated";
        Object value = compExtnRow.get("WARRANTY_EXPIRY_DATE"); // NO I18N
        if(value == null) {
            return true;
        }
        Long expiryDate = (Long) value;
        if(expiryDate==0L) {//warranty will be fetched again if expiry date is not available
            return true;
        }
        // Refreshes the shared band edges to now before any comparison; without it the edges would
        // be those of the previous call or of the instance's creation.
        getInstance().setPredefinedDates();
        // These defaults also cover an expiry exactly equal to a band edge, which matches no
        // branch below and is then timed with the expired-within-sixty-days parameter in days.
        String differenceParam = WARRANTY_EXPIRED_LESS_THAN_SIXTY_DAYS;
        String daysOrMonths = DAYS;
        if (expiryDate < getInstance().dateBeforeTwoMonths.getTimeInMillis()) {//warranties expired more than 2 months ago are not queried automatically, the scan has to be initiated manually
            SyMLogger.info(logger, sourceClass, sourceMethod, "Expiry date is greater than two month. So warranty will not be queried. Warranty scan should be initiated manually.");
            return false;
        } else if ((expiryDate > getInstance().dateBeforeTwoMonths.getTimeInMillis()) && (expiryDate < System.currentTimeMillis())) {//warranties expired within the last 2 months
            differenceParam = WARRANTY_EXPIRED_LESS_THAN_SIXTY_DAYS;
        } else if (expiryDate < getInstance().dateAfterOneMonth.getTimeInMillis()) {//warranty will be fetched again if the expiry date is available and less than one month
            SyMLogger.info(logger, sourceClass, sourceMethod, "Expiry date is lesser than one month. So warranty will be queried without any further check.");
            return true;
        } else if (expiryDate > getInstance().dateAfterOneYear.getTimeInMillis()) {//expiry date is greater than one year, then the warranty info will be fetched again after the specified number of months
            daysOrMonths = MONTHS;
            differenceParam = WARRANTY_EXP_GREATER_THAN_ONE_YEAR;
        } else if (expiryDate < getInstance().dateAfterOneYear.getTimeInMillis() && expiryDate > getInstance().dateAfterSixMonths.getTimeInMillis()) {//expiry date is less than one year but greater than six months, then the warranty info will be fetched again after the specified number of days
            differenceParam = WARRANTY_EXP_BETWEEN_SIX_MONTHS_ONE_YEAR;
        } else if (expiryDate < getInstance().dateAfterSixMonths.getTimeInMillis() && expiryDate > getInstance().dateAfterOneMonth.getTimeInMillis()) {//expiry date is less than six months but greater than one month, then the warranty info will be fetched again after the specified number of days
            differenceParam = WARRANTY_EXP_BETWEEN_ONE_TO_SIX_MONTHS;
        }
        // The parameter is a count of months for the band over a year ahead and of days otherwise;
        // a month count of 3 moves the last update three calendar months on, with Calendar's
        // lenient rollover handling month ends.
        int differenceDays = InvDBUtil.getInstance().getParamValue(differenceParam);
        Calendar lastUpdateDate = Calendar.getInstance();
        lastUpdateDate.setTimeInMillis(lastUpdateTime);
        if (daysOrMonths.equals(MONTHS)) {//based on the daysOrMonths value, the next update date is calculated in months or days
            lastUpdateDate.set(Calendar.MONTH, lastUpdateDate.get(Calendar.MONTH) + differenceDays);
        } else {
            lastUpdateDate.set(Calendar.DAY_OF_MONTH, lastUpdateDate.get(Calendar.DAY_OF_MONTH) + differenceDays);
        }
        // A result equal to now counts as due. lastUpdateTime must be non-null, since it is
        // unboxed into the Calendar.
        if (lastUpdateDate.getTimeInMillis() <= System.currentTimeMillis()) {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Adding to warranty fetching queue because " + differenceParam + " and last updated time = " + new Date(lastUpdateTime) + " current time = " + new Date(System.currentTimeMillis()));
            return true;
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "Not adding to warranty fetching queue because " + differenceParam + " and last updated time = " + new Date(lastUpdateTime) + " current time = " + new Date(System.currentTimeMillis()));
        return false;
    }

   /**
    * <code>setPredefinedDates</code>
    * This method is used to set the predefined dates which will be used in the warranty verification
    *             dateAfterOneYear is one year from the current day..
    *             dateAfterSixMonths is six months from the current day..
    *             dateAfterOneMonth is one month from the current day..
    *             dateBeforeTwoMonths is two months before the current day..
    */
    public void setPredefinedDates() {
        // Resets each Calendar to the current time and shifts one field, keeping the time of day.
        // Calendar's lenient set carries overflow, so December plus one month becomes January of
        // the next year, and a 31st shifted into a 30-day month spills into the month after.
        String sourceMethod = "setPredefinedDates";
        dateAfterOneYear.setTimeInMillis(System.currentTimeMillis());
        dateAfterOneYear.set(Calendar.YEAR, dateAfterOneYear.get(Calendar.YEAR) + 1);
        dateAfterSixMonths.setTimeInMillis(System.currentTimeMillis());
        dateAfterSixMonths.set(Calendar.MONTH, dateAfterSixMonths.get(Calendar.MONTH) + 6);
        dateAfterOneMonth.setTimeInMillis(System.currentTimeMillis());
        dateAfterOneMonth.set(Calendar.MONTH, dateAfterOneMonth.get(Calendar.MONTH) + 1);       
        dateBeforeTwoMonths.setTimeInMillis(System.currentTimeMillis());
        // Subtracting 2 from January or February gives a negative month, which lenient set turns
        // into November or December of the year before.
        dateBeforeTwoMonths.set(Calendar.MONTH, dateBeforeTwoMonths.get(Calendar.MONTH)-2);
        SyMLogger.info(logger, sourceClass, sourceMethod, "successfully set the predefined dates for verification");
    }
    /**
     * Used to prepare http connection, through the configured proxy when one is defined
     */
    public static URLConnection prepareConnection(final Properties proxyProps,URL serverAddress)
    {
        // Returns a connection through the configured HTTP proxy when the proxy_defined parameter
        // is "true" in any case and proxyProps holds both host and port; otherwise a direct
        // connection. On an exception the error is logged and null can be returned, for example
        // when the port is not an integer.
        URLConnection connection = null;
        // These are the JVM-wide properties, and Authenticator.setDefault below is process-wide
        // too. Configuring one connection changes proxy settings for every later HTTP call in the
        // process; the authenticator answers only this proxy's own requests for credentials.
        final Properties systemProperties = System.getProperties();                
        String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");//NO I18N
        try
        {
            if (proxyDefined != null && proxyDefined.equalsIgnoreCase("true"))//NO I18N
            {
                final String proxyUser = (String)proxyProps.get("proxyUser");
                final String proxyPass = (String)proxyProps.get("proxyPass");                
                final String proxyHost = (String)proxyProps.get("proxyHost");
                final String proxyPort = (String)proxyProps.get("proxyPort");
                // The header value is Base64 of "user:password" in the platform charset, the form
                // HTTP Basic proxy authentication uses; it is sent on this connection directly,
                // while the Authenticator answers proxy challenges.
                String encodedUserPwd = java.util.Base64.getEncoder().encodeToString((proxyUser+":"+proxyPass).getBytes()); //NO I18N
                if(proxyHost != null && proxyPort != null)
                {
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.parseInt(proxyPort)));
                    connection = serverAddress.openConnection(proxy);
                    // Only the http.* proxy keys are set here; https.* keys are left as they are.
                    systemProperties.setProperty("http.proxyHost", (String)proxyProps.get("proxyHost")); //NO I18N
                    systemProperties.setProperty("http.proxyPort", (String)proxyProps.get("proxyPort"));//NO I18N
                    Authenticator authenticator = new Authenticator() {

                        @Override
                        public PasswordAuthentication getPasswordAuthentication() 
                        {
                            return getRequestorType() == RequestorType.PROXY && proxyHost.equalsIgnoreCase(getRequestingHost())
                                    ? new PasswordAuthentication(proxyUser, proxyPass.toCharArray()) : null;
                        }
                    };
                    Authenticator.setDefault(authenticator); 
                    connection.setRequestProperty("Proxy-Authorization", "Basic " + encodedUserPwd);//NO I18N
                }
                
            }
            // Reached with null when no proxy is defined or host or port is missing, which gives a
            // direct connection.
            if (connection == null)
            {
                connection = serverAddress.openConnection();
            }
        }
        catch(Exception e)
        {
            SyMLogger.error(logger, sourceClass, "prepareHttpsConnection",
                                        "Exception while constructing HttpsConnection ", e);
        }
        
        
        return connection;
    }
    
}
