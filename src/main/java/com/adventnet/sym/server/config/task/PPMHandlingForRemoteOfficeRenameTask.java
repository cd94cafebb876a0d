/*
 * Scheduled task that first checks whether any Filter rows have type 3 or 4, or any
 * FilterComponentExpr rows have class id 17. Only if one of these exists does it walk every
 * customer's affected branch offices. For each branch it calls updateOldConfigFilterXML, passing
 * the branch name as both name arguments and a collection list shared across that customer's
 * branches. It then regenerates collection XML for that list once per customer. Any exception
 * stops the walk and is logged as a warning.
 */
package com.adventnet.sym.server.config.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PPMHandlingForRemoteOfficeRenameTask implements SchedulerExecutionInterface {

    private static Logger logger = Logger.getLogger("RemoteOfficeMgmtLogger");

    @Override
    public void executeTask(Properties taskProps) {
        try {
            // When neither query finds rows, no customer is touched.
            boolean isRequiredPPMHandling = isIncludedFilterDataIsAvailable();
            logger.log(Level.INFO, "Is required ppm handling for remote office rename chage : {0} ", isRequiredPPMHandling);
            if (isRequiredPPMHandling) {
                updateFilterTableForAllCustomers();
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "executeTask()   Exception  ", ex);
        }
    }

    private void updateFilterTableForAllCustomers() throws Exception {
        // The map goes from customer id to a map of branch id to a details map holding
        // BRANCH_OFFICE_NAME.
        HashMap<Long, HashMap> customerTOBranchNameMap = BranchOfficeUtil.getAffectedBranchOfficeName();
        logger.log(Level.INFO, "  customer count {0}", customerTOBranchNameMap.keySet().size());
        Iterator itr = customerTOBranchNameMap.entrySet().iterator();
        // This counter starts at 1 and is used only for progress logs. With three customers, the
        // second one logs "2 out of 3".
        int customerCount = 1;
        while (itr.hasNext()) {
            Map.Entry customerBranchEntry = (Map.Entry) itr.next();
            Long customerID = (Long) customerBranchEntry.getKey();
            logger.log(Level.INFO, "-------------------- Started Customer : {0}------------------------------------", customerID);
            logger.log(Level.INFO, "going to update filter component table for customer {0} out of {1}", new Object[]{customerCount, customerTOBranchNameMap.keySet().size()});
            // A fresh list is made per customer and shared across that customer's branches. It is
            // handed to updateOldConfigFilterXML and afterwards logged and passed on as the
            // affected collections, so one customer's entries never reach another customer's
            // regeneration.
            ArrayList collectionIDList = new ArrayList();
            HashMap branchNameMap = (HashMap) customerBranchEntry.getValue();
            logger.log(Level.INFO, "going to update filter component table for customer {0} and remote office count {1}", new Object[]{customerID, branchNameMap.keySet().size()});
            Iterator branchItr = branchNameMap.entrySet().iterator();
            while (branchItr.hasNext()) {
                Map.Entry branchNameEntry = (Map.Entry) branchItr.next();
                Long branchId = (Long) branchNameEntry.getKey();
                HashMap branchDetailsMap = (HashMap) branchNameEntry.getValue();
                String branchName = (String) branchDetailsMap.get("BRANCH_OFFICE_NAME");
                logger.log(Level.INFO, "*******Modify Filter Table started for remote office ******* {0} ******* ", new Object[]{branchName});
                // The same branch name is passed as both the first and second argument.
                ConfigHandler.getInstance().updateOldConfigFilterXML(branchName, branchName, branchId, customerID, collectionIDList);
                logger.log(Level.INFO, "*******Modify Filter Table Completed for remote office ******* {0}  *******", new Object[]{branchName});
            }
            logger.log(Level.INFO, "Completed for affected  collectionIDList : {0}  ", new Object[]{collectionIDList});
            // regenerating collection XML for the affected collections
            ConfigHandler.getInstance().regenerateCollectionXML(collectionIDList, customerID);
            // An exception from one customer escapes the loop, so later customers are skipped for
            // this run.
            customerCount++;
        }
    }

    /**
     * Returns as soon as one table has a match, so FilterComponentExpr is only counted when Filter
     * has none.
     */
    private static boolean isIncludedFilterDataIsAvailable() throws Exception {
        //PPM Handling for Named Domain And Named Workgroup
        String baseTableName = "Filter";
        Criteria filterDomainTypeCri = new Criteria(Column.getColumn(baseTableName, "FILTER_TYPE"), Integer.valueOf(3), QueryConstants.EQUAL);
        Criteria filterWorkgroupTypeCri = new Criteria(Column.getColumn(baseTableName, "FILTER_TYPE"), Integer.valueOf(4), QueryConstants.EQUAL);
        // Both filter types are counted in one query through an OR criteria, so a single row of
        // either type is enough.
        Criteria cri = filterDomainTypeCri.or(filterWorkgroupTypeCri);
        int filterCount = DBUtil.getRecordCount(baseTableName, "FILTER_ID", cri);
        logger.log(Level.INFO, "isIncludedFilterDataIsAvailable() collectionList filter Count : {0} ", new Object[]{filterCount});
        if (filterCount > 0) {
            logger.log(Level.INFO, "isIncludedFilterDataIsAvailable() collectionList filter Count IS AVAILABLE ");
            return true;
        }
        //PPM Handling for domain and workgroup filter
        baseTableName = "FilterComponentExpr";
        Criteria filterClassIdCri = new Criteria(Column.getColumn(baseTableName, "FILTER_CLASS_ID"), Integer.valueOf(17), QueryConstants.EQUAL);
        filterCount = DBUtil.getRecordCount(baseTableName, "FILTER_EXPRESSION_ID", filterClassIdCri);
        logger.log(Level.INFO, "isIncludedFilterDataIsAvailable() collectionList filter Count : {0} ", new Object[]{filterCount});
        if (filterCount > 0) {
            logger.log(Level.INFO, "isIncludedFilterDataIsAvailable() collectionList filter Count IS AVAILABLE ");
            return true;
        }

        logger.log(Level.INFO, "isIncludedFilterDataIsAvailable() collectionList filter Count IS NOT AVAILABLE ");
        return false;
    }

}
