/*
 * Reads certificate inventory data through the persistence layer: certificate issuers,
 * per-customer certificate store settings, which enabled stores a computer has scanned since their
 * settings changed, and a map of store IDs to store names. Each method builds a SelectQuery with
 * joins and criteria, runs it through SyMUtil.getPersistence(), and turns the returned DataObject
 * rows into lists, sets, maps or JSON. The class is a lazily created singleton with no
 * per-instance state. getStoresForCustomer and getStoreScanStatus both build on
 * getCustomerStoreSettingDO, and getExpiringInCriteria only returns a criterion for callers to add
 * to their own queries.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvCertificateUtils {

    private static Logger logger = Logger.getLogger("InventoryLog");
    /**
     * Passed as the class name to every SyMLogger call in this class.
     */
    private static String sourceClass = "InvCertificateUtils";
    /**
     * Starts null; getInstance creates the object on its first call and returns that same object
     * on later calls.
     */
    private static InvCertificateUtils certificateUtils = null;

    private InvCertificateUtils() {
    }

    public static InvCertificateUtils getInstance() {
        if (certificateUtils == null) {
            certificateUtils = new InvCertificateUtils();
        }
        return certificateUtils;
    }

    /**
     * Returns the distinct issuers of certificates linked to computers whose MANAGED_STATUS equals
     * 61, in ascending issuer order. Returns null when nothing matches or a query throws.
     */
    public List getCertificateIssuedBy(String filterChar, int rangeIndex) {
        List certList = null;
        String sourceMethod = "getCertificateIssuedBy";
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvCertificates"));
            query.addJoin(new Join("InvCertificates", "InvCertToComputerRel", new String[]{"CERTIFICATE_ID"}, new String[]{"CERTIFICATE_ID"}, Join.INNER_JOIN));
            SortColumn sortCol = new SortColumn("InvCertificates", "ISSUED_BY", true);
            query.addSortColumn(sortCol);
            query.addSelectColumn(Column.getColumn("InvCertificates", "ISSUED_BY"));
            query.addSelectColumn(Column.getColumn("InvCertificates", "CERTIFICATE_ID"));
            query.addJoin(new Join("InvCertToComputerRel", "ManagedComputer", new String[] {"COMPUTER_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
            // An empty filter adds no issuer condition, and Range(rangeIndex, 30) with distinct
            // applies only when rangeIndex is not -1. A filter of one or two characters uses
            // CONTAINS; a longer one uses STARTS_WITH. For example, "ab" matches issuers
            // containing "ab", while "abcd" matches issuers beginning with "abcd".
            if ("".equals(filterChar)) {
                if (rangeIndex != -1) {
                    query.setRange(new Range(rangeIndex, 30));
                    query.setDistinct(true);
                }
            } else if (filterChar != null && filterChar.length() < 3) {
                criteria = criteria.and(new Criteria(Column.getColumn("InvCertificates", "ISSUED_BY"), filterChar, QueryConstants.CONTAINS, false));
            } else {
                criteria = criteria.and(new Criteria(Column.getColumn("InvCertificates", "ISSUED_BY"), filterChar, QueryConstants.STARTS_WITH, false));
            }
            query.setCriteria(criteria);
            DataObject dobj = SyMUtil.getPersistence().get(query);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject Obtained : {0}", new Object[]{dobj});
            // Nothing found for a short filter: retry as a "contains" match
            if(dobj.isEmpty() && filterChar.length() < 3){
                criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("InvCertificates", "ISSUED_BY"), filterChar, QueryConstants.STARTS_WITH, false));
                query.setCriteria(criteria);
                dobj = SyMUtil.getPersistence().get(query);
            }
            // If both queries return nothing, certList stays null rather than becoming an empty
            // list.
            if (!dobj.isEmpty() && dobj.containsTable("InvCertificates")) {
                Iterator iterator = dobj.getRows("InvCertificates");
                certList = new ArrayList();
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    String certIssuer = (String) row.get("ISSUED_BY");
                    // Different certificates can share an issuer. The contains check keeps only
                    // the first occurrence, so the ascending order from the sort is preserved.
                    if(!certList.contains(certIssuer)){
                        certList.add(certIssuer);
                    }
                }
                SyMLogger.debug(logger, sourceClass, sourceMethod, "certList : {0}", new Object[]{certList});
            }
        } catch (DataAccessException ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException while getting cert info", ex);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting cert info", ex);
        }
        return certList;
    }

    /**
     * Returns the issuers of the current customer's certificates that are linked to at least one
     * computer through the inner join, with no duplicates. The TreeSet sorts them in natural
     * string order. On any exception the error is logged, and whatever was collected before it is
     * returned, possibly an empty list but never null.
     */
    public List getAllCertificateIssuers() {
        String sourceMethod = "getAllCertificateIssuers";
        Set<String> issuerSet = new TreeSet<String>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvCertificates"));
            query.addSelectColumn(Column.getColumn("InvCertificates", "CERTIFICATE_ID"));
            query.addSelectColumn(Column.getColumn("InvCertificates", "ISSUED_BY"));
            query.addJoin(new Join("InvCertificates", "InvCertToComputerRel", new String[]{"CERTIFICATE_ID"}, new String[]{"CERTIFICATE_ID"}, Join.INNER_JOIN));
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            Criteria custCrit = new Criteria(Column.getColumn("InvCertificates", "CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
            query.setCriteria(custCrit);
            SortColumn sortColumn = new SortColumn(Column.getColumn("InvCertificates", "ISSUED_BY"), true);
            query.addSortColumn(sortColumn);
            query.setDistinct(true);
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            Iterator iterator = dataObject.getRows("InvCertificates");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                String certIssuer = (String) row.get("ISSUED_BY");
                issuerSet.add(certIssuer);
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Certificate Issuer List : {0}", new Object[]{issuerSet});
        } catch (Exception exp) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving Certificate Issuer: ",exp);
        }
        // Converts the TreeSet to a list, so callers get the sorted order.
        return new ArrayList<String>(issuerSet);
    }
    /**
     * Get the List of StoreID in CertificateStoreSetting for the given customerID and isEnabled
     * @throws DataAccessException
     */
    public HashSet<Integer> getStoresForCustomer(Long customerID, boolean isEnabled) throws DataAccessException{
        // Collects STORE_ID from the customer's setting rows that match isEnabled. Duplicate IDs
        // collapse in the set, and the set is empty when there are no rows.
        HashSet<Integer> custStores = new HashSet<Integer>();
        DataObject custStoreSettingDO = getCustomerStoreSettingDO(customerID, isEnabled);

        Iterator custSettingIter = custStoreSettingDO.getRows("InvCertStoreSetting");
        // The null check keeps the loop safe if getRows gives no iterator.
        while(custSettingIter != null && custSettingIter.hasNext()){
            Row row = (Row) custSettingIter.next();
            custStores.add((Integer) row.get("STORE_ID"));
        }
        return custStores;
    }
    /**
     * @param isEnabled can be null. If null, returns all the certificate store setting rows for the given customerID,
     * else returns the rows matching the isEnabled column.
     * @throws DataAccessException
     */
    public DataObject getCustomerStoreSettingDO(Long customerID, Boolean isEnabled) throws DataAccessException{
        // Runs one query over the stores table joined to the settings table, filtered by customer
        // and, when isEnabled is non-null, by IS_ENABLED.
        SelectQuery query = new SelectQueryImpl(Table.getTable("InvCertificateStores"));
        // Selecting every column puts rows of both tables into the returned DataObject. Callers
        // here read only the InvCertStoreSetting rows.
        query.addSelectColumn(Column.getColumn(null, "*"));
        // The inner join on CERTIFICATE_STORE_ID = STORE_ID drops stores that have no setting row.
        Join join = new Join("InvCertificateStores", "InvCertStoreSetting", new String[]{"CERTIFICATE_STORE_ID"},
                new String[]{"STORE_ID"}, Join.INNER_JOIN);

        Criteria criteria = new Criteria(Column.getColumn("InvCertStoreSetting", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
        if(isEnabled != null){
            criteria = criteria.and(new Criteria(Column.getColumn("InvCertStoreSetting", "IS_ENABLED"), isEnabled, QueryConstants.EQUAL));
        }
        query.addJoin(join);
        query.setCriteria(criteria);
        DataObject dobj = SyMUtil.getPersistence().get(query);
        return dobj;
    }
    public DataObject getCustomerStoreSettingDO(Long customerID) throws DataAccessException {
        // Passing null skips the IS_ENABLED condition, so both enabled and disabled settings come
        // back.
        return getCustomerStoreSettingDO(customerID,null);
    }

    /**
     * Builds JSON with resourceID and scannedStores, where scannedStores lists the enabled stores
     * whose setting was last updated before the resource's last successful scan.
     */
    public JSONObject getStoreScanStatus(long resourceID){
        String sourceMethod = "getStoreScanStatus";
        JSONObject storeScanStatus = new JSONObject();
        try {
            // Stays 0 when the resource has no scan status row. A store then qualifies only if its
            // LAST_UPDATED_TIME is below 0.
            long lastSuccessfulScan = 0L;
            DataObject dataObject = SyMUtil.getPersistence().get("InvClientScanStatus", new Criteria(Column.getColumn("InvClientScanStatus", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getRow("InvClientScanStatus");
                lastSuccessfulScan = (Long) row.get("LAST_SUCCESSFUL_SCAN");
            }
            Long customerID = InvDBUtil.getCustomerIDFromResource(resourceID);
            // Only enabled settings of the resource's customer are considered.
            dataObject = getCustomerStoreSettingDO(customerID, true);
            Iterator settingRows = dataObject.getRows("InvCertStoreSetting");
            JSONArray stores = new JSONArray();
            while (settingRows.hasNext()) {
                Row settingRow = (Row) settingRows.next();
                Long lastSettingTime = (Long) settingRow.get("LAST_UPDATED_TIME");
                // For example, a setting updated at 1000 with a scan at 2000 is listed, because
                // the scan came after the change. With equal times it is not listed.
                if (lastSettingTime < lastSuccessfulScan) {
                    stores.put(settingRow.get("STORE_ID"));
                }
            }
            storeScanStatus.put("scannedStores", stores);
            storeScanStatus.put("resourceID", resourceID);

        } catch (Exception e) {
            // On failure the returned object may be empty rather than null.
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving store Scan status: ",e);

        }
        return storeScanStatus;
    }

    /**
     * Builds a criterion on VALID_TO spanning from now to expiringIn days ahead, for callers to
     * add to their queries. A null expiringIn throws NullPointerException on unboxing.
     */
    public Criteria getExpiringInCriteria(Integer expiringIn) {
        Column validToCol = Column.getColumn("InvCertificates", "VALID_TO");
        Long currServerTime = System.currentTimeMillis();
        // Multiplying by 24L makes the whole product long, so large day counts don't overflow int.
        // For example, 7 days gives 7 × 86,400,000 = 604,800,000 ms.
        Long daysInMillis = expiringIn * 24L * 60L * 60L * 1000L;
        Long critMillis = currServerTime + daysInMillis;
        // Comparator code 6 compares VALID_TO with the upper bound, and code 4 compares it with
        // the current time.
        Criteria expiringInCrit = new Criteria(validToCol, critMillis, 6);
        expiringInCrit = expiringInCrit.and(new Criteria(validToCol, currServerTime, 4));
        return expiringInCrit;
    }

    /**
     * Maps each CERTIFICATE_STORE_ID to its CERTIFICATE_STORE name. The map is empty when the
     * stores DataObject is null or empty.
     */
    public HashMap<Integer, String> getCertificateStoreMap() throws SyMException{
        String sourceMethod = "getCertificateStoreMap";
        HashMap<Integer, String> storeMap = new HashMap<Integer, String>();
        try{
            DataObject storeDO = InvDBUtil.getCertificateStoresDO();
            if(storeDO!=null && !storeDO.isEmpty()){
                Iterator storeRows = storeDO.getRows("InvCertificateStores");
                while(storeRows!=null && storeRows.hasNext()){
                    Row row = (Row) storeRows.next();
                    String storeName= (String) row.get("CERTIFICATE_STORE");
                    Integer storeID= (Integer) row.get("CERTIFICATE_STORE_ID");
                    // A repeated store ID keeps the name from the last row read.
                    storeMap.put(storeID,storeName);
                }
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting Certificate stores.", ex);
            // Any failure is logged and rethrown as SyMException with code 1001, so callers never
            // receive a partial map.
            throw new SyMException(1001, ex);
        }
        return storeMap;
    }

}
