package com.adventnet.sym.server.inventory;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Builds the inventory summary tables for the network, per domain, per branch office and per
 * technician, and keeps the technician's summary-progress parameters in step with that work.
 */
public class InvSummaryGenerator {

    private static String sourceClass = "InvSummaryGenerator";

    private static Logger logger = Logger.getLogger("InvSummaryGenerationLog"); //No I18N

    /**
     * This will return the Domain details like "RESOURCE_ID" and
     * "DOMAIN_NETBIOS_NAME" for the corresponding list of resource_id.
     *
     * @return this will return a list of domain details like "RESOURCE_ID" and "DOMAIN_NETBIOS_NAME"
     */
    public List getDomainDetailsFromResource(final List lisResoueceID) {
        final String sourceMethod = "getDomainDetailsFromResource"; //No I18N
        List domainDetails = null;
        try {
            // A null or empty input skips the query entirely, so the method returns null rather
            // than an empty list; callers must check for null.
            if (lisResoueceID != null && lisResoueceID.size() != 0) {
                final int size = lisResoueceID.size();
                // The criteria needs an array, so the list is copied element by element; every
                // element must be a Long or the cast fails.
                final Long[] resources = new Long[size];
                for (int i = 0; i < size; i++) {
                    resources[i] = (Long) lisResoueceID.get(i);
                }
                SyMLogger.debug(logger, sourceClass, sourceMethod, "domains to give in criteria " + resources); //No I18N
                final SelectQuery query = new SelectQueryImpl(Table.getTable("Resource")); //No I18N
                // Self-join of Resource: a computer's DOMAIN_NETBIOS_NAME is matched to the NAME
                // of another Resource row, aliased "ResourceDomain". Being an inner join,
                // resources whose domain name matches no Resource row drop out of the result.
                query.addJoin(new Join("Resource", "Resource", new String[] {"DOMAIN_NETBIOS_NAME"}, new String[] {"NAME"}, "Resource", "ResourceDomain", Join.INNER_JOIN)); //No I18N
                query.addSelectColumn(Column.getColumn(null, "*")); //No I18N
                final Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resources, QueryConstants.IN); //No I18N
                query.setCriteria(criteria);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "query to obtain domain details " + query); //No I18N
                final DataObject dobj = SyMUtil.getPersistence().get(query);
                SyMLogger.info(logger, sourceClass, sourceMethod, "dataObject retrieved " + dobj);//No I18N
                // The join adds the domain row under the alias "ResourceDomain"; its rows, not the
                // "Resource" rows, supply the RESOURCE_ID and NAME copied below, so each result
                // entry describes the joined domain resource.
                if (dobj.containsTable("ResourceDomain")) {
                    final Iterator dobjIter = dobj.getRows("ResourceDomain"); //No I18N
                    // The list is created only when the result holds domain rows, so a query that
                    // matches nothing also yields null.
                    domainDetails = new ArrayList();
                    while (dobjIter.hasNext()) {
                        final Row row = (Row) dobjIter.next();
                        final Long resourceId = (Long) row.get("RESOURCE_ID"); //No I18N
                        final String domainName = (String) row.get("NAME"); //No I18N
                        final Properties domainProps = new Properties();
                        domainProps.put("RESOURCE_ID", resourceId);
                        domainProps.put("DOMAIN_NETBIOS_NAME", domainName);
                        domainDetails.add(domainProps);
                        SyMLogger.info(logger, sourceClass, sourceMethod, "domain properties" + domainProps);//No I18N
                    }
                }
            }
        } catch (final Exception exp) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while getting domain details", exp);//No I18N
        }
        SyMLogger.debug(logger, sourceClass, sourceMethod, "method getDomainDetails returning " + domainDetails);//No I18N
        return domainDetails;
    }

    public void generateProhibitedSWCounts() {
        final String sourceMethod = "generateProhibitedSWCounts"; //No I18N
        SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating Prohibited SW related Counts for the network"); //No I18N
        try {
            DataObject dObj = SyMUtil.getPersistence().get("ManagedComputer", SoMUtil.getInstance().getScopeCriteria()); //No I18N
            Iterator iter = dObj.getRows("ManagedComputer"); //No I18N
            // Starts with an empty object so the first computer's result can simply replace it;
            // later results are merged into that accumulated object, and everything is written in
            // one update after the loop.
            DataObject dobj = DataAccess.constructDataObject();
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                Long resID = (Long) row.get("RESOURCE_ID"); //No I18N
                // The first non-empty result becomes the accumulator. While it stays empty, each
                // new result replaces it instead of being merged.
                if (dobj != null && dobj.isEmpty()) {
                    dobj = InvProhibitedSWReqUtil.getInstance().updateProhibitedSWSummary(resID);
                } else {
                    DataObject newDo = InvProhibitedSWReqUtil.getInstance().updateProhibitedSWSummary(resID);
                    dobj.merge(newDo);
                }
            }
            // When the scope holds no computers, or none yields summary rows, nothing is written.
            if (!dobj.isEmpty()) {
                DataAccess.update(dobj);
            }
        } catch (final Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Error while generating prohibited sw count ", ex); //No I18N
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "Finished Generating prohibited sw count"); //No I18N
    }

    /**
     * Lists software that has no InvSWSummary row: the left join leaves the summary column null
     * for such software, and the criteria keeps exactly those rows. A failed query gives an empty
     * list.
     */
    private ArrayList getUnusedSoftwareList() {
        ArrayList list = new ArrayList();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW")); //No I18N
        selectQuery.addJoin(new Join("InvSW", "InvSWSummary", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.LEFT_JOIN)); //No I18N
        selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID")); //No I18N
        selectQuery.setCriteria(new Criteria(Column.getColumn("InvSWSummary", "SOFTWARE_ID"), null, QueryConstants.EQUAL)); //No I18N
        try {
            DataObject dataObject = DataAccess.get(selectQuery);

            Iterator<Row> iterator = dataObject.getRows("InvSW"); //No I18N
            while (iterator.hasNext()) {
                Row row = iterator.next();
                list.add(row.get("SOFTWARE_ID")); //No I18N
            }
        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, "getUnusedSoftwareList", "Error while getting list of unused softwares ", e); //No I18N
        }
        SyMLogger.debug(logger, sourceClass, "getUnusedSoftwareList", "Final list = " + list); //No I18N
        return list;
    }

    /**
     * Joins the values with commas and no spaces, e.g. [5, 9, 12] becomes "5,9,12"; an empty list
     * gives "".
     */
    private String getUnusedSWCri(List list) {
        String criteria = ""; //No I18N
        for (int index = 0; index < list.size(); index++) {
            if (index != 0) {
                criteria = criteria + ","; //No I18N
            }
            criteria = criteria + list.get(index);
        }
        SyMLogger.debug(logger, sourceClass, "getUnusedSoftwareList", "Final Criteria = " + criteria); //No I18N
        return criteria;
    }
    /**
     * This method generates technician wise summarization data
     */
    public void generateTechnicianSummary(final Long technicianID, final Long customerID) {
        final String sourceMethod = "generateTechnicianSummary";
        SyMLogger.info(logger, sourceClass, sourceMethod,"====================================================================");
        SyMLogger.info(logger, sourceClass, sourceMethod,"Going to start technician summary for technician : " + DCCoreUserHandler.getDCUser(technicianID));
        SyMLogger.info(logger, sourceClass, sourceMethod,"====================================================================");
        Long startTime = System.currentTimeMillis();
        generateTechnicianSummaryCounts(technicianID, customerID);
        uninstalledProhSWHandler();
        updateLicensedSoftwareIDs(false);
        Long endTime = System.currentTimeMillis();
        SyMLogger.info(logger, sourceClass, sourceMethod,"====================================================================");
        SyMLogger.info(logger, sourceClass, sourceMethod,"     Time taken for summary generation is : " + (endTime-startTime)/1000 +" Sec.");        
        SyMLogger.info(logger, sourceClass, sourceMethod,"====================================================================");
    }
    
    private void generateTechnicianSummaryCounts(final Long technicianID, Long customerID){
        final String sourceMethod = "generateTechnicianSummaryCounts";
        try {
            // The in-progress flag is set before the transaction begins, so a rollback does not
            // undo it. On failure it stays "true".
            InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID, "COMPLETE_SUMMARY_GEN_IN_PROGRESS", "true");
			// Every per-scope delete/insert/update below shares this transaction, so a failure at
			// any step rolls back all the counts together rather than leaving part of the summary
			// rewritten.
			SyMUtil.getUserTransaction().begin();
            generateHwSwCounts(technicianID,customerID);
            generateDomainHwSwCounts(technicianID,customerID);
            generateBranchHwSwCounts(technicianID,customerID);
            generateCompleteSummaryCounts(technicianID,customerID);
            generateCompleteBranchSummaryCounts(technicianID);
            generateCompleteDomainSummaryCounts(technicianID);
            generateRecentSWSummary(customerID,technicianID);
            SyMUtil.getUserTransaction().commit();
            // In MSP mode only the per-customer up-to-date flag is written; the generation time
            // and the in-progress flag are not updated there.
            if (CustomerInfoUtil.getInstance().isMSP()) {
                InvDBUtil.getInstance().addInvCustTechnicianParameter(customerID, technicianID, "COMPLETE_SUMMARY_UPTODATE", "true");
            } else {
                InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID, "FULL_SUMMARY_GEN_TIME", String.valueOf(System.currentTimeMillis()));
                InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID, "COMPLETE_SUMMARY_GEN_IN_PROGRESS", "false");
                InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID, "COMPLETE_SUMMARY_UPTODATE", "true");
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod,"Exception occurred while generating technician wise summary.. Going to rollback..",ex);
            try {
                SyMUtil.getUserTransaction().rollback();
            } catch (Exception ex1) {
                SyMLogger.error(logger, sourceClass, sourceMethod,"Exception during DB rollback.",ex1);
            }
        }
        
    }
    
    /**
     * Same flow as the full technician summary, limited to one remote office, but it opens no
     * transaction: each step commits alone, so a failure leaves the earlier steps in place. The
     * in-progress flag is also left as "true" on failure.
     */
    private void generateTechnicianROSummaryCounts(Long technicianID, Long customerID, Long remoteOfficeID){
        final String sourceMethod = "generateTechnicianROSummaryCounts";
        try {
            InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID, "COMPLETE_SUMMARY_GEN_IN_PROGRESS", "true");
            Properties variableProps = new Properties();
            variableProps.setProperty("%TECHNICIAN_ID%", technicianID.toString());
            variableProps.setProperty("%CUSTOMER_ID%", customerID.toString());
            // Long.toString unboxes remoteOfficeID, so a null office ID throws here before any
            // query runs.
            variableProps.setProperty("%BRANCH_OFFICE_ID%", Long.toString(remoteOfficeID));
            /**
             * Software and hardware summary: delete, insert, update
             */
            executeSummaryQuery(31030, variableProps, "INV_TECH_SW_DELETE_SUMMARY");
            executeSummaryQuery(31031, variableProps, "INV_TECH_SW_INSERT_SUMMARY");
            executeSummaryQuery(31032, variableProps, "INV_TECH_SW_UPDATE_SUMMARY");
            executeSummaryQuery(31039, variableProps, "INV_TECH_HW_DELETE_SUMMARY");
            executeSummaryQuery(31040, variableProps, "INV_TECH_HW_INSERT_SUMMARY");
            executeSummaryQuery(31041, variableProps, "INV_TECH_HW_UPDATE_SUMMARY");

            /**
             * Summary Generation for RemoteOffice
             */
            executeSummaryQuery(31036, variableProps, "INV_TECH_SW_BRANCH_DELETE_SUMMARY");
            executeSummaryQuery(31037, variableProps, "INV_TECH_SW_BRANCH_INSERT_SUMMARY");
            executeSummaryQuery(31038, variableProps, "INV_TECH_SW_BRANCH_UPDATE_SUMMARY");
            executeSummaryQuery(31045, variableProps, "INV_TECH_HW_BRANCH_DELETE_SUMMARY");
            executeSummaryQuery(31046, variableProps, "INV_TECH_HW_BRANCH_INSERT_SUMMARY");
            executeSummaryQuery(31047, variableProps, "INV_TECH_HW_BRANCH_UPDATE_SUMMARY");
            // The branch summary rows are removed for every office of this technician, not just
            // this one, before the summary for this office is rebuilt.
            Criteria criteria = new Criteria(Column.getColumn("InvTechBranchSummary", "TECH_ID"), new Long(technicianID.longValue()), QueryConstants.EQUAL);
            DataAccess.delete("InvTechBranchSummary", criteria);
            criteria = new Criteria(Column.getColumn("InvTechBranchOSSummary", "TECH_ID"), new Long(technicianID.longValue()), QueryConstants.EQUAL);
            DataAccess.delete("InvTechBranchOSSummary", criteria);
            Hashtable summaryInfoHash = new Hashtable();
            summaryInfoHash.put("BRANCH_OFFICE_ID",remoteOfficeID);
            // Each generator receives the hash returned by the previous one, so the audit,
            // software and compliance values gather into one hash that populateSummaryTable writes
            // as a single row keyed by office and technician.
            summaryInfoHash = generateAuditSummaryForTechnician(summaryInfoHash, null, remoteOfficeID, customerID, technicianID);
            summaryInfoHash = generateSWSummaryForTechnician(summaryInfoHash, null, remoteOfficeID, customerID, technicianID);
            summaryInfoHash = generateSWByComplianceForTechnician(summaryInfoHash, null, remoteOfficeID, customerID, technicianID);
            Hashtable primaryTableHash = new Hashtable();
            primaryTableHash.put("BRANCH_OFFICE_ID", remoteOfficeID);
            primaryTableHash.put("TECH_ID", technicianID);
            populateSummaryTable(summaryInfoHash,"InvTechBranchSummary",primaryTableHash);
            generateOSSummary(null,remoteOfficeID,customerID,technicianID,"InvTechBranchOSSummary",primaryTableHash);
            if (CustomerInfoUtil.getInstance().isMSP()) {
                InvDBUtil.getInstance().addInvCustTechnicianParameter(customerID, technicianID, "COMPLETE_SUMMARY_UPTODATE", "true");
            } else {
                InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID, "FULL_SUMMARY_GEN_TIME", String.valueOf(System.currentTimeMillis()));
                InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID, "COMPLETE_SUMMARY_GEN_IN_PROGRESS", "false");
                InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID, "COMPLETE_SUMMARY_UPTODATE", "true");
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod,"Exception occurred while generating technician wise summary.. Going to rollback..",ex);
        }
        
    }

    /**
     * For each table, stale rows are deleted, then missing rows inserted, then counts updated;
     * changing that order could leave removed entries behind or update rows that do not exist yet.
     * Errors are logged and rethrown so the caller's transaction rolls back.
     */
    private void generateHwSwCounts(final Long technicianID, final Long customerID) throws Exception {
        final String sourceMethod = "generateHwSwCounts";
        try {
            Properties variableProps = new Properties();
            variableProps.setProperty("%TECHNICIAN_ID%", technicianID.toString());
            variableProps.setProperty("%CUSTOMER_ID%", customerID.toString());
            /**
             * Software summary: delete, insert, update
             */
            executeSummaryQuery(31030, variableProps, "INV_TECH_SW_DELETE_SUMMARY");
            executeSummaryQuery(31031, variableProps, "INV_TECH_SW_INSERT_SUMMARY");
            executeSummaryQuery(31032, variableProps, "INV_TECH_SW_UPDATE_SUMMARY");
            /**
             * Hardware summary: delete, insert, update
             */
            executeSummaryQuery(31039, variableProps, "INV_TECH_HW_DELETE_SUMMARY");
            executeSummaryQuery(31040, variableProps, "INV_TECH_HW_INSERT_SUMMARY");
            executeSummaryQuery(31041, variableProps, "INV_TECH_HW_UPDATE_SUMMARY");
            return;
        } catch (final Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while generating hardware and software summary..", e);
            throw e;
        }
    }

    private void generateDomainHwSwCounts(final Long technicianID, final Long customerID) throws Exception {
        final String sourceMethod = "generateHwSwCounts";
        try {
            // Each entry must carry RESOURCE_ID and DOMAIN_NETBIOS_NAME; a missing name throws on
            // toString and aborts the whole run.
            final List managedDomains = DCCoreUserHandler.getUserMappingDomainName(technicianID);
            // The domain queries run once for every domain mapped to the technician; with no
            // domains, none of them run.
            for (int i = 0; i < managedDomains.size(); i++) {
                final Properties domainProps = (Properties) managedDomains.get(i);
                final Long domainID = (Long) domainProps.get("RESOURCE_ID");
                final String domainName = domainProps.get("DOMAIN_NETBIOS_NAME").toString();
                Properties variableProps = new Properties();
                variableProps.setProperty("%TECHNICIAN_ID%", technicianID.toString());
                variableProps.setProperty("%CUSTOMER_ID%", customerID.toString());
                variableProps.setProperty("%DOMAIN_ID%", domainID.toString());
                variableProps.setProperty("%DOMAIN_NAME%", domainName);
                /**
                 * Domain software summary: delete, insert, update
                 */
                executeSummaryQuery(31033, variableProps, "INV_TECH_SW_DOMAIN_DELETE_SUMMARY");
                executeSummaryQuery(31034, variableProps, "INV_TECH_SW_DOMAIN_INSERT_SUMMARY");
                executeSummaryQuery(31035, variableProps, "INV_TECH_SW_DOMAIN_UPDATE_SUMMARY");
                /**
                 * Domain hardware summary: delete, insert, update
                 */
                executeSummaryQuery(31042, variableProps, "INV_TECH_HW_DOMAIN_DELETE_SUMMARY");
                executeSummaryQuery(31043, variableProps, "INV_TECH_HW_DOMAIN_INSERT_SUMMARY");
                executeSummaryQuery(31044, variableProps, "INV_TECH_HW_DOMAIN_UPDATE_SUMMARY");
            }
            return;
        } catch (final Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while generating hardware and software summary..", e); 
            throw e;
        }
    }

    private void generateBranchHwSwCounts(final Long technicianID, final Long customerID) throws Exception {
        final String sourceMethod = "generateHwSwCounts";
        try {
            final List branchNameList = DCCoreUserHandler.getUserMappingRO(technicianID);
            // A null branch list is treated like no branches. Each entry must hold REMOTE_OFF_ID,
            // or toString throws.
            if (branchNameList != null) {
                for (int i = 0; i < branchNameList.size(); i++) {
                    final Hashtable hashtable = (Hashtable) branchNameList.get(i);
                    Properties variableProps = new Properties();
                    variableProps.setProperty("%TECHNICIAN_ID%", technicianID.toString());
                    variableProps.setProperty("%CUSTOMER_ID%", customerID.toString());
                    variableProps.setProperty("%BRANCH_OFFICE_ID%", hashtable.get("REMOTE_OFF_ID").toString());
                    /**
                     * Branch software summary: delete, insert, update
                     */
                    executeSummaryQuery(31036, variableProps, "INV_TECH_SW_BRANCH_DELETE_SUMMARY");
                    executeSummaryQuery(31037, variableProps, "INV_TECH_SW_BRANCH_INSERT_SUMMARY");
                    executeSummaryQuery(31038, variableProps, "INV_TECH_SW_BRANCH_UPDATE_SUMMARY");
                    /**
                     * Branch hardware summary: delete, insert, update
                     */
                    executeSummaryQuery(31045, variableProps, "INV_TECH_HW_BRANCH_DELETE_SUMMARY");
                    executeSummaryQuery(31046, variableProps, "INV_TECH_HW_BRANCH_INSERT_SUMMARY");
                    executeSummaryQuery(31047, variableProps, "INV_TECH_HW_BRANCH_UPDATE_SUMMARY");
                }
            }
            return;
        } catch (final Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod,"Exception occurred while generating hardware and software summary..",e);
            throw e;
        }
    }

    private void generateCompleteSummaryCounts(final Long technicianID,final Long customerID) throws Exception{
            final String sourceMethod = "generateCompleteSummaryCounts";
        try {
            Criteria criteria = new Criteria(Column.getColumn("InvTechCompleteSummary", "TECH_ID"), new Long(technicianID.longValue()), QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("InvTechCompleteSummary", "CUSTOMER_ID"), new Long(customerID.longValue()), QueryConstants.EQUAL));
            DataObject dataObject = SyMUtil.getPersistence().get("InvTechCompleteSummary", criteria);
            // The existing rows are reset before counting, so the counts below are recomputed from
            // zero and not added to old totals.
            dataObject = resetSummaryCount(dataObject,"InvTechCompleteSummary","CUSTOMER_ID", customerID, technicianID);
            dataObject = generateAuditCountsForTechnician(dataObject,technicianID,customerID);
            dataObject = generateSWCountForTechnicianFromSummary(dataObject,technicianID,customerID);
            dataObject = generateSWComplianceCountForTechnician(dataObject,technicianID,customerID);
            SyMUtil.getPersistence().update(dataObject);
            Hashtable primaryTableHash = new Hashtable();
            primaryTableHash.put("CUSTOMER_ID", customerID);
            primaryTableHash.put("TECH_ID", technicianID);
            criteria = new Criteria(Column.getColumn("InvTechCompleteOSSummary", "TECH_ID"), new Long(technicianID.longValue()), QueryConstants.EQUAL);
            // OS summary rows are deleted by technician alone, for all customers, and then rebuilt
            // only for this customer.
            DataAccess.delete("InvTechCompleteOSSummary", criteria);
            SyMLogger.info(logger, sourceClass, sourceMethod,"Deleted complete OS Summary tale..");
            generateOSSummary(null,null,customerID,technicianID,"InvTechCompleteOSSummary",primaryTableHash);
            SyMLogger.info(logger, sourceClass, sourceMethod,"Complete Summary updated successfully..");
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod,"Exception occurred while generating complete summary..",e);
            throw e;
        }
    }
    
    /**
     * Multi-customer variant: rows for all the listed customers are deleted and freshly
     * initialized, then filled customer by customer.
     */
    private void generateCompleteSummaryCounts(final Long technicianID,final List<Long> customerIDS) throws Exception{
            final String sourceMethod = "generateCompleteSummaryCounts";
        try {
            Criteria criteria = new Criteria(Column.getColumn("InvTechCompleteSummary", "TECH_ID"), new Long(technicianID.longValue()), QueryConstants.EQUAL);
            // An empty customer list gives an empty IN criteria; what the query layer does with
            // that is left to it.
            criteria = criteria.and(new Criteria(Column.getColumn("InvTechCompleteSummary", "CUSTOMER_ID"), customerIDS.toArray(), QueryConstants.IN));
            DataAccess.delete("InvTechCompleteSummary", criteria);
            criteria = new Criteria(Column.getColumn("InvTechCompleteOSSummary", "TECH_ID"), new Long(technicianID.longValue()), QueryConstants.EQUAL);
            DataAccess.delete("InvTechCompleteOSSummary", criteria);
            SyMLogger.info(logger, sourceClass, sourceMethod,"Deleted InvTechCompleteOSSummary table rows for the technician : "+technicianID);

            DataObject dataObject = DataAccess.constructDataObject();
            dataObject = initializeInvTechCompleteSummaryRows(dataObject,"InvTechCompleteSummary",customerIDS,technicianID);
            
            for(Long customerID : customerIDS){
                dataObject = generateAuditCountsForTechnician(dataObject,technicianID,customerID);
                dataObject = generateSWCountForTechnicianFromSummary(dataObject,technicianID,customerID);
                dataObject = generateSWComplianceCountForTechnician(dataObject,technicianID,customerID);
                // The shared object is written after each customer, so by the last pass it holds
                // the rows of every customer and all are written again.
                SyMUtil.getPersistence().update(dataObject);
                Hashtable primaryTableHash = new Hashtable();
                primaryTableHash.put("CUSTOMER_ID", customerID);
                primaryTableHash.put("TECH_ID", technicianID);
                generateOSSummary(null,null,customerID,technicianID,"InvTechCompleteOSSummary",primaryTableHash);
                SyMLogger.info(logger, sourceClass, sourceMethod,"Complete Summary updated successfully for the technician: "+technicianID);
            }
            
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod,"Exception occurred while generating complete summary..",e);
            throw e;
        }
    }
    
}
