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
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.sql.SQLProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvSummaryGenerator {

    private static Logger logger = Logger.getLogger("InvSummaryGenerationLog");
    private static String sourceClass = "InvSummaryGenerator";

    public void generateSWCounts(Long customerID){
        final String sourceMethod = "generateSWCounts";
        SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating Software Counts for complete network");
        try {
            final RelationalAPI relapi = RelationalAPI.getInstance();

            final Properties variableProps = new Properties();
            variableProps.setProperty("%CUSTOMER_ID%", customerID.toString());
            // The three SQL statements run in order: delete the old rows, insert new summary rows,
            // then update their counts. Inserting before the delete would leave stale rows, and
            // updating before the insert would touch no rows.
            String stringSQL = SQLProvider.getInstance().getSQLString(31012, variableProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete old software summary entries by executing query : "+stringSQL);
            // These statements run outside the user transaction opened below. The summary rebuild
            // stays committed even if the later flag update is rolled back.
            relapi.execute(stringSQL);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Old software summary entries has been deleted");

            stringSQL = SQLProvider.getInstance().getSQLString(31013, variableProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate new entries in InvSWSummary by executing the query : "+stringSQL);
            relapi.execute(stringSQL);

            stringSQL = SQLProvider.getInstance().getSQLString(31014, variableProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate updated software counts in InvSWSummary by executing the query : "+stringSQL);
            relapi.execute(stringSQL);
            SyMLogger.info(logger, sourceClass, sourceMethod, "New counts has been updated to InvSWSummary successfully");
            try{
                // The IS_IN_USE reset and the per-batch updates run in one user transaction. If
                // any batch fails, everything is rolled back, so a later batch can never leave
                // flags half-updated.
                SyMUtil.getUserTransaction().begin();
                String resetFlagQuery = InvDBUtil.getInstance().getInvSWSetIsInUseFlagSQL(Boolean.TRUE);
                SyMLogger.info(logger, sourceClass, sourceMethod, "Going to set IS_IN_USE flag of InvSW to true : "+resetFlagQuery);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to set IS_IN_USE flag of InvSW to true by executing the query : "+resetFlagQuery);
                // Every InvSW row is first marked as in use. Only the IDs returned by
                // getUnusedSoftwareList are then set back to false, so the true-reset has to come
                // first.
                relapi.execute(resetFlagQuery);
                
                String setFlagQuery = InvDBUtil.getInstance().getInvSWSetIsInUseFlagSQL(Boolean.FALSE);     
                List unusedSWs = getUnusedSoftwareList();
                SyMLogger.info(logger, sourceClass, sourceMethod, "Going to set IS_IN_USE flag of InvSW to true : "+unusedSWs.size());
                if(!unusedSWs.isEmpty()){
                    // A list of fewer than 500 goes into a single IN clause. Exactly 500 takes the
                    // batching branch, where the loop body is skipped and only the tail statement
                    // runs.
                    if(unusedSWs.size() < 500){
                        String swCriteria = getUnusedSWCri(unusedSWs);
                        if(swCriteria != null && !swCriteria.trim().isEmpty()){
                            // The IN list text comes from getUnusedSWCri. A null or blank result
                            // skips the update so that an empty "in ()" clause is never executed.
                            String newsetFlagQuery = setFlagQuery + " where InvSW.SOFTWARE_ID in ("+swCriteria+");";
                            SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to set IS_IN_USE flag of InvSW to false by executing the query : "+newsetFlagQuery);
                            relapi.execute(newsetFlagQuery);
                        }
                    } else {
                        // Update in batches of 500 software IDs
                        while(unusedSWs.size() > 500){
                            // Each pass takes the first 500 IDs off the front and narrows
                            // unusedSWs to the remainder, so the loop ends once 500 or fewer
                            // remain. For 1,234 unused IDs it runs twice (500, then 500), leaving
                            // 234 for the final statement below.
                            List subList = unusedSWs.subList(0, 500);
                            unusedSWs = unusedSWs.subList(500, unusedSWs.size());
                            String swCriteria = getUnusedSWCri(subList);
                            if(swCriteria != null && !swCriteria.trim().isEmpty()) {
                                String newsetFlagQuery = setFlagQuery + " where InvSW.SOFTWARE_ID in ("+swCriteria+");";
                                SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to set IS_IN_USE flag of InvSW to false by executing the query : "+newsetFlagQuery);
                                relapi.execute(newsetFlagQuery);
                            }
                        }
                        // After the loop, the remaining 1 to 500 IDs still need their own
                        // statement. With exactly 500 left (for example 1,000 at the start) the
                        // loop has stopped and this call covers the last full batch.
                        String swCriteria = getUnusedSWCri(unusedSWs);
                        if(swCriteria != null && !swCriteria.trim().isEmpty()) {
                            String newsetFlagQuery = setFlagQuery + " where InvSW.SOFTWARE_ID in ("+swCriteria+");";
                            SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to set IS_IN_USE flag of InvSW to false by executing the query : "+newsetFlagQuery);
                            relapi.execute(newsetFlagQuery);
                        }
                    }
                } else {
                    SyMLogger.info(logger, sourceClass, sourceMethod, "No software to set IS_IN_USE as false...");
                }
                SyMUtil.getUserTransaction().commit();
            } catch (Exception ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred.",ex);
                try{
                    SyMUtil.getUserTransaction().rollback();
                }catch(Exception ex1){
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Exception during DB rollback.",ex1);
                }
                // The exception is rethrown after rollback so that the outer catch logs the whole
                // run as failed and the success message for the flag update is skipped.
                throw ex;
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "IS_IN_USE flag of InvSW has been set successfully");
        } catch(Exception ex){
            SyMLogger.error(logger, sourceClass, sourceMethod, "Error while generating software summary for complete network",ex); 
        } 
        SyMLogger.info(logger, sourceClass, sourceMethod, "Finished Generating Software Counts for complete network");
    }

    /**
     * Regenerates the software summary counts of the given domain.
     * @param domainName the NetBIOS name of the domain.
     * @param customerId the ID of the customer.
     * @param domainID the resource ID of the domain.
     */
    public void generateSWCounts(String domainName, Long customerId, Long domainID){
        final String sourceMethod = "generateSWCounts";
        SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating Software Counts for domain : "+domainName);
        try {
            final RelationalAPI relapi = RelationalAPI.getInstance();
            //Delete the old entries.
            final Properties variableProps = new Properties();
            // The domain name is upper-cased before it is substituted into the SQL templates.
            // Lookups by name therefore match regardless of the case passed in.
            variableProps.setProperty("%DOMAIN_NAME%", domainName.toUpperCase());
            variableProps.setProperty("%DOMAIN_ID%", domainID.toString());
            variableProps.setProperty("%CUSTOMER_ID%", customerId.toString());
            // This follows the same delete, insert, update order as the network-wide version, but
            // scoped by domain. No IS_IN_USE flag handling is done here.
            String stringSQL = SQLProvider.getInstance().getSQLString(31015, variableProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete old software summary entries by executing query : "+stringSQL);
            relapi.execute(stringSQL);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Old software summary entries has been deleted");

            stringSQL = SQLProvider.getInstance().getSQLString(31016, variableProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate new entries in InvSWDomainSummary by executing the query : "+stringSQL);
            relapi.execute(stringSQL);

            stringSQL = SQLProvider.getInstance().getSQLString(31017, variableProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate updated software counts in InvSWDomainSummary by executing the query : "+stringSQL);
            relapi.execute(stringSQL);

            SyMLogger.info(logger, sourceClass, sourceMethod, "New counts has been updated to InvSWDomainSummary successfully");
        }catch(Exception ex){
            SyMLogger.error(logger, sourceClass, sourceMethod, "Error while generating software summary for domain "+domainName,ex);
        } 
        SyMLogger.info(logger, sourceClass, sourceMethod, "Finished Generating Software Counts for domain : "+domainName);
    }

    /**
     * Regenerates the software summary counts of the given branch office.
     * @param customerID the ID of the customer.
     * @param branchOfficeID the ID of the branch office.
     */
    public void generateSWCounts(Long customerID, Long branchOfficeID){
        final String sourceMethod = "generateSWCounts";
        SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating Software Counts for branch office with ID : "+branchOfficeID);
        try {
            final RelationalAPI relapi = RelationalAPI.getInstance();
            //Delete the old entries.
            final Properties variableProps = new Properties();
            variableProps.setProperty("%BRANCH_OFFICE_ID%", branchOfficeID.toString());
            variableProps.setProperty("%CUSTOMER_ID%", customerID.toString());
            String stringSQL = SQLProvider.getInstance().getSQLString(31018, variableProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete old software summary entries by executing query : "+stringSQL);
            relapi.execute(stringSQL);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Old software summary entries has been deleted");

            stringSQL = SQLProvider.getInstance().getSQLString(31019, variableProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate new entries in InvSWBranchSummary by executing the query : "+stringSQL);
            relapi.execute(stringSQL);

            stringSQL = SQLProvider.getInstance().getSQLString(31020, variableProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate updated software counts in InvSWBranchSummary by executing the query : "+stringSQL);
            relapi.execute(stringSQL);

            SyMLogger.info(logger, sourceClass, sourceMethod, "New counts has been updated to InvSWBranchSummary successfully");

        } catch(Exception ex){
            SyMLogger.error(logger, sourceClass, sourceMethod, "Error while generating Software summary for branch "+branchOfficeID,ex); 
        } 
        SyMLogger.info(logger, sourceClass, sourceMethod, "Finished Generating Software Counts for branch office with ID : "+branchOfficeID);
    }

    /**
     * For the given customer, this method will generate the domain-wise software summary counts for all managed domains.
     * @param customerID the ID of the customer.
     */
    public void generateDomainWiseSWCounts(Long customerID) {
        final String sourceMethod = "generateDomainWiseSWCounts";
        SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating domain-wise Software counts for all managed domains");
        final List managedDomains = InvDBUtil.getRealManagedDomainsForCustomer(customerID);
        if(managedDomains != null && !managedDomains.isEmpty()){
            for (int i=0;i<managedDomains.size();i++) {
                final Properties domainProps = (Properties) managedDomains.get(i);
                // Each domain entry is expected to hold DOMAIN_NETBIOS_NAME, CUSTOMER_ID and
                // RESOURCE_ID. A missing key throws here, and because this loop has no catch, it
                // ends the whole run.
                generateSWCounts(domainProps.get("DOMAIN_NETBIOS_NAME").toString(),
                        (Long) domainProps.get("CUSTOMER_ID"),
                        (Long) domainProps.get("RESOURCE_ID")
                );
            }
        }else {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Managed Domains List is null.  Cant Create Domain-Wise software summary.");
            // This returns early, so the "Finished" message is logged only when at least one
            // domain was processed.
            return;
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "Finished Generating domain-wise Software Counts for all managed domains");
    }

    /**
     * For the given customer, this method will generate the branch-wise software summary counts for all managed branch offices.
     * @param customerID the ID of the customer.
     */
    public void generateBranchWiseSWCounts(Long customerID){
        final String sourceMethod = "generateBranchWiseSWCounts";
        SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating branch-wise Software counts for all branch offices");
        try {
            Map branchOfficeMap= InvDBUtil.getBranchesForCustomer(customerID);
            // The map keys are used only to reach each branch list. The customer ID passed on is
            // read from each branch entry, not from the key.
            Set set = branchOfficeMap.keySet();

            Iterator iterator = set.iterator();
            while(iterator.hasNext()){
                String customerName = iterator.next().toString();
                ArrayList branchOfficeLists =(ArrayList)branchOfficeMap.get(customerName);

                for(int i=0;i<branchOfficeLists.size();i++){
                    // Unboxing fails if the "id" or "customerID" entry is missing. The outer catch
                    // then stops processing every branch that has not been handled yet.
                    long branchOfficeID = (Long)((HashMap)branchOfficeLists.get(i)).get("id");
                    long customerIDFromMap = (Long)((HashMap)branchOfficeLists.get(i)).get("customerID");

                    generateSWCounts(customerIDFromMap,branchOfficeID);
                }
            }

        }catch (Exception ex){
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while generating branch-wise software summary",ex);

        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating branch-wise Software for all branch offices");
    }

    /*This method will trigger the Hardware summary for Complete network,Domain and Branch summaries*/
    public void generateCompleteHWCounts(Long customerID){
        generateHWCounts(customerID);
        generateDomainWiseHWCounts(customerID);
        generateBranchWiseHWCounts(customerID);
    }

    /*This method will trigger the Software summary for Complete network,Domain and Branch summaries*/

    public void generateCompleteSWCounts(Long customerID) {
        generateSWCounts(customerID);
        generateDomainWiseSWCounts(customerID);
        generateBranchWiseSWCounts(customerID);
    }

    /*
    This method will generate the customer inventory summary and the OS summary for the given customer
     */
    public void generateCompleteSummary(Long customerID) {
        final String sourceMethod = "generateCompleteSummary";
        SyMLogger.info(logger, sourceClass, sourceMethod, "Started generating inventory complete summary");
        CustomerInvSummaryGenerator.getInstance().generateCustomerInventorySummary(customerID);
        CustomerInvSummaryGenerator.getInstance().generateOSSummaryForCustomer(customerID);
        SyMLogger.info(logger, sourceClass, sourceMethod, "Finished generating inventory complete summary");
    }

    public void generateSummaryForHomePage(Long customerID, Long technicianID, boolean isAdmin, boolean isMSP){
        final String sourceMethod= "generateSummaryForHomePage";
        try{
            if(isMSP){
                generateRecentSWSummary(customerID);
                generateCompleteSummary(customerID);
                // The complete summary is generated before the check. The check then rebuilds all
                // hardware and software counts only when no InvSWSummary row exists for this
                // customer.
                checkAndGenerateSummaryHWSWSummary(customerID);
                // MSP mode records "up to date" per customer. The admin branch uses the global
                // parameter, and technicians use a per-technician parameter.
                InvDBUtil.getInstance().updateInvCustTechnicianParameter(customerID, "COMPLETE_SUMMARY_UPTODATE", "true");
            }
            else if(isAdmin){
                generateRecentSWSummary(customerID);
                generateCompleteSummary(customerID);
                checkAndGenerateSummaryHWSWSummary(customerID);
                InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_UPTODATE", "true");
            }else{
                // Technicians get technician-scoped counts. The customer-wide complete summary is
                // not regenerated for them.
                generateCompleteSummaryCounts(technicianID, customerID);
                generateRecentSWSummary(customerID, technicianID);
                checkAndGenerateSummaryHWSWSummary(customerID, technicianID);
                InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID, "COMPLETE_SUMMARY_UPTODATE", "true");
            }
        }catch (Exception e){
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while generating home page inventory summary",e);
        }
    }

    private void checkAndGenerateSummaryHWSWSummary(Long customerID) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSWSummary"));
        selectQuery.addJoin(new Join("InvSWSummary", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, 2));
        selectQuery.setCriteria(new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), customerID, 0));
        // Range(0, 1) with a sort limits the query to one row, because only whether any summary
        // row exists is needed here.
        selectQuery.setRange(new Range(0, 1));
        selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID"));
        SortColumn sortColumn = new SortColumn("InvSW", "SOFTWARE_ID", true);
        selectQuery.addSortColumn(sortColumn);
        DataObject dataObject = DataAccess.get(selectQuery);
        // If at least one summary row exists, the counts are treated as present and nothing is
        // regenerated.
        if(dataObject != null && !dataObject.isEmpty()){
            return;
        }else{
            generateCompleteHWCounts(customerID);
            generateCompleteSWCounts(customerID);
        }
    }

    private void checkAndGenerateSummaryHWSWSummary(Long customerID, Long technicianID) throws Exception {
        // The customer-wide check runs first, so the customer summary can be built before the
        // technician-specific check.
        this.checkAndGenerateSummaryHWSWSummary(customerID);
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSWSummary"));
        selectQuery.addJoin(new Join("InvSWSummary","InvSW",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"},2));
        selectQuery.addJoin(new Join("InvSWSummary","InvTechSWSummary",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"},2));
        // This finds a summary row that belongs both to this customer's software and to this
        // technician. Only if none exists are the technician's hardware and software counts
        // regenerated.
        selectQuery.setCriteria(new Criteria(Column.getColumn("InvSW","CUSTOMER_ID"),customerID,0).and(new Criteria(Column.getColumn("InvTechSWSummary","TECH_ID"),technicianID,0)));
        selectQuery.setRange(new Range(0,1));
        selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_ID"));
        SortColumn sortColumn = new SortColumn("InvSW", "SOFTWARE_ID" ,true);
        selectQuery.addSortColumn(sortColumn);
        DataObject dataObject =DataAccess.get(selectQuery);
        if(dataObject != null && !dataObject.isEmpty()){
            return;
        }else{
            this.generateHwSwCounts(technicianID,customerID);
            this. generateDomainHwSwCounts(technicianID,customerID);
            this.generateBranchHwSwCounts(technicianID,customerID);
        }
    }


    /**
     * This method is used for chaining the incoming schedule to generate the home page inventory summary data
     */
    public void generateScheduleSummaryForHomePage(){
        final String sourceMethod= "generateScheduleSummaryForHomePage";
        Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        try{
            if(!isMSP){
                Long customerID= CustomerInfoUtil.getInstance().getDefaultCustomer();
                List<Long> invUsers = DCCoreUserHandler.getLoginIDsForAAARoleName("Inventory_Read");
                ArrayList adminList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
                // Users who also hold the All_Managed_Computer role are removed, so they are not
                // processed as restricted technicians. One admin ID covers them below.
                invUsers.removeAll(adminList);
                for(Long techID :invUsers){
                    generateSummaryForHomePage(customerID, techID, false, isMSP);
                }
                // The admin summary is built with the first login ID holding All_Managed_Computer.
                // An empty list throws here, which is caught and logged after the technician
                // summaries are done.
                generateSummaryForHomePage(customerID, (Long) adminList.get(0), true, isMSP);
            }else{
                // Generate only for customers whose summary is not up to date
                Long[] customerIDList =CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
                // In MSP mode only customers whose COMPLETE_SUMMARY_UPTODATE parameter is "false"
                // are regenerated.
                ArrayList<Long> customerList = getCustomerIDsSummaryToBeGenerated(customerIDList);
                for (Long cusID : customerList){
                    // With isAdmin false and isMSP true, generateSummaryForHomePage takes the MSP
                    // branch. The technician ID of 1 is passed but not read on that path.
                    generateSummaryForHomePage(cusID, new Long(1), false, isMSP);
                }
            }
        }catch(Exception e){
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while generating home page inventory summary",e);
        }
    }

    private ArrayList<Long> getCustomerIDsSummaryToBeGenerated(Long[] customerIDList) throws DataAccessException {
        ArrayList<Long> customersList = new ArrayList<Long>();
        // This matches any customer in customerIDList whose parameter is exactly the string
        // "false". A customer with no parameter row at all is not selected.
        Criteria criteria = new Criteria(Column.getColumn("InvCustTechParams", "CUSTOMER_ID"), customerIDList, 8);
        criteria = criteria.and(new Criteria(Column.getColumn("InvCustTechParams", "PARAM_NAME"), "COMPLETE_SUMMARY_UPTODATE", 0));
        criteria = criteria.and(new Criteria(Column.getColumn("InvCustTechParams", "PARAM_VALUE"), "false", 0));
        DataObject dataObject = DataAccess.get("InvCustTechParams", criteria);
        if(dataObject != null && !dataObject.isEmpty()){
            Iterator iterator = dataObject.getRows("InvCustTechParams");
            while(iterator.hasNext()){
                Row row = (Row)iterator.next();
                Long customerID = Long.parseLong(row.get("CUSTOMER_ID").toString());
                // A customer can have several matching rows, one per technician parameter, so IDs
                // are de-duplicated to generate each customer only once.
                if(!customersList.contains(customerID)){
                    customersList.add(customerID);
                }
            }
        }
        return customersList;
    }

    /**
     * This method will generate the domain wise Audit and domain wise OS summary for all managed domains of the given customer.
     */
    public void generateDomainWiseSummary(Long customerID){
        final String sourceMethod = "generateDomainWiseSummary";
        SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating domain-wise inventory summary for all managed domains");
        try{
            List managedDomains = InvDBUtil.getRealManagedDomainsForCustomer(customerID);
            if (managedDomains == null || managedDomains.isEmpty()) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Managed Domains List is null.  Cant Create Domain-Wise software summary.");
                return;
            }
            for (int i = 0; i < managedDomains.size(); i++) {
                Properties domainProps = (Properties) managedDomains.get(i);
                Long domainID = (Long)domainProps.get("RESOURCE_ID");
                Long customerIdFromRes = (Long)domainProps.get("CUSTOMER_ID");
                Hashtable summaryInfoHash = new Hashtable(); //For the audit info
                summaryInfoHash.put("RESOURCE_ID",domainID); 
                String domainName = domainProps.get("DOMAIN_NETBIOS_NAME").toString();

                //Remove the OLD OS summary for this domain from the table InvDomainOSSummary
                DataAccess.delete("InvDomainOSSummary", new Criteria(Column.getColumn("InvDomainOSSummary", "RESOURCE_ID"), domainID, 0));

                //Generate audit and software summary
                summaryInfoHash = generateAuditSummary(summaryInfoHash, domainName, null,customerIdFromRes);
                summaryInfoHash = generateSWSummary(summaryInfoHash, domainName, null,customerIdFromRes);

                SyMLogger.debug(logger, sourceClass, sourceMethod, "summaryInfoHash for domain "+domainName+" : "+summaryInfoHash);

                SyMLogger.info(logger, sourceClass, sourceMethod, "going to add/update inventory summary for domain "+domainName);
                populateDomainSummaryTable(summaryInfoHash,domainName);


                Hashtable primaryHash=new Hashtable();
                primaryHash.put("RESOURCE_ID",domainID);
                generateOSSummary(domainName,null,customerIdFromRes,null,"InvDomainOSSummary",primaryHash);

                SyMLogger.info(logger, sourceClass, sourceMethod, "successfully added/updated inventory summary for domain "+domainName);
            }
        }catch(DataAccessException e){
            // Every exception type is logged the same way. The first failure stops the loop, so
            // later domains keep their previous summaries.
            Logger.getLogger(InvSummaryGenerator.class.getName()).log(Level.SEVERE, null, e);
        } catch (SyMException ex) {
            Logger.getLogger(InvSummaryGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex){
            Logger.getLogger(InvSummaryGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "Finished Generating domain-wise inventory summary for all managed domains");
    }
}
