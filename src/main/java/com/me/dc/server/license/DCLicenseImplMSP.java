/*
 * Reads per-customer computer allocations from the ComputerLimitToCustomerMapping table and checks
 * each customer's managed count against them. getNoOfItemsAllocated builds a map from customer id
 * to allocation string. When the license type is F, the map instead holds a single -1 entry with
 * "unlimited". Every lookup checks -1 first, so that entry overrides all customers. Both totals
 * combine the summed stored allocations with the managed counts of customers who have no fixed
 * number.
 */
package com.me.dc.server.license;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class DCLicenseImplMSP {
    
    private Logger logger = Logger.getLogger(DCLicenseImplMSP.class.getName());
    
    public Map getNoOfComputersAllocated() {
        // A null customer id adds no criteria, so the map covers every row of the table.
        return getNoOfItemsAllocated(null, "ComputerLimitToCustomerMapping", "NO_OF_COMPUTERS", "CUSTOMER_ID");
    }
    
    public String getNoOfComputersAllocated(final Long customerID) {
        final Map AllocatedCompCustomerMapping = getNoOfItemsAllocated(customerID, "ComputerLimitToCustomerMapping", "NO_OF_COMPUTERS", "CUSTOMER_ID");
        // Returns the -1 "unlimited" entry when present, otherwise the customer's row value.
        // Returns null if the customer has no row.
        return (String) (AllocatedCompCustomerMapping.containsKey(-1L) ? AllocatedCompCustomerMapping.get(-1L) : AllocatedCompCustomerMapping.get(customerID));
    }

    /**
     * @param columnName -- column which has to be searched (Ex: NO_OF_COMPUTERS)
     * @param customerColumnName -- customer column, which has to filter the source table (Ex: CUSTOMER_ID)
     */
    private Map getNoOfItemsAllocated(final Long customerID, final String tableName, final String columnName, final String customerColumnName) {
        // Keys are customer ids read as Long and values are the column read as a string, so a
        // stored 50 becomes "50".
        Map<Long, String> allottedMapping = new HashMap<>(); // cust id mapped to allocated value
        final String licenseType = LicenseProvider.getInstance().getLicenseType();
        // A license type of F skips the database entirely and yields only {-1: "unlimited"}.
        if (licenseType != null && licenseType.equalsIgnoreCase("F")) {
            allottedMapping.put(-1L, "unlimited");
        } 
        else {
            final SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable(tableName));
            final Column column1 = new Column(tableName, customerColumnName);
            final Column column2 = new Column(tableName, columnName);
            query.addSelectColumn(column1);
            query.addSelectColumn(column2);
            if (customerID != null) {
                final Criteria criteria1 = new Criteria(Column.getColumn(tableName, customerColumnName), (Object) customerID, 0);
                query.setCriteria(criteria1);
            }
            try {
                final DataObject dataObject = SyMUtil.getPersistence().get(query);
                if (!dataObject.isEmpty()) {
                    final Iterator rows = dataObject.getRows(tableName);
                    while (rows.hasNext()) {
                        final Row row = (Row) rows.next();
                        allottedMapping.put((Long) row.get(customerColumnName), row.get(columnName).toString());
                    }
                }
            }
            catch (DataAccessException exp) {
                // A data access failure is logged and the map is returned empty, so callers see
                // null for every customer.
                logger.log(Level.WARNING, "Exception while getting no of computers allocated ", exp);
            }
        }
        return allottedMapping;
    }
    
    /**
     * "unlimited" is never reached, and an allocation of 0 is never reached either, so 0 acts as
     * no cap. For example, 50 managed against 50 allocated returns true.
     */
    public boolean isComputerLicenseReached(final int managedCompCount, final long customerID) {
        final String allocatedCmptrs = this.getNoOfComputersAllocated(customerID);
        if (allocatedCmptrs.equalsIgnoreCase("unlimited")) {
            return false;
        }
        final int noOfAllocatedComp = Integer.valueOf(allocatedCmptrs);
        if (managedCompCount >= noOfAllocatedComp && noOfAllocatedComp != 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Same rules as isComputerLicenseReached but strictly greater: 50 managed against 50 allocated
     * is not exceeded, but 51 is.
     */
    public boolean isComputerLicenseLimitExceed(final int managedCompCount, final long customerID) {
        final String allocatedCmptrs = this.getNoOfComputersAllocated(customerID);
        if (allocatedCmptrs.equalsIgnoreCase("unlimited")) {
            return false;
        }
        final int noOfAllocatedComp = Integer.valueOf(allocatedCmptrs);
        if (managedCompCount > noOfAllocatedComp && noOfAllocatedComp != 0) {
            return true;
        }
        return false;
    }
    
    public int getTotalComputersAllocated(final Criteria cri) {
        int noOfAllocatedComp = 0;
        try {
            // Sums NO_OF_COMPUTERS over the rows matching cri and casts the result to int. A null
            // sum leaves 0.
            final Object allocatedCmptrs = DBUtil.getSumOfValue("ComputerLimitToCustomerMapping", "NO_OF_COMPUTERS", cri);
            if (allocatedCmptrs != null) {
                noOfAllocatedComp = (int) allocatedCmptrs;
            }
            int allocatedPerCustomer = 0;
            int sumOfManagedComp = 0;
            final Long[] customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
            final Map allocatedCompCustomerMapping = this.getNoOfComputersAllocated();
            final Map managedItemCustomerMapping = CustomerInfoUtil.getInstance().getManagedComputersCount();
            // A customer whose allocation is "unlimited" or 0 has no reserved number, so its
            // current managed count is added instead. For example, a stored sum of 100 plus one
            // uncapped customer managing 12 gives 112.
            if (customerIds != null && customerIds.length > 0) {
                for (final Long customerId : customerIds) {
                    allocatedPerCustomer = 0;
                    final String allocatedComp = (String) (allocatedCompCustomerMapping.containsKey(-1L) ? allocatedCompCustomerMapping.get(-1L) : allocatedCompCustomerMapping.get(customerId));
                    if (!allocatedComp.equalsIgnoreCase("unlimited")) {
                        allocatedPerCustomer = Integer.valueOf(allocatedComp);
                    }
                    if (allocatedPerCustomer == 0) {
                        sumOfManagedComp += (int) managedItemCustomerMapping.get(customerId);
                    }
                }
                noOfAllocatedComp += sumOfManagedComp;
            }
        }
        catch (Exception e) {
            // Any failure is logged at INFO and the method returns. This includes a customer
            // missing from either map. A failure inside the loop returns the stored sum without
            // any managed counts added.
            logger.log(Level.INFO, "Exception while getting total no of systems allocated" + e);
        }
        return noOfAllocatedComp;
    }
    
    public int getTotalComputersAllocated() {
        // A null criteria sums every row of the table.
        return this.getTotalComputersAllocated(null);
    }
    
    public int getNoOfComputersAllocatedExcludingCustomer(final Long customerID) throws Exception {
        // Unlike getTotalComputersAllocated, this path catches nothing, so exceptions reach the
        // caller.
        return getNoOfItemsAllocatedExcludingCustomer(customerID, "ComputerLimitToCustomerMapping", "NO_OF_COMPUTERS", "CUSTOMER_ID");
    }
    
     /**
     * @param columnName -- column which has to be searched (Ex: NO_OF_COMPUTERS)
     * @param customerColumnName -- customer column, which has to filter the source table (Ex: CUSTOMER_ID)
     */
    private int getNoOfItemsAllocatedExcludingCustomer(final Long customerID, final String tableName, final String columnName, final String customerColumnName) throws Exception {
        int noOfOtherCustomerAllotedItems = 0;
        final Criteria customerCriteria = new Criteria(Column.getColumn(tableName, customerColumnName), (Object) customerID, 1);
        // Sums the allocation column over the rows matching the criteria built from customerID; a
        // null sum leaves 0.
        final Object allocatedItems = DBUtil.getSumOfValue(tableName, columnName, customerCriteria);
        if (allocatedItems != null) {
            noOfOtherCustomerAllotedItems = (int) allocatedItems;
        }
        int sumOfManagedItem = 0;
        final Map allocatedItemCustomerMapping = this.getNoOfComputersAllocated();
        final Map managedItemCustomerMapping = CustomerInfoUtil.getInstance().getManagedComputersCount();
        // Only customers other than customerID whose allocation reads "unlimited" add their
        // managed count. Unlike getTotalComputersAllocated, a 0 allocation adds nothing here.
        // StringUtils.equalsIgnoreCase accepts a null allocation without throwing.
        for (final Long CustomerId : CustomerInfoUtil.getInstance().getCustomerIdsFromDB()) {
            if (!CustomerId.equals(customerID)) {
                final String allocatedItemCount = (String) (allocatedItemCustomerMapping.containsKey(-1L) ? allocatedItemCustomerMapping.get(-1L) : allocatedItemCustomerMapping.get(CustomerId));
                if (StringUtils.equalsIgnoreCase("unlimited", allocatedItemCount)) {
                    sumOfManagedItem += (int) managedItemCustomerMapping.get(CustomerId);
                }
            }
        }
        noOfOtherCustomerAllotedItems += sumOfManagedItem;
        return noOfOtherCustomerAllotedItems;
    }
}
