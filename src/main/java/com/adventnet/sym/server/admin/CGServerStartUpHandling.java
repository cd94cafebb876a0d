/*
 * Rebuilds custom group files and metadata as a scheduled task. deleteOldCGAndCreateNewFiles first
 * writes a file for each custom group of type 1 or 2 that has at least one member row. It then
 * collects every customer and domain pair used by a group and writes CG metadata for each pair.
 * Next, deleteOldCgFiles removes the per-customer custom group files and client metadata, and
 * master metadata is written for the same pairs. The pair map is read once and reused by both
 * metadata passes, and the isCGNewFlow parameter that CGSoMListner reads is set to true only after
 * these steps finish without an exception reaching that method.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.MultiHashMap;

public class CGServerStartUpHandling implements SchedulerExecutionInterface {
    private static Logger logger = Logger.getLogger("CustomGroupLogger");

    public CGServerStartUpHandling() {
    }

    @Override
	public void executeTask(Properties taskProps) {
        try {
            logger.log(Level.INFO, "Convert xml to json files started....");
            deleteOldCGAndCreateNewFiles();
            logger.log(Level.INFO, "Convert xml to json files ended....");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in executing task for CGServerStartUpHandling....", ex);
        }
    }

    /**
     * The catch at the end logs any exception and skips every later step, so a failure while
     * writing group files means deleteOldCgFiles is not called and isCGNewFlow is not set.
     */
    public void deleteOldCGAndCreateNewFiles() throws SyMException {
        Long customerID = null;
        try {
            // Keys are group resource IDs, so a group with many member rows appears once, and
            // Hashtable enumeration gives the groups in no fixed order.
            Hashtable<Long, Integer> cgIdHash = this.getCGIDHash();
            Enumeration<Long> cgDetail = cgIdHash.keys();
            while (cgDetail.hasMoreElements()) {
                Long cgID = cgDetail.nextElement();
                int grpType = cgIdHash.get(cgID);
                // Reads the group's own Resource row to get its customer and domain; a group whose
                // resource row is gone is skipped without a log entry.
                Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), (Object)cgID, QueryConstants.EQUAL);
                DataObject dataObject = SyMUtil.getPersistence().get("Resource", criteria);
                if (dataObject == null || dataObject.isEmpty()) continue;
                Row row = dataObject.getFirstRow("Resource");
                customerID = (Long)row.get("CUSTOMER_ID");
                // Groups with a null DOMAIN_NETBIOS_NAME are logged and skipped.
                Object domainValue = row.get("DOMAIN_NETBIOS_NAME");
                if (domainValue == null) {
                    logger.log(Level.WARNING, "No domain name for custom group {0}, skipping....", cgID);
                    continue;
                }
                String domainName = domainValue.toString();
                DCMetaDataUtil.getInstance().generateCustomGroupsFile(cgID, customerID, grpType, domainName);
            }
            // Built after the per-group loop so both metadata passes below use the same map; for
            // example customer 5 with groups in domains A and B yields two CGMetaData calls and,
            // after the delete, two master metadata calls.
            MultiHashMap multiHashMap = this.getCGUsedCustomerAndDomain();
            this.generateMetadata("CGMetaData", multiHashMap);
            // Errors inside it are logged and not rethrown, so the master metadata pass below
            // still runs when deletion fails.
            this.deleteOldCgFiles();
            this.generateMetadata("MetaData", multiHashMap);
            // Reached only when no earlier step threw into this method.
            SyMUtil.updateSyMParameter("isCGNewFlow", "true");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in deleteOldCGAndCreateNewFiles....", ex);
        }
    }

    /**
     * Maps each custom group resource ID of group type 1 or 2 to its type. Errors are logged and
     * rethrown.
     */
    private Hashtable<Long, Integer> getCGIDHash() throws SyMException {
        Hashtable<Long, Integer> cgIdHash = new Hashtable<Long, Integer>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
            // The criteria is on CustomGroup but the base table is CustomGroupMemberRel, so the
            // inner join drops groups with no member rows, and only the two columns put into the
            // map are selected.
            Criteria criteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), new Integer[]{1, 2}, QueryConstants.IN);
            query.addJoin(new Join("CustomGroupMemberRel", "CustomGroup", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("CustomGroup", "GROUP_TYPE"));
            query.setCriteria(criteria);
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            if (dataObject != null && !dataObject.isEmpty()) {
                // Rows are read from the CustomGroup table of the result; a group reached through
                // several members is put again under the same key, so one entry remains.
                Iterator iterator = dataObject.getRows("CustomGroup");
                while (iterator.hasNext()) {
                    Row row = (Row)iterator.next();
                    cgIdHash.put((Long)row.get("RESOURCE_ID"), (Integer)row.get("GROUP_TYPE"));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in getting custom group Id list....", ex);
            // Wrapped in an unchecked exception, which the caller's catch of Exception still
            // handles.
            throw new RuntimeException(ex);
        }
        return cgIdHash;
    }

    /**
     * Returns customer ID to domain name pairs. Query errors are logged and rethrown.
     */
    private MultiHashMap getCGUsedCustomerAndDomain() throws Exception {
        MultiHashMap multiHashMap = new MultiHashMap();
        RelationalAPI relationalAPI = RelationalAPI.getInstance();
        Connection connection = null;
        DataSet dataSet = null;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
            // Only groups with member rows contribute, through the inner join on
            // GROUP_RESOURCE_ID.
            query.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // DOMAIN_NETBIOS_NAME is selected first and CUSTOMER_ID second, which fixes the
            // 1-based indexes read below.
            query.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME").distinct());
            query.addSelectColumn(new Column("Resource", "CUSTOMER_ID"));
            connection = relationalAPI.getConnection();
            dataSet = relationalAPI.executeQuery(query, connection);
            while (dataSet.next()) {
                // MultiHashMap keeps a list of values per key, so a customer with groups in two
                // domains ends up with a two-element list under its ID.
                multiHashMap.put((Long)dataSet.getValue(2), (String)dataSet.getValue(1));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in getting CG used customer and domain....", ex);
            throw ex;
        }
        finally {
            // Close failures are only logged, so they never replace a rethrown query exception or
            // the returned map.
            try {
                if (connection != null) {
                    connection.close();
                }
                if (dataSet != null) {
                    dataSet.close();
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception while Closing Connection : ", ex);
            }
        }
        return multiHashMap;
    }

    /**
     * value picks the pass: "CGMetaData" in any case calls generateCGMetaData with CG_ACTIVE for
     * each customer and domain pair, and any other value calls generateCGMasterMetaData; both
     * receive "CGMetaData" as the third argument.
     */
    private void generateMetadata(String value, MultiHashMap multiHashMap) throws Exception {
        try {
            List list = null;
            // Entries are walked only for their keys, and the value list is fetched with get,
            // giving one call per domain in that list.
            Set set = multiHashMap.entrySet();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry mapEntry = (Map.Entry)iterator.next();
                list = (List)multiHashMap.get(mapEntry.getKey());
                for (Object object : list) {
                    if (value.equalsIgnoreCase("CGMetaData")) {
                        DCMetaDataUtil.getInstance().generateCGMetaData((Long)mapEntry.getKey(), object.toString(), "CGMetaData", DCMetaDataUtil.CG_ACTIVE);
                        continue;
                    }
                    DCMetaDataUtil.getInstance().generateCGMasterMetaData((Long)mapEntry.getKey(), object.toString(), "CGMetaData");
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in generating CG And Metadata....", ex);
            throw ex;
        }
    }

    /**
     * Walks every customer ID read from the database, not only those in the pair map, then deletes
     * the shared CustomGroupsMetaData client metadata; errors are logged and swallowed.
     */
    public void deleteOldCgFiles() throws Exception {
        try {
            Long[] customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
            for (Long customerID : customerIds) {
                DCMetaDataUtil.getInstance().deleteCGFileForCustomer(customerID, false);
            }
            DCMetaDataUtil.getInstance().deleteClientMetaData("CustomGroupsMetaData");
            logger.log(Level.INFO, "Deleted custom-groups.xml files");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred while deleting old cg files....", ex);
        }
    }
}
