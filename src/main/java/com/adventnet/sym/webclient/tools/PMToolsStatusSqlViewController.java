/*
 * Supplies the SQL text for the PM tools status views of a table controller. getSQLString picks an
 * SQL template by view name, fills its placeholders by calling getVariableValue for each variable,
 * and returns the provider's result after a final quote rewrite. Views it does not recognise fall
 * back to the parent controller. getVariableValue builds the WHERE criteria from request
 * parameters (collection, computer, tool, status, domain, branch office), customer scope and
 * edition. It also produces join fragments that restrict users without the admin role to their
 * mapped resources. Request values inlined as numbers pass through numericListOrNull first, and
 * text values have single quotes doubled.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.FreeEditionHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.views.ViewConfigTableRetrieverAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.sql.SQLProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Controller for the PM tools status SQL views.
 * Builds the criteria and join variables and manipulates the SQL string retrieved from SQLProvider.
 */
public class PMToolsStatusSqlViewController extends DCSqlViewController {
    
    private Logger logger = Logger.getLogger(PMToolsStatusSqlViewController.class.getName());
    
    @Override
    public String getVariableValue(ViewContext viewCtx,String variableName){
        // The parent's value is fetched first for every variable. SCRITERIA appends it to the
        // built criteria, and unrecognised variables return it, with null turned into an empty
        // string.
        String scrit = super.getVariableValue(viewCtx,variableName);
        HttpServletRequest request = viewCtx.getRequest();
        boolean freeEdition = FreeEditionHandler.getInstance().isFreeEdition();
        // In the free edition this join adds the managedComputer alias, which the SCRITERIA branch
        // later filters on for views outside the tools status CVID set; otherwise the variable
        // expands to nothing.
        if(variableName.equals("FREEEDITION")) {
            String join = "";
            if(freeEdition){
                logger.log(Level.INFO, "Comes inside Free Edition status view");
                join = " inner join ManagedComputer as managedComputer on ctr.resource_id=managedComputer.resource_id ";
            }           
            return join;
        }
        else if(variableName.equals("SCRITERIA")) {
            // Starts from an always-true term so that later pieces can be appended with a leading
            // and.
            String crit = "(1 = 1)";
            String  uniqueID = viewCtx.getUniqueId();
            // The summary view only gets customer scoping; none of the request filters below apply
            // to it.
            if(uniqueID.equals("PMToolsSummaryView")){
                try {
                    // An empty customer criterion means no customer restriction is added.
                    String customerCrit = CustomerInfoUtil.getInstance().getCustomerCritForACSQLString("CollnToCustomerRel.CUSTOMER_ID");
                    if(!customerCrit.equals("")){
                        if(crit.equals("")){
                            crit = customerCrit;
                        }else{
                            crit = crit + " and "+customerCrit;
                        }
                    }
                    Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                    Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                    ViewConfigTableRetrieverAction viewconf = new ViewConfigTableRetrieverAction();
                    // Login and user IDs are looked up here and handed to setscopeDetails together
                    // with the request; any exception in this block is logged and the criteria
                    // built so far are kept.
                    viewconf.setscopeDetails(loginID, userID, request);
                } catch (Exception ex) {
                    Logger.getLogger(PMToolsStatusSqlViewController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            else{
                // Both IDs are embedded unquoted in SQL, so each must be a plain comma separated
                // number list or it is treated as absent.
                String comp_id = numericListOrNull(viewCtx.getRequest().getParameter("computerResourceID"));
                String reqValue =numericListOrNull(viewCtx.getRequest().getParameter("collectionID"));
                if(reqValue == null){
                    logger.log(Level.FINEST, "collectionID sent for Status Report is null");
                }
                else
                    crit = " ctr.collection_id = "+reqValue ;

                // Without a computer ID the criteria filter by tool and status. With one, the
                // collection and resource terms replace everything built so far and the tool and
                // status filters are skipped.
                if(comp_id == null){
                    String tool = viewCtx.getRequest().getParameter("tool");
                    String status = numericListOrNull(viewCtx.getRequest().getParameter("status"));
                    // The literal value all is kept as a keyword. Any other tool value must be a
                    // number list: tool=5,7 passes, while tool=abc becomes null and disables the
                    // filter.
                    if(tool != null && !tool.equals("all")){
                        tool = numericListOrNull(tool);
                    }
                    if(tool == null || tool.equals("")){
                        logger.log(Level.FINEST, "Filter value is All");
                    }else if(tool.equals("all")){
                        // For all tools only the status list is applied, e.g. status=1,2 gives
                        // ach.status in (1,2).
                        crit = crit + " and ach.status in ("+status+")";
                    }else{
                        // A specific tool list restricts config IDs, and status is compared with
                        // equality inside parentheses, so here a single status value fits.
                        crit = crit + " and cd1.config_id in ("+tool+") and ach.status = ("+status+")";
                    }
                }else{
                    crit = " ctr.collection_id = "+reqValue + " and ctr.resource_id = "+comp_id;
                }
                if(freeEdition){
                    try {
                        // The view's CVNAME value is read as a Long and compared with the CVIDs of
                        // the two tools status views to choose which table alias carries the
                        // managed status.
                        Long viewId = (Long) viewCtx.getModel().getViewConfiguration().getRow("ACTableViewConfig").get("CVNAME");
                        HashSet<Long> cvid=null;
                        try {
                            cvid = new HashSet(getCVIDForToolsStatusViews());
                        } catch (Exception ex) {
                            Logger.getLogger(PMToolsStatusSqlViewController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        // Views in the set are filtered through the mcr alias; the rest through
                        // the managedComputer alias that the FREEEDITION join introduces.
                        if(cvid.contains(viewId))
                        {
                            crit = crit + " and mcr.MANAGED_STATUS=61";
                        }   
                        else
                        {
                            crit = crit + " and managedComputer.MANAGED_STATUS=61";
                        }
                    } catch (DataAccessException ex) {
                        // A view configuration that cannot be read only skips the managed status
                        // filter.
                        logger.log(Level.INFO, "Parent View could not be determined : {0}", ex);
                    }
                }
                
                String domainName = viewCtx.getRequest().getParameter("domainName");
                if(domainName!=null && !domainName.equals("All"))
                {
                    // Domain and branch names are text. They are quoted after the
                    // database-specific prefix from DBUtil, with embedded single quotes doubled,
                    // so O'Neil becomes 'O''Neil'. The value All means no filter.
                    String domainCrit ="res.domain_netbios_name = "+DBUtil.getConditionPrefix()+"'"+domainName.replace("'", "''")+"'";
                    if(crit.equals("")) crit=domainCrit;
                    else crit = crit.concat(" and "+domainCrit);
                }
                String branchOfficeName = viewCtx.getRequest().getParameter("branchOfficeName");
                if(branchOfficeName!=null && !branchOfficeName.equals("All"))
                {
                    String branchOffCrit ="bod.BRANCH_OFFICE_NAME = "+DBUtil.getConditionPrefix()+"'"+branchOfficeName.replace("'", "''")+"'";
                    if(crit.equals("")) crit=branchOffCrit;
                    else crit = crit.concat(" and "+branchOffCrit);
                }
            }
            // Because crit starts non-empty, the parent's criteria, when present, are appended
            // with and rather than replacing it.
            if(crit.equals("")){
                crit = scrit;
            }else{
                if(scrit!=null){
                    crit = crit+" and "+scrit;
                }
            }
            logger.log(Level.INFO, "Criteria :"+crit);
            return crit;
        }
        Long loginID = SYMClientUtil.getLoginId(request);
        // Users holding the All_Managed_Computer role see every resource. Others get joins to
        // UserResourceMapping, whose urm and urmg aliases getSQLString then filters by login ID.
        boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
        if(variableName.equalsIgnoreCase("TECH_JOIN")) {
            String tech_join = "";
            if(!isAdmin) {
                tech_join =tech_join+ "inner join UserResourceMapping urm on urm.RESOURCE_ID = res.RESOURCE_ID ";
            }
            return tech_join;
        }
        if(variableName.equalsIgnoreCase("INNER_TECH_JOIN")) {
            String inner_tech_join ="";
            if(!isAdmin) {
                inner_tech_join =inner_tech_join+"inner join UserResourceMapping urmg on urmg.RESOURCE_ID = subres.RESOURCE_ID ";
            }
            return inner_tech_join;
        }
        if(scrit==null)
        {
            scrit="";
        }
        return scrit;	
    }

    @Override
    public String getSQLString(ViewContext viewCtx) throws Exception {
        String sqlString =null;
        String viewName=viewCtx.getUniqueId();
        HttpServletRequest request = viewCtx.getRequest();
        Long loginID = SYMClientUtil.getLoginId(request);
        boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
        // Summary status views, per tool and per tool combination, share template 12001, which
        // also takes an inner subquery criteria and the technician joins.
        if(viewName.equalsIgnoreCase("PMToolsStatusView") || viewName.equalsIgnoreCase("PMStatusCheckDiskView") || viewName.equalsIgnoreCase("PMStatusCleanDiskView") || viewName.equalsIgnoreCase("PMStatusDefragmenterView") 
                || viewName.equalsIgnoreCase("PMStatusCheckCleanView") || viewName.equalsIgnoreCase("PMStatusCheckDefragView") || viewName.equalsIgnoreCase("PMStatusCleanDefragView"))
        {
            String scrit = getVariableValue(viewCtx,"SCRITERIA");
            // The inner criteria repeat the collection filter against the subquery alias subctr.
            String innercrit =" and subctr.collection_id = "+numericListOrNull(viewCtx.getRequest().getParameter("collectionID"));
            if(!isAdmin) {
                // These terms use the aliases introduced by TECH_JOIN and INNER_TECH_JOIN, so the
                // joins and the login filters must stay in step; both are added under the same
                // isAdmin check.
                scrit = scrit+" and  urm.LOGIN_ID = "+loginID;
                innercrit = innercrit+" and  urmg.LOGIN_ID = "+loginID;
            }
            java.util.Properties variableProps = new java.util.Properties();
            variableProps.setProperty( "${FREEEDITION}" ,getVariableValue(viewCtx,"FREEEDITION"));
            // Each single quote in the criteria is prefixed with a backslash before substitution,
            // e.g. 'x' becomes \'x\'.
            variableProps.setProperty( "${SCRITERIA}" ,scrit.replaceAll("'", "\\\\'"));
            variableProps.setProperty( "${TECH_JOIN}" ,getVariableValue(viewCtx,"TECH_JOIN"));
            variableProps.setProperty( "${INNER_TECH_JOIN}" ,getVariableValue(viewCtx,"INNER_TECH_JOIN"));
            variableProps.setProperty( "${innercriteria}" ,innercrit);
            // SQLProvider fills the template using the keys exactly as written, including the
            // ${...} wrapper.
            sqlString = SQLProvider.getInstance().getSQLString(12001,variableProps);
        }
        else if(viewName.equalsIgnoreCase("PMToolsComputerStatusView") || viewName.equalsIgnoreCase("PMComputerStatusCheckDiskView") || viewName.equalsIgnoreCase("PMComputerStatusCleanDiskView") || viewName.equalsIgnoreCase("PMComputerStatusDefragmenterView") 
                || viewName.equalsIgnoreCase("PMComputerStatusCheckCleanView") || viewName.equalsIgnoreCase("PMComputerStatusCheckDefragView") || viewName.equalsIgnoreCase("PMComputerStatusCleanDefragView"))
        {
            // Computer status views use template 12002 and need only the edition join and the
            // criteria. Here the criteria are passed without quote escaping and without the login
            // restriction.
            Properties variableProps =new Properties();
            variableProps.setProperty( "${FREEEDITION}" ,getVariableValue(viewCtx,"FREEEDITION"));
            variableProps.setProperty( "${SCRITERIA}" ,getVariableValue(viewCtx,"SCRITERIA"));
            sqlString=SQLProvider.getInstance().getSQLString(12002,variableProps);
        }
        else
            sqlString = super.getSQLString(viewCtx);
        logger.log(Level.FINEST, "SQL String before :{0}", sqlString);
        // Runs on every result, including the parent's, turning each backslash followed by two
        // single quotes into one single quote, e.g. \'' becomes '.
        sqlString = sqlString.replaceAll("\\\\''", "'");
        logger.log(Level.FINEST, "SQL String after :{0}", sqlString);
        return sqlString;
    }

    // Only comma separated numbers may be placed into the SQL; anything else is treated as absent
    private static String numericListOrNull(String value) {
        // Allows spaces around numbers and commas and a leading minus sign, so ' 3, -4 ' passes
        // unchanged. An empty string, '3;' or '1 2' give null.
        return (value != null && value.matches("\\s*-?\\d+(\\s*,\\s*-?\\d+)*\\s*")) ? value : null;
    }

     /**
     * Retrieves all the CVids of the Tools Status views
     * @return HashSet of CVids of the Tools Status views
     */
    private HashSet<Long> getCVIDForToolsStatusViews() throws Exception {
        // Selects every column of the CustomViewConfiguration rows whose CVNAME matches either
        // tools status view name and collects their CVID values. An empty result gives an empty
        // set.
        SelectQuery selectQuery = new SelectQueryImpl(new Table("CustomViewConfiguration"));
        Column col = Column.getColumn("CustomViewConfiguration", "CVNAME");
        selectQuery.addSelectColumn(new Column(null, "*"));
        Criteria criteria1 = new Criteria(col, "PMToolsStatusView", QueryConstants.EQUAL);
        Criteria criteria2 = new Criteria(col, "PMToolsComputerStatusView", QueryConstants.EQUAL);
        Criteria criteria = criteria1.or(criteria2);
        selectQuery.setCriteria(criteria);
        HashSet<Long> cvid = new HashSet();
        HashSet<Long> queryid = new HashSet();
        DataObject collRelDO = SyMUtil.getPersistence().get(selectQuery);
        if (!collRelDO.isEmpty()) {
            Iterator rows = collRelDO.getRows("CustomViewConfiguration");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                queryid.add((Long) row.get("QUERYID"));
                cvid.add((Long) row.get("CVID"));
            }
        }
        return cvid;
    }
}
