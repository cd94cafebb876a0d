/*
 * Supplies the SQL fragments that fill variables in an inventory software report view, on top of a
 * superclass SQL view controller. getVariableValue starts from the superclass value and, only for
 * the view whose unique id is InvUserSpecificSWSummary, adds customer and software filters to
 * SCRITERIA or returns a whole inner join on a per-software count subquery for ID_JOIN. That
 * subquery is narrowed by the domain, branch or customGroup request parameter, and by the login's
 * computer mapping unless the user manages all computers or the setup is MSP. getInvSWCountSQL
 * builds a similar count query through the query API, and toSqlNumber guards request values placed
 * into SQL as numbers.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InvSWReportSQLViewController extends DCSqlViewController
{
     static String className=InvSWReportSQLViewController.class.getName();
     /**
      * Logger named after this class; both fields are static, so every instance shares them.
      */
     static Logger logger = Logger.getLogger( className );
     
     /**
      * Returns the superclass SQL unchanged; the superclass is asked twice, once for the FINE log
      * line and once for the result.
      */
     @Override
     public String getSQLString(ViewContext viewCtx)  throws Exception {
        logger.log(Level.FINE,"Inventory Management : sql string is : "+super.getSQLString(viewCtx));
        return super.getSQLString(viewCtx);
    }

    /**
     * For any other view or variable the result is the superclass value; for ID_JOIN in the
     * summary view that value is dropped and a join clause is returned instead.
     */
    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        String criteria = super.getVariableValue(viewCtx, variableName);
        String viewName = viewCtx.getUniqueId();
        HttpServletRequest request = viewCtx.getRequest();
        
        logger.log(Level.INFO,"Inventory Management : ViewName : "+viewName);        
        if("InvUserSpecificSWSummary".equals(viewName)){
            String domain = viewCtx.getRequest().getParameter("domain");
            String branch = viewCtx.getRequest().getParameter("branch");
            String customGroup = viewCtx.getRequest().getParameter("customGroup");
            // Boolean.parseBoolean yields false for null or anything but "true" in any case, so a
            // missing parameter counts as not scheduled.
            Boolean isScheduleReport = Boolean.parseBoolean(viewCtx.getRequest().getParameter("isScheduledReport"));
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            long techId =SYMClientUtil.getLoginId(request);
            // These two flags decide whether the count subquery is limited to computers mapped to
            // this login.
            Boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(techId);
            Boolean isMSP = com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().isMSP();
            // Pieces are appended with " and ", so the superclass value must already be a
            // condition; with customer id 5 and type=2 the result is "<super> and
            // InvSW.CUSTOMER_ID = 5 and InvSW.SW_TYPE = 2".
            if(variableName.equals("SCRITERIA")){
                String sCriteria="";
                if(customerID != null ) {
                    if(sCriteria!="") {
                        sCriteria+=" and InvSW.CUSTOMER_ID = "+customerID;
                    }
                    else {
                        sCriteria=" InvSW.CUSTOMER_ID = "+customerID;
                    }
                }
                String swCriteria =getSoftwareCriteria(viewCtx);
                if(sCriteria.length()>0){
                criteria += " and "+sCriteria;
                }
                // The software filter is left out for scheduled reports and when neither the type
                // nor the accessType parameter is present.
                if((isScheduleReport != null && isScheduleReport) || swCriteria == null) {

                }
                else {
                    criteria += " and "+swCriteria;
                }
            }
            
            // Unlike SCRITERIA this name is matched ignoring case.
            if(variableName.equalsIgnoreCase("ID_JOIN")){
                String groupBy = " group by InvSW.SOFTWARE_ID";
                // Opens the WHERE clause itself, so the restricted branches continue with " and
                // ..." while the unrestricted ones start with " where"; techId is a long and goes
                // in as a number.
                String technicianSql = " inner join UserResourceMapping urm on INS.COMPUTER_ID=urm.RESOURCE_ID where urm.LOGIN_ID = "+techId;
                // Joining the per-user relation multiplies rows, so one software installed on one
                // computer for three users counts 3.
                String countSql = "select InvSW.SOFTWARE_ID,count(InvSW.SOFTWARE_ID) as INNER_COUNT from InvSW inner join InvSWInstalled as INS on InvSW.SOFTWARE_ID = INS.SOFTWARE_ID  INNER JOIN InvSWInstalledToUserRel ISUR ON INS.COMPONENT_ID=ISUR.SW_INSTALLED_ID inner join ManagedComputer on ManagedComputer.RESOURCE_ID=INS.COMPUTER_ID";
                // Each variant adds only the tables its filter needs: Resource for domain, the
                // branch tables for branch, and the group membership plus the group's Resource row
                // for custom group.
                String domainCountSql = "select InvSW.SOFTWARE_ID,count(InvSW.SOFTWARE_ID) as INNER_COUNT from InvSW inner join InvSWInstalled as INS on InvSW.SOFTWARE_ID = INS.SOFTWARE_ID  INNER JOIN InvSWInstalledToUserRel ISUR ON INS.COMPONENT_ID=ISUR.SW_INSTALLED_ID inner join ManagedComputer on ManagedComputer.RESOURCE_ID=INS.COMPUTER_ID inner join Resource on Resource.RESOURCE_ID=INS.COMPUTER_ID";
                String branchCountSql = "select InvSW.SOFTWARE_ID,count(InvSW.SOFTWARE_ID) as INNER_COUNT from InvSW inner join InvSWInstalled as INS on InvSW.SOFTWARE_ID = INS.SOFTWARE_ID  INNER JOIN InvSWInstalledToUserRel ISUR ON INS.COMPONENT_ID=ISUR.SW_INSTALLED_ID inner join ManagedComputer on ManagedComputer.RESOURCE_ID=INS.COMPUTER_ID inner join BranchMemberResourceRel on BranchMemberResourceRel.RESOURCE_ID=INS.COMPUTER_ID inner join BranchOfficeDetails on BranchOfficeDetails.BRANCH_OFFICE_ID=BranchMemberResourceRel.BRANCH_OFFICE_ID";
                String groupCountSql = "select InvSW.SOFTWARE_ID,count(InvSW.SOFTWARE_ID) as INNER_COUNT from InvSW inner join InvSWInstalled as INS on InvSW.SOFTWARE_ID = INS.SOFTWARE_ID  INNER JOIN InvSWInstalledToUserRel ISUR ON INS.COMPONENT_ID=ISUR.SW_INSTALLED_ID inner join ManagedComputer on ManagedComputer.RESOURCE_ID=INS.COMPUTER_ID inner join CustomGroupMemberRel on CustomGroupMemberRel.MEMBER_RESOURCE_ID=INS.COMPUTER_ID inner join Resource on Resource.RESOURCE_ID=CustomGroupMemberRel.GROUP_RESOURCE_ID";

                // Parameters are checked in the order domain, branch, customGroup; only the first
                // one present narrows the count.
                if(domain !=null){
                    // Doubling single quotes keeps the value inside one string literal, so O'Neil
                    // becomes O''Neil.
                    String safeDomain = domain.replace("'", "''");
                    // Only a user who neither manages all computers nor works in an MSP setup gets
                    // the login mapping join.
                    if(!isAdmin && !isMSP)
                    return " inner join ("+domainCountSql+technicianSql+" and MANAGED_STATUS=61 and Resource.DOMAIN_NETBIOS_NAME = '"+safeDomain+"'"+groupBy+") counttable on counttable.SOFTWARE_ID=InvSW.SOFTWARE_ID";
                    else
                        return " inner join ("+domainCountSql+" where MANAGED_STATUS=61 and Resource.DOMAIN_NETBIOS_NAME = '"+safeDomain+"'"+groupBy+") counttable on counttable.SOFTWARE_ID=InvSW.SOFTWARE_ID";
                }else if(branch !=null){
                    // A numeric branch such as "12" passes through; "12a" becomes NULL, and
                    // comparing with NULL matches no rows, so the join yields nothing.
                    String safeBranch = toSqlNumber(branch);
                    if(!isAdmin && !isMSP)
                    return " inner join ("+branchCountSql+technicianSql+" and MANAGED_STATUS=61 and BranchOfficeDetails.BRANCH_OFFICE_ID="+safeBranch+groupBy+") counttable on counttable.SOFTWARE_ID=InvSW.SOFTWARE_ID";
                    else
                        return " inner join ("+branchCountSql+" where MANAGED_STATUS=61 and BranchOfficeDetails.BRANCH_OFFICE_ID="+safeBranch+groupBy+") counttable on counttable.SOFTWARE_ID=InvSW.SOFTWARE_ID";
                }else if(customGroup != null){
                    String safeCustomGroup = toSqlNumber(customGroup);
                    if(!isAdmin && !isMSP){
                    return " inner join ("+groupCountSql+technicianSql+" and MANAGED_STATUS=61 and CustomGroupMemberRel.GROUP_RESOURCE_ID="+safeCustomGroup+groupBy+") counttable on counttable.SOFTWARE_ID=InvSW.SOFTWARE_ID";
                    }
                    else{
                        return " inner join ("+groupCountSql+" where MANAGED_STATUS=61 and CustomGroupMemberRel.GROUP_RESOURCE_ID="+safeCustomGroup+groupBy+") counttable on counttable.SOFTWARE_ID=InvSW.SOFTWARE_ID";
                    }
                }                    
                else{
                    // With no filter parameter the count covers all computers whose managed status
                    // is 61.
                    if(!isAdmin && !isMSP){
                     return " inner join ("+countSql+technicianSql+" and MANAGED_STATUS=61 "+groupBy+") counttable on counttable.SOFTWARE_ID=InvSW.SOFTWARE_ID";
                    }
                    else{
                    return " inner join ("+countSql+" where MANAGED_STATUS=61 "+groupBy+") counttable on counttable.SOFTWARE_ID=InvSW.SOFTWARE_ID";
                    }
                }
            }
        }
        // Reached for SCRITERIA, for unknown variables and for other views, all of which return
        // the possibly extended criteria.
        logger.log(Level.INFO,"Inventory Management : InvUserSpecificSWSummary Criteria is: "+criteria);
        return criteria;
    }
    
    /**
     * Returns null when building fails, for example when a branch or custom group value is not
     * numeric and Long.parseLong throws, since the exception is caught and logged; an unknown
     * filter adds no join and no extra condition.
     */
    public String getInvSWCountSQL(String filter,String filterValue){
        String sql=null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
            selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID"));
            Column countCol=Column.getColumn("InvSW", "SOFTWARE_ID").count();
            // Same alias text as the string subqueries use, in lower case.
            countCol.setColumnAlias("inner_count");
            selectQuery.addSelectColumn(countCol);
            selectQuery.addJoin(new Join(Table.getTable("InvSW"),Table.getTable("InvSWInstalled","INS"),new String[] {"SOFTWARE_ID"},new String[] {"SOFTWARE_ID"},Join.INNER_JOIN));
            selectQuery.addJoin(new Join(Table.getTable("InvSWInstalled","INS"),Table.getTable("InvSWInstalledToUserRel","ISUR"),new String[] {"COMPONENT_ID"},new String[] {"SW_INSTALLED_ID"},Join.INNER_JOIN));
            selectQuery.addJoin(new Join(Table.getTable("InvSWInstalled","INS"),Table.getTable("ManagedComputer"),new String[] {"COMPUTER_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
            // The managed status condition is always applied; filter conditions are only added to
            // it.
            Criteria criteria=new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL);
            if (filter!=null) {
                Criteria filterCriteria=null;
                if (filter.equals("domain")) {
                    selectQuery.addJoin(new Join(Table.getTable("InvSWInstalled","INS") ,Table.getTable("Resource"),new String[] {"COMPUTER_ID"} ,new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
                    // The domain value is passed as a criteria value rather than concatenated, so
                    // no quote doubling is needed here.
                    filterCriteria=new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"),filterValue,QueryConstants.EQUAL);
                }else if(filter.equals("branch")) {
                    selectQuery.addJoin(new Join(Table.getTable("InvSWInstalled","INS") ,Table.getTable("BranchMemberResourceRel"),new String[] {"COMPUTER_ID"} ,new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
                    selectQuery.addJoin(new Join(Table.getTable("BranchMemberResourceRel"),Table.getTable("BranchOfficeDetails"),new String[] {"BRANCH_OFFICE_ID"} ,new String[] {"BRANCH_OFFICE_ID"},Join.INNER_JOIN));
                    filterCriteria=new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"),Long.valueOf(Long.parseLong(filterValue)),QueryConstants.EQUAL);
                } else if(filter.equals("customGroup")) {
                    selectQuery.addJoin(new Join(Table.getTable("InvSWInstalled","INS") ,Table.getTable("CustomGroupMemberRel"),new String[] {"COMPUTER_ID"} ,new String[] {"MEMBER_RESOURCE_ID"},Join.INNER_JOIN));
                    // As in groupCountSql, Resource is joined on the group's resource id, not the
                    // member computer.
                    selectQuery.addJoin(new Join(Table.getTable("CustomGroupMemberRel"),Table.getTable("Resource"),new String[] {"GROUP_RESOURCE_ID"} ,new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
                    filterCriteria=new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"),Long.valueOf(Long.parseLong(filterValue)),QueryConstants.EQUAL);
                }
                if(filterCriteria!=null) {
                    criteria=criteria.and(filterCriteria);
                }
            }
            selectQuery.setCriteria(criteria);
            // Grouping by software id gives one count row per software.
            List groupColList=new ArrayList();
            groupColList.add(Column.getColumn("InvSW", "SOFTWARE_ID"));
            GroupByClause groupByClause=new GroupByClause(groupColList);
            selectQuery.setGroupByClause(groupByClause);
            // RelationalAPI renders the built query as SQL text for the current database.
            sql=RelationalAPI.getInstance().getSelectSQL(selectQuery);
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception occurred while obtaining SQL String..",e);
        }
        return sql;
    }
    
    /**
     * The type parameter wins over accessType; with neither, null is returned, which makes
     * SCRITERIA skip the software filter. For example type=3 gives "InvSW.SW_TYPE = 3", and
     * accessType=abc gives "InvSW.IS_USAGE_PROHIBITED = NULL".
     */
    private String getSoftwareCriteria(ViewContext viewCtx)
    {
        String swFilterType = viewCtx.getRequest().getParameter("type");
        String swCriteria = null;
        
        if(swFilterType != null)
        {
            swCriteria = "InvSW.SW_TYPE = "+toSqlNumber(swFilterType);
            return swCriteria;
        }
        
        swFilterType = viewCtx.getRequest().getParameter("accessType");
        
        if(swFilterType != null)
        {
            swCriteria = "InvSW.IS_USAGE_PROHIBITED = "+toSqlNumber(swFilterType);
            return swCriteria;
        }
        
        return swCriteria;
        
    }

    // Request values placed into SQL as numbers; anything non-numeric becomes NULL
    private static String toSqlNumber(String value)
    {
        // Accepts an optional minus sign followed by digits only, so "-7" passes while "+7", " 7",
        // "" and "1.5" become NULL.
        if(value != null && value.matches("-?\\d+"))
        {
            return value;
        }
        return "NULL";
    }

}
