/*
 * Narrows the database query behind several configuration report views, based on which view is
 * being rendered and the filter parameters on the request. setCriteria picks a branch by the
 * view's unique ID and builds a Criteria chain on a base condition of IS_CONFIG_COLLECTION true,
 * then sets it on the query. For the computer and user list and filter views, it hands domain,
 * config type and period filtering to getFilterCriteria. A view ID that matches no branch leaves
 * the query's criteria untouched. Exceptions are logged, and the parent's setCriteria runs
 * afterwards in every case.
 */
package com.adventnet.sym.webclient.reports;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.sym.server.status.StatusConstants;

/**
 * This is the controller class that handles the listing of all the configuration rules and config report tasks.
 * select query is set to get only the required data.
 * @see com.adventnet.sym.webclient.common.DCTableRetrieverAction
 */
public class ConfigReportTRAction extends DCTableRetrieverAction {
    /**
     * The class name doubles as the logger name, and both fields are shared by all instances.
     */
    static String className = ConfigReportTRAction.class.getName();
    static Logger logger = Logger.getLogger(className);
    public ConfigReportTRAction() {
       
    }

    /**
     * This method sets the criteria for the selectQuery passed . 
     * @param viewCtx contains the parameters of the view.
     * @param selectQuery select query of the view
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx){
        logger.log(Level.FINE, " setCriteria in ConfigReportTRAction");
        HttpServletRequest request=viewCtx.getRequest();
        String uniqueID = viewCtx.getUniqueId();
        CustomerInfoUtil.getInstance().getCustomerId();
        try{
            // Views other than the IDs tested below fall through every branch and reach the parent
            // call with the query unchanged.
            if(uniqueID.equals("ConfigReportTasks"))
            {
                Criteria crit = null;
                // The task list keeps only config collections whose COLLECTION_STATE is 0 and
                // whose SHOW_IN_VIEW flag is true.
                crit = new Criteria(Column.getColumn("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL);
                crit = crit.and(new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), 0, QueryConstants.EQUAL));
                crit = crit.and(new Criteria(Column.getColumn("Collection", "SHOW_IN_VIEW"), Boolean.TRUE, QueryConstants.EQUAL));

                // configType holds colon-separated numeric IDs, so "3:7" becomes Integer[]{3, 7}
                // and an IN criterion. A non-numeric part makes parseInt throw, and this branch
                // then sets no criteria at all.
                String configType = request.getParameter("configType");
                if(configType!= null && !configType.equals("All"))
                {
                    String[] categArray = configType.split(":");
                    Integer[] configIDArray = new Integer[categArray.length];
                    for(int i=0;i<categArray.length;i++){
                        configIDArray[i] = Integer.parseInt(categArray[i]);
                    }
                    crit = crit.and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), configIDArray, QueryConstants.IN));
                }
                selectQuery.setCriteria(crit);
            }
            else if(uniqueID.equals("ConfigComputerReportTasks") || uniqueID.equals("ConfigUserReportTasks"))
            {
                // Adds a sort on RESOURCE_ID for both the computer and user report lists.
                selectQuery.addSortColumn(new SortColumn(Column.getColumn("Resource", "RESOURCE_ID"), true));
                Criteria crit = null;
                Criteria countCrit = null;
                crit = new Criteria(Column.getColumn("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL);
                // RESOURCE_TYPE is matched against 1 for the computer view and 2 for the user
                // view.
                if(uniqueID.equals("ConfigComputerReportTasks")){
                    countCrit = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), Integer.valueOf(1), QueryConstants.EQUAL);
                }else{
                    countCrit = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), Integer.valueOf(2), QueryConstants.EQUAL);
                }
                crit = crit.and(countCrit);
                // If getFilterCriteria hits an exception, it still returns the criteria with the
                // filters added up to that point.
                crit = getFilterCriteria(request, crit);
                if(uniqueID.equals("ConfigComputerReportTasks"))
                {
                    // Only the computer view joins ManagedComputer. The inner join drops resources
                    // that have no row there, and the criterion keeps those with the MANAGED_BY_DC
                    // status.
                    selectQuery.addJoin(new Join("Resource","ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                    crit = crit.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), StatusConstants.MANAGED_BY_DC, QueryConstants.EQUAL));
                }
                selectQuery.setCriteria(crit);
            }
            else if(uniqueID.equals("ConfigComputerFilterTasks") || uniqueID.equals("ConfigUserFilterTasks"))
            {
                // The filter views repeat the report-view setup but add no ManagedComputer join or
                // managed-status restriction.
                selectQuery.addSortColumn(new SortColumn(Column.getColumn("Resource", "RESOURCE_ID"), true));
                Criteria crit = null;
                Criteria countCrit = null;
                crit = new Criteria(Column.getColumn("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL);
                if(uniqueID.equals("ConfigComputerFilterTasks")){
                    countCrit = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), String.valueOf(1), QueryConstants.EQUAL);
                }else{
                    countCrit = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), String.valueOf(2), QueryConstants.EQUAL);
                }
                crit = crit.and(countCrit);
                crit = getFilterCriteria(request, crit);
              
                selectQuery.setCriteria(crit);
            }
            else if(uniqueID.equals("ConfigCompDetailTasks") || uniqueID.equals("ConfigUserDetailTasks"))
            {
                Criteria crit = null;
                Criteria countCrit = null;
                // When RESOURCE_ID is missing or empty, resourceValue stays 0, so the query
                // matches resource ID 0. A non-numeric value throws, and the branch's criteria are
                // never set.
                int resourceValue=0;
                String resourceID = request.getParameter("RESOURCE_ID");
                if(resourceID!=null && !resourceID.equals("")){
                    resourceValue = Integer.parseInt(resourceID);
                }
                crit = new Criteria(Column.getColumn("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL);
                crit = crit.and(new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), 0, QueryConstants.EQUAL));
                countCrit = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), new Long(resourceValue), QueryConstants.EQUAL);
                crit = crit.and(countCrit);

                String configType = request.getParameter("configType");
                if(configType!= null && !configType.equals("All"))
                {

                    // Here configType is compared as a single value with EQUAL, not split into an
                    // IN list as in the task list.
                    Criteria configTypeCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), configType, QueryConstants.EQUAL, false);

                    crit = crit.and(configTypeCrit);
                    
                }
                selectQuery.setCriteria(crit);
            }
            
        // The generated SQL is logged at INFO for every view, including IDs that matched no
        // branch.
        logger.log(Level.INFO,"##INSIDE setCriteria method.., Unique id :"+viewCtx.getUniqueId()+" \n selectQuery : "+RelationalAPI.getInstance().getSelectSQL(selectQuery));
        }catch(Exception ex){
            logger.log(Level.WARNING," Exception occured while setting criteria for configuration report views" ,ex);
        }

        // This call sits outside the try, so the parent's criteria handling still runs when
        // building this view's criteria failed.
        super.setCriteria(selectQuery, viewCtx);
    }
    /**
     * ANDs optional request filters onto crit: domain name, config type and period. Each filter is
     * applied only when its parameter is present and not "All". The input criteria are returned,
     * with whatever was added, when a later step throws.
     */
    private Criteria getFilterCriteria(HttpServletRequest request, Criteria crit) {
        try {
            String domainName = request.getParameter("domainName");
            if (domainName != null && !domainName.equals("All")) {
                Criteria domainCrit = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);
                crit = crit.and(domainCrit);
            }

            String configType = request.getParameter("configType");
            if (configType != null && !configType.equals("All")) {
                Criteria configTypeCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), configType, QueryConstants.EQUAL, false);
                crit = crit.and(configTypeCrit);
            }

            String period = request.getParameter("period");
            if (period != null && (!period.equals("All"))) {
                // With date1 = A and date2 = B, the period filter becomes A <= APPLIED_TIME <= B -
                // 1000. Subtracting 1000 lets the inclusive LESS_EQUAL stop short of B.
                Hashtable periodValuesHash = DateTime.determine_From_To_Times(period);
                Long startDate = null;
                Long endDate = null;
                Criteria periodCrit = null;

                if (periodValuesHash != null) {
                    startDate = (Long) periodValuesHash.get("date1");
                    // If date2 is absent, unboxing the null throws a NullPointerException, which
                    // is caught below, so the period filter is skipped.
                    long enddateVal = (Long) periodValuesHash.get("date2") - 1000;
                    endDate = enddateVal;
                }
                if (startDate != null) {
                    periodCrit = new Criteria(Column.getColumn("AppliedConfigHistory", "APPLIED_TIME"), startDate, QueryConstants.GREATER_EQUAL);
                }
                if (endDate != null) {
                    Criteria criteria = new Criteria(Column.getColumn("AppliedConfigHistory", "APPLIED_TIME"), endDate, QueryConstants.LESS_EQUAL);
                    if(periodCrit != null)
                    periodCrit = periodCrit.and(criteria);
                    else
                    periodCrit=criteria;
                }
                crit = crit.and(periodCrit);
            }
        }
        catch (Exception ex) {
            logger.log(Level.WARNING," Exception occured while setting filter criteria for configuration report views" ,ex);
        }
        return crit;
    }
}
