/*
 * Reconciles stored AD user records for one domain and customer after a directory sync, in two
 * steps run in order. First, users whose container relation no longer matches their stored display
 * name or parent GUID are re-added through TargetsUpdateUtilNew. Then ADResource and ADUser rows
 * are deleted for type-2 resources that have no ContainerADObjectRel entry. Each step catches and
 * logs its own exceptions, so a failure in the first still lets the second run.
 */
package com.adventnet.sym.server.ldap.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.filter.TargetsUpdateUtilNew;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserUpdaterTask implements SchedulerExecutionInterface {

    /**
     * Property keys read from the scheduler's Properties; callers must put the customer ID and
     * domain name under these names.
     */
    public static final String CUSTOMER_ID = "customerId";
    public static final String DOMAIN_ID = "domainIDs";
    public static final String DOMAIN_NAME = "domainName";
    private static Logger logger = SyMLogger.getADLogger();

    @Override
    public void executeTask(Properties props) {
        String domainName = (String) props.get(DOMAIN_NAME);
        // Parsed through toString, so either a Long or a numeric String works; this line is
        // outside the try, so a missing or non-numeric value throws out of executeTask before
        // either step runs.
        long customerId = Long.valueOf(props.get(CUSTOMER_ID).toString());

        try {
            logger.log(Level.INFO, "Starting user update for MSP AD sync");
            updateConfigTargetADResource(domainName, customerId);
            removeDeleteResourceFromADResourceTable(domainName, customerId);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "ADSync DB Exception in updating user object to Database.", ex);
        }
    }

    /**
     * To update target value change in ADResource table while container name or
     * parent guid changed
     *
     * @param domainName
     * @param customerId
     */
    private void updateConfigTargetADResource(String domainName, long customerId) {
        logger.log(Level.INFO, "Inside the updateConfigTargetADResource method.");
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ContainerADObjectRel"));
            query.addJoin(new Join("ContainerADObjectRel", "Container", new String[]{"CONTAINER_ID"}, new String[]{"CONTAINER_ID"}, Join.INNER_JOIN));
            // The relation joins ADResource by GUID and then ADUser by RESOURCE_ID, so only rows
            // backed by a user record survive the inner joins.
            query.addJoin(new Join("ContainerADObjectRel", "ADResource", new String[]{"GUID"}, new String[]{"GUID"}, Join.INNER_JOIN));
            query.addJoin(new Join("ADResource", "ADUser", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

            Criteria nameCriteria = new Criteria(new Column("ContainerADObjectRel", "NAME"), new Column("ADUser", "DISPLAY_NAME"), QueryConstants.NOT_EQUAL, Boolean.FALSE);
            Criteria parentGuidCriteria = new Criteria(new Column("Container", "GUID"), new Column("ADResource", "PARENT_GUID"), QueryConstants.NOT_EQUAL, Boolean.FALSE);
            Criteria domainCriteria = new Criteria(new Column("Container", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, Boolean.FALSE);

            // Scope is the domain's containers, and a row is picked when either check differs.
            // Example: a relation row whose Container GUID is G1, while the joined ADResource
            // row's PARENT_GUID is G2, is selected even when the names match.
            query.setCriteria(domainCriteria.and(parentGuidCriteria.or(nameCriteria)));
            query.addSelectColumn(new Column("ContainerADObjectRel", "ADOBJECT_ID"));
            query.addSelectColumn(new Column("ContainerADObjectRel", "GUID"));
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            // When the query finds nothing but still returns a DataObject, the logged count is 0
            // and an empty list is still passed to addADUserToDBForMSP.
            if (dataObject != null) {
                List resourceGuids = new ArrayList();
                Iterator dataObjectRows = dataObject.getRows("ContainerADObjectRel");
                while (dataObjectRows.hasNext()) {
                    resourceGuids.add(((Row) dataObjectRows.next()).get("GUID"));
                }
                logger.log(Level.INFO, "Target value changed. Total changed record count " + resourceGuids.size());
                // Hands the changed GUIDs to the shared target-update routine with resource type 2
                // and this customer.
                TargetsUpdateUtilNew.addADUserToDBForMSP(resourceGuids, 2, null, customerId, true);
            } else {
                logger.log(Level.INFO, "No target value changed");
            }
        } catch (Exception ex) {
            // Errors are logged and swallowed, so executeTask moves on to the deletion step.
            logger.log(Level.SEVERE, "ADSync DB Exception in updating user object to Database.", ex);
        }

    }

    /**
     * To remove records which deleted from the ADResource table while
     * performance sync
     *
     * @param domainName
     * @param customerId
     */
    private void removeDeleteResourceFromADResourceTable(String domainName, long customerId) {
        logger.log(Level.INFO, "Inside the removeDeleteResourceFromADResourceTable method.");
        logger.log(Level.INFO, "Removing records for domain : " + domainName + " customer : " + customerId);

        try {
            List resourceList = new ArrayList();
            SelectQuery query = new SelectQueryImpl(Table.getTable("ADResource"));
            query.addJoin(new Join("Resource", "ADResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // The LEFT JOIN plus the null CONTAINER_ID check below keeps only ADResource rows with
            // no relation row of the same GUID, meaning users with no container relation.
            query.addJoin(new Join("ContainerADObjectRel", "ADResource", new String[]{"GUID"}, new String[]{"GUID"}, Join.LEFT_JOIN));

            Criteria typeCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), Integer.valueOf(2), QueryConstants.EQUAL);
            Criteria removedCriteria = new Criteria(Column.getColumn("ContainerADObjectRel", "CONTAINER_ID"), null, QueryConstants.EQUAL);
            // Restricts the deletion to resource type 2 in this domain and customer, so rows of
            // other customers with the same domain name are left alone.
            Criteria scopeCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, Boolean.FALSE).and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), Long.valueOf(customerId), QueryConstants.EQUAL));

            query.addSelectColumn(Column.getColumn("ADResource", "RESOURCE_ID"));
            query.setCriteria(removedCriteria.and(typeCriteria).and(scopeCriteria));
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            if (dataObject != null) {
                Iterator rows = dataObject.getRows("ADResource");
                while (rows.hasNext()) {
                    resourceList.add(((Row) rows.next()).get("RESOURCE_ID"));
                }
                logger.log(Level.INFO, "Removed record(s) count : " + resourceList.size());
                DeleteQuery deleteQuery = new DeleteQueryImpl("ADResource");
                DeleteQuery userTableDeleteQuery = new DeleteQueryImpl("ADUser");
                // Both deletes use the same id array, so each listed resource loses both its
                // ADResource row and its ADUser row; ADResource is deleted first.
                Criteria resourceIdCriteria = new Criteria(new Column("ADResource", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN);
                Criteria userTableResourceIdCriteria = new Criteria(new Column("ADUser", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN);

                deleteQuery.setCriteria(resourceIdCriteria);
                userTableDeleteQuery.setCriteria(userTableResourceIdCriteria);
                SyMUtil.getPersistence().delete(deleteQuery);
                SyMUtil.getPersistence().delete(userTableDeleteQuery);
                logger.log(Level.INFO, "Deleted resource records are removed successfully");
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in removing deleted resource records..", ex);
        }

    }
}
