package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SyMUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class InvSummaryGenerator
{
    private static Logger logger = Logger.getLogger("InvSummaryGenerationLog");
    private static String sourceClass = "InvSummaryGenerator";
  
    /**
     * Fills TOTAL_SW, COMMERCIAL_SW, NON_COMMERCIAL_SW and PROHIBITED_SW into the given hash. The
     * technician filter is never applied here.
     */
    private Hashtable generateSWSummary(Hashtable summaryInfoHash, String domainName, Long branchOfficeID, Long customerID) 
    {
        String sourceMethod = "generateSWSummary";
        try {
            /* SoftWare Summary */
            int totalSoftware       = getSWCountbyType(domainName, branchOfficeID, null, customerID, null);
            int commercialSW        = getSWCountbyType(domainName, branchOfficeID, new Integer(1), customerID, null);
            int nonCommSW           = getSWCountbyType(domainName, branchOfficeID, new Integer(2), customerID, null);
            int prohibSW            = getSWCountByAccessType(domainName, branchOfficeID, new Integer(2), customerID, null);
            /*Adding to summary hash */
            summaryInfoHash.put("TOTAL_SW", new Integer(totalSoftware));
            summaryInfoHash.put("COMMERCIAL_SW", new Integer(commercialSW));
            summaryInfoHash.put("NON_COMMERCIAL_SW", new Integer(nonCommSW));
            summaryInfoHash.put("PROHIBITED_SW", new Integer(prohibSW));
        }
        catch (Exception e)
        {
            SyMLogger.error(logger,sourceClass,sourceMethod,"Exception occured : ", e);
        }
       return summaryInfoHash;
    }
    
    /**
     * Counts distinct managed software on managed computers whose InvSW prohibited flag equals
     * accessType. Each argument left null drops its filter. Query and SQL errors are logged and
     * rethrown.
     */
    private int getSWCountByAccessType(String domainName, Long branchOfficeID, Integer accessType, Long customerID, Long technicianID) throws Exception
    {
    	boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        String sourceMethod             = "getSWCountByAccessType";
        Connection conn                 = null;
        DataSet ds                      = null;
        SyMLogger.debug(logger,sourceClass,sourceMethod,"method getSWCountByAccessType started");
        int count                       = 0;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            query.addJoin(new Join("ManagedComputer","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},2));
            query.addJoin(new Join("Resource","InvSWInstalled",new String[]{"RESOURCE_ID"},new String[]{"COMPUTER_ID"},2));
            query.addJoin(new Join("InvSWInstalled","InvSW",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"},2));
            query.addJoin(new Join("InvSW","InvManagedSW",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"},2));

            // Every filter below is ANDed onto the scope criteria, so the counts never widen past
            // the current scope.
            Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
            if(domainName != null){
                Criteria domainCrit = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),domainName,0,false);
                criteria = criteria.and(domainCrit);
            }
            // The branch join is added only when a branch is given, so that rows without a branch
            // membership are not affected in the default query.
            if(branchOfficeID != null){
             query.addJoin(new Join("Resource","BranchMemberResourceRel",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},1));
             Criteria branchCrit = new Criteria(Column.getColumn("BranchMemberResourceRel","BRANCH_OFFICE_ID"),branchOfficeID,0);
             criteria = criteria.and(branchCrit);  
            }
            // With a technician, MSP setups reach the login through the customer mapping, while
            // other setups reach it through the per-resource user mapping. Either way only
            // resources tied to that login are counted.
            if(technicianID != null){
              if(isMSP){
            	 query.addJoin(new Join("Resource","LoginUserCustomerMapping",new String[]{"CUSTOMER_ID"},new String[]{"CUSTOMER_ID"},2));
                 query.addJoin(new Join("LoginUserCustomerMapping","AaaLogin",new String[]{"DC_USER_ID"},new String[]{"USER_ID"},2));
                 criteria    = criteria.and(new Criteria(Column.getColumn("AaaLogin","LOGIN_ID"),technicianID,0));
             }else{
            	 query.addJoin(new Join("Resource","UserResourceMapping",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},2));
                 criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"),technicianID,0));
             }      
          }
            
            // A null accessType counts all managed software regardless of the prohibited flag.
            if(accessType !=null) {
                Criteria swTypeCrit = new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"),accessType, 0);
                criteria = criteria.and(swTypeCrit);
            }
            if(customerID !=null){
    		    Criteria customerCrit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerID, 0);
    		    criteria = criteria.and(customerCrit);
    	    }
            query.setCriteria(criteria);
            // Counting distinct MANAGED_SW_ID means a title installed on many computers is counted
            // once, not once per installation row produced by the joins.
            Column selectCol =  new Column("InvManagedSW","MANAGED_SW_ID").distinct().count();
            query.addSelectColumn(selectCol);
            
            SyMLogger.debug(logger,sourceClass,sourceMethod,"Query to get audit summary count : "+query);
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);
            // An empty result set leaves count at 0. The cast assumes the driver returns the count
            // as an Integer.
            if(ds.next()) {
                count = ((Integer)ds.getValue(1)).intValue();
            }
          
            SyMLogger.debug(logger,sourceClass,sourceMethod,"count obtained after query : "+count);
            
        }
        catch (QueryConstructionException ex) {
            SyMLogger.error(logger,sourceClass,sourceMethod,"Error occurred while getting software count by type",ex);
            throw ex;
            
        }
        catch (SQLException ex) {
            SyMLogger.error(logger,sourceClass,sourceMethod,"Error occurred while getting software count by type",ex);
            throw ex;
        }
        finally {
            // The connection is closed before the data set. If either close throws, that exception
            // leaves the method and takes the place of any exception already on its way out of the
            // try block.
            try {
                if(conn != null) {
                    conn.close();
                }
                if(ds != null) {
                    ds.close();
                }
            }
            catch (Exception e) {
                SyMLogger.error(logger,sourceClass,sourceMethod,"Could not close the connection!!",e);
                throw e;
            }
        }
        
        
        SyMLogger.debug(logger,sourceClass,sourceMethod,"Software Count for"+" ACCESS_TYPE = "+accessType+" is : "+count);
        SyMLogger.debug(logger,sourceClass,sourceMethod,"method getSWCountbyType ended returning "+count);
        return count;
    }         

    /**
     * Counts distinct managed software whose InvSW SW_TYPE equals swType, with the same optional
     * domain, branch, technician and customer filters as the access-type count.
     */
    private int getSWCountbyType(String domainName, Long branchOfficeID, Integer swType, Long customerID, Long technicianID) throws Exception 
    {
    	boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        String sourceMethod             = "getSWCountbyType";
        Connection conn                 = null;
        DataSet ds                      = null;
        SyMLogger.debug(logger,sourceClass,sourceMethod,"method getSWCountbyType started");
        int count                       = 0;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            query.addJoin(new Join("ManagedComputer","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},2));
            query.addJoin(new Join("Resource","InvSWInstalled",new String[]{"RESOURCE_ID"},new String[]{"COMPUTER_ID"},2));
            query.addJoin(new Join("InvSWInstalled","InvSW",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"},2));
            query.addJoin(new Join("InvSW","InvManagedSW",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"},2));
            
           
            // Every optional filter is ANDed onto the scope criteria, so a null argument only
            // drops that one filter and never widens past scope.
            Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
            if(domainName != null){
                Criteria domainCrit = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),domainName,0,false);
                criteria = criteria.and(domainCrit);
            }
            if(branchOfficeID != null){
             query.addJoin(new Join("Resource","BranchMemberResourceRel",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},1));
             criteria = criteria.and(new Criteria(Column.getColumn("BranchMemberResourceRel","BRANCH_OFFICE_ID"),branchOfficeID,0));
            }
            // MSP setups match the technician through the customer and login tables. Other setups
            // use the per-resource user mapping.
            if(technicianID != null){
              if(isMSP){
            	 query.addJoin(new Join("Resource","LoginUserCustomerMapping",new String[]{"CUSTOMER_ID"},new String[]{"CUSTOMER_ID"},2));
                 query.addJoin(new Join("LoginUserCustomerMapping","AaaLogin",new String[]{"DC_USER_ID"},new String[]{"USER_ID"},2));
                 criteria    = criteria.and(new Criteria(Column.getColumn("AaaLogin","LOGIN_ID"),technicianID,0));
             }else{
            	 query.addJoin(new Join("Resource","UserResourceMapping",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},2));
                 criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"),technicianID,0));
             }     
          }	
            
            // A null swType gives the total across all types, which is how generateSWSummary gets
            // TOTAL_SW.
            if(swType !=null) {
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SW_TYPE"),swType, 0));
            }
            if(customerID !=null){
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerID, 0));
            }
           	query.setCriteria(criteria);
            // As in the access-type count, distinct MANAGED_SW_ID keeps one title installed on
            // many computers from being counted once per installation.
            Column selectCol =  new Column("InvManagedSW","MANAGED_SW_ID").distinct().count();
            query.addSelectColumn(selectCol);
            
            RelationalAPI relapi = RelationalAPI.getInstance();
            SyMLogger.debug(logger,sourceClass,sourceMethod,"Query to get audit summary count : "+relapi.getSelectSQL(query));
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);
            // No row leaves count at 0. The value must come back as an Integer for this cast to
            // hold.
            if(ds.next()) {
                count = ((Integer)ds.getValue(1)).intValue();
            }
          
            SyMLogger.debug(logger,sourceClass,sourceMethod,"count obtained after query : "+count);
            
        }
        catch (QueryConstructionException ex) {
            SyMLogger.error(logger,sourceClass,sourceMethod,"Error occurred while getting software count by type",ex);
            throw ex;
            
        }
        catch (SQLException ex) {
            SyMLogger.error(logger,sourceClass,sourceMethod,"Error occurred while getting software count by type",ex);
            throw ex;
        }
        finally {
            // The connection is closed before the data set. A close failure is rethrown and
            // replaces any exception already thrown from the try block.
            try {
                if(conn != null) {
                    conn.close();
                }
                if(ds != null) {
                    ds.close();
                }
            }
            catch (Exception e) {
                SyMLogger.error(logger,sourceClass,sourceMethod,"Could not close the connection!!",e);
                throw e;
            }
        }
        
        
        SyMLogger.info(logger,sourceClass,sourceMethod,"Software Count for"+" SW_TYPE = "+swType+" is : "+count);
        SyMLogger.debug(logger,sourceClass,sourceMethod,"method getSWCountbyType ended returning "+count);
        return count;
    }         

    /**
     * Each compliance status is counted separately from InvSWLicenseUsage. Status 2 is stored as
     * IN_COMPLIANCE, 1 as OVER_LICENSED and 0 as UNDER_LICENSED. These calls return 0 on failure
     * instead of throwing.
     */
    private Hashtable generateLicenseSummary (Hashtable completeSummaryHash) {
        /* Licence Summary */
        int inCompliance  = getSWCountByComplianceType(2); 
        int overLicensed  = getSWCountByComplianceType(1); 
        int underLicensed = getSWCountByComplianceType(0); 
        int expiredLicense= getExpiredLicensesCount(); 
        /*Adding to summary hash */
        completeSummaryHash.put("UNDER_LICENSED", new Integer(underLicensed));
        completeSummaryHash.put("OVER_LICENSED", new Integer(overLicensed));
        completeSummaryHash.put("IN_COMPLIANCE", new Integer(inCompliance));
        completeSummaryHash.put("LIC_EXPIRED", new Integer(expiredLicense));
        return completeSummaryHash;
    }
    
    private int getExpiredLicensesCount()   {
        String sourceMethod = "getExpiredLicensesCount";
        SyMLogger.debug(logger,sourceClass,sourceMethod,"method getExpiredLicensesCount started");  
        int count           = 0;
        try {
            long timeNow                 = System.currentTimeMillis();
            // licenses whose expiry date lies more than one day in the past (0 means no expiry date)
            timeNow                      = timeNow - 86400000L;
            // 86400000 is 24 * 60 * 60 * 1000 ms, one day. For example, a license that expired two
            // days ago lies before the shifted time and is counted. One that expired an hour ago
            // is not counted yet.
            Criteria criteria            = new Criteria(Column.getColumn("InvSWLicenseDetails", "EXPIRY_DATE"),new Long(timeNow),6);
            criteria                     = criteria.and(new Criteria(Column.getColumn("InvSWLicenseDetails", "EXPIRY_DATE"),new Long(0),5));
            DataObject dobj              = SyMUtil.getPersistence().get("InvSWLicenseDetails",criteria);
            SyMLogger.debug(logger,sourceClass,sourceMethod,"DataObject obtained for license expired count : "+dobj);
            // A result without the table means no matching licenses, so the count stays 0.
            if(dobj.containsTable("InvSWLicenseDetails")){
                count                    = dobj.size("InvSWLicenseDetails");
            }
        }
        catch (DataAccessException ex) {
            SyMLogger.error(logger,sourceClass,sourceMethod,"Error occurred while getting expired license count",ex);
        }
        
        SyMLogger.info(logger, sourceClass, sourceMethod, "Total no of expired licenses is : " + count);
        SyMLogger.debug(logger, sourceClass, sourceMethod, "method getExpiredLicensesCount ended returning " + count);
        return count;
    }
    
    private int getSWCountByComplianceType(int complianceType) {
        String sourceMethod = "getSWCountByComplianceType";
        SyMLogger.debug(logger,sourceClass,sourceMethod,"method getSWCountByComplianceType started");  
        int count           = 0;
        try {
            Criteria criteria            = new Criteria(Column.getColumn("InvSWLicenseUsage", "COMPLIANT_STATUS"),new Integer(complianceType),0);
            DataObject dobj              = SyMUtil.getPersistence().get("InvSWLicenseUsage",criteria);
            SyMLogger.debug(logger,sourceClass,sourceMethod,"DataObject obtained for license compliance summary for compliance status "+complianceType+" : "+dobj);
            // Without matching rows the table is absent and the count stays 0.
            if(dobj.containsTable("InvSWLicenseUsage")){
                count                    = dobj.size("InvSWLicenseUsage");
            }
        }
        catch (DataAccessException ex) {
            SyMLogger.error(logger,sourceClass,sourceMethod,"Error occured while getting sw compliance count",ex);
        }
        SyMLogger.info(logger,sourceClass,sourceMethod,"Total no of licenses for compliance type "+complianceType+" is : "+count);
        SyMLogger.debug(logger,sourceClass,sourceMethod,"method getSWCountByComplianceType ended returning "+count);
        return count;
    }
    
    /**
     * Replaces the recently installed software rows for one customer. The new list is fetched
     * before anything is deleted, so a failed fetch leaves the old rows in place.
     */
    public void generateRecentSWSummary(Long customerID){
        String sourceMethod="generateRecentSWSummary";
        SyMLogger.debug(logger,sourceClass,sourceMethod,"method generateRecentSWSummary started");
    	try {
            List recentSWSummaryHash = getRecentSoftwareDetails(customerID);
            SyMLogger.debug(logger,sourceClass,sourceMethod,"recentSWSummaryHash obtained "+recentSWSummaryHash);
            // With a null customerID the criteria stays null, and every row is written with a null
            // CUSTOMER_ID.
            Criteria criteria        = null;
            if(customerID != null) {
                criteria             = new Criteria(Column.getColumn("InvCustRecentlyInstalledSW","CUSTOMER_ID"),customerID,0);
            }
            // Delete first so the rows written below replace the old set rather than adding to it.
            // An empty list leaves nothing for this customer.
            DataAccess.delete("InvCustRecentlyInstalledSW", criteria);
            SyMLogger.debug(logger,sourceClass,sourceMethod,"Deleted all the rows from InvCustTechRecentlyInstalledSW for the customer id : "+customerID);
            DataObject dobj         = new WritableDataObject();
            Iterator iterator       = recentSWSummaryHash.iterator();

            while(iterator.hasNext()) {
                Hashtable recentSWHash = (Hashtable) iterator.next();
                Row row = new Row("InvCustRecentlyInstalledSW");
                row.set("CUSTOMER_ID",customerID);
                row.set("SOFTWARE_ID",recentSWHash.get("SOFTWARE_ID"));
                row.set("INSTALLED_TIME",recentSWHash.get("INSTALLED_TIME"));
                row.set("INSTALLED_COMPUTER",recentSWHash.get("INSTALLED_COMPUTER"));
                dobj.addRow(row);
            }
            // The delete and this update are separate calls, so a failure here is only logged and
            // the old rows are already gone.
            SyMUtil.getPersistence().update(dobj);
            SyMLogger.info(logger,sourceClass,sourceMethod,"successfully updated InvRecentlyInstalledSW with new software");
            SyMLogger.debug(logger,sourceClass,sourceMethod,"method generateRecentSWSummary ends");
        }
    	catch (DataAccessException ex) {
            SyMLogger.error(logger,sourceClass,sourceMethod,"Error occured while generating recent sw summary",ex);
        }
    }
    
    /**
     * The same replace step as above, but keyed by both customer and technician in
     * InvCustTechRecentlyInstalledSW.
     */
    public void generateRecentSWSummary(Long customerID, Long technicianID) {
        String sourceMethod="generateRecentSWSummary";
        SyMLogger.debug(logger,sourceClass,sourceMethod,"method generateRecentSWSummary started");
        try {
            List recentSWSummaryHash = getRecentSoftwareDetails(customerID, technicianID);
            SyMLogger.debug(logger,sourceClass,sourceMethod,"recentSWSummaryHash obtained "+recentSWSummaryHash);
            // Both ids go straight into equality criteria here, so unlike the single-argument
            // version there is no null branch.
            Criteria criteria        = new Criteria(Column.getColumn("InvCustTechRecentlyInstalledSW","CUSTOMER_ID"),customerID,0);          
            criteria                 = criteria.and(new Criteria(Column.getColumn("InvCustTechRecentlyInstalledSW","TECH_ID"),technicianID,0));
            DataAccess.delete("InvCustTechRecentlyInstalledSW", criteria);
            SyMLogger.debug(logger,sourceClass,sourceMethod,"Deleted all the rows from InvCustTechRecentlyInstalledSW for the customer id : "+customerID);
            DataObject dobj         = new WritableDataObject();
            Iterator iterator       = recentSWSummaryHash.iterator();
            
            while(iterator.hasNext()) {
                Hashtable recentSWHash = (Hashtable) iterator.next();
                Row row = new Row("InvCustTechRecentlyInstalledSW");
                row.set("CUSTOMER_ID",customerID);
                row.set("TECH_ID",technicianID);
                row.set("SOFTWARE_ID",recentSWHash.get("SOFTWARE_ID"));
                row.set("INSTALLED_TIME",recentSWHash.get("INSTALLED_TIME"));
                row.set("INSTALLED_COMPUTER",recentSWHash.get("INSTALLED_COMPUTER"));
                dobj.addRow(row);
            }
            // A failure after the delete is only logged, leaving this customer and technician with
            // no rows.
            SyMUtil.getPersistence().update(dobj);
            SyMLogger.info(logger,sourceClass,sourceMethod,"successfully updated InvCustTechRecentlyInstalledSW with new software");
            SyMLogger.debug(logger,sourceClass,sourceMethod,"method generateRecentSWSummary ends");
        }
        catch (DataAccessException ex) {
            SyMLogger.error(logger,sourceClass,sourceMethod,"Error occured while generating recent sw summary",ex);
        }
    }
}
