/*
 * Reshapes the select query behind the logon-tracking report tables according to request
 * parameters, on top of the query and criteria handling of the base table action.
 * fetchAndCacheSelectQuery picks a branch from the numeric selectedTreeElem parameter. It joins a
 * grouped, counted subquery over ADUserLogonInfo into the main query under the name
 * ADUserLogonInfo and selects its count as USER_LOGON_COUNT. setCriteria then reads member,
 * report, domain and time-window parameters and puts filters either on the outer query or inside
 * that derived table, finishing with a per-login restriction and the superclass's own criteria.
 * The public period helpers turn period names, date strings and H:mm times into the criteria that
 * setCriteria combines.
 */
package com.adventnet.sym.webclient.reports.action;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.report.ReportSelectQueryUtil;
import com.adventnet.sym.server.report.ReportsCriteriaUtil;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.webclient.reportcriteria.ReportCriteriaUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Both overridden hooks read the same request parameters, so the report-type branches here and in
 * setCriteria must be kept in step: a filter aimed at the derived table only takes effect for
 * report types that added one.
 */
public class UserTrackingReportTRAction extends DCTableRetrieverAction {

        /**
         * Instance logger set up in the constructor; it records warnings when a join or criteria
         * cannot be built, and finest-level SQL traces.
         */
        private Logger logger;

        public UserTrackingReportTRAction() {
            logger = Logger.getLogger(UserTrackingReportTRAction.class.getName());
        }

    /**
     * Starts from the superclass query and may add a report-specific derived table. Each branch
     * builds a subquery on ADUserLogonInfo that inner-joins ManagedComputer, so only logons on
     * managed computers are counted. The subquery groups by one key column and counts rows under
     * an alias. It is wrapped as a DerivedTable named ADUserLogonInfo and joined to the report's
     * base table on that key, and its count is selected as USER_LOGON_COUNT.
     */
    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx)throws Exception {
        SelectQuery selectQuery = super.fetchAndCacheSelectQuery(viewCtx);
        // A query that already holds a subquery is returned unchanged, which keeps the
        // derived-table join from being added a second time to the same query object.
        if(!selectQuery.containsSubQuery()){
            try {
                HttpServletRequest request = viewCtx.getRequest();
                String reportType = request.getParameter("selectedTreeElem");
                String unique = viewCtx.getUniqueId();
                // The two history views ignore selectedTreeElem, so none of the branches below run
                // for them even when the parameter is present; setCriteria and applyLoginCriteria
                // make the same exception.
                if(unique.equals("UserLogonToDomainHistoryView")||unique.equals("UserLogonToComputerHistoryView")){
                    reportType="";
                }
                if(reportType != null && !reportType.equals("")){
                    // Non-numeric input throws NumberFormatException here, which the catch below
                    // logs; the query then goes back without a derived table. A number that
                    // matches no branch also leaves the query unchanged.
                    int reportConst = Integer.parseInt(reportType);
                    if(reportConst == 908) {
                        // Report 908 gives one row per user. The subquery counts ADUserLogonInfo
                        // rows per USER_RESOURCE_ID and is inner-joined to ADUser on RESOURCE_ID,
                        // so users with no counted logons drop out. The left join to
                        // UserResourceMapping adds no selected column, but it is what lets
                        // applyLoginCriteria filter this subquery on UserResourceMapping.LOGIN_ID.
                        Table adUserTable = Table.getTable("ADUser");
                        SelectQuery subSQ = new SelectQueryImpl(Table.getTable("ADUserLogonInfo"));
                        Join join = new Join("ADUserLogonInfo", "UserResourceMapping", new String[]{"COMPUTER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN);
                        subSQ.addJoin(join);
                        subSQ.addSelectColumn(Column.getColumn("ADUserLogonInfo","USER_RESOURCE_ID"));
                        Column column_group_resource_id = Column.getColumn("ADUserLogonInfo","RECORD_ID").count();
                        // The count reuses the name RECORD_ID, so the outer query addresses it as
                        // ADUserLogonInfo.RECORD_ID through the derived table's name; a user with
                        // 12 logon rows gets RECORD_ID 12, shown as USER_LOGON_COUNT 12.
                        column_group_resource_id.setColumnAlias("RECORD_ID");
                        subSQ.addSelectColumn(column_group_resource_id);

                        Join managedComputerJoin = new Join("ADUserLogonInfo", "ManagedComputer", new String[]{"COMPUTER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                        subSQ.addJoin(managedComputerJoin);
                        List list = new ArrayList();
                        Column groupByCol = Column.getColumn("ADUserLogonInfo","USER_RESOURCE_ID");
                        list.add(groupByCol);
                        GroupByClause groupBy = new GroupByClause(list);
                        subSQ.setGroupByClause(groupBy);
                        // The derived table takes the name ADUserLogonInfo, the same name that
                        // setCriteria and applyLoginCriteria pass to setCriteriaInDerivedTable.
                        DerivedTable dtab = new DerivedTable("ADUserLogonInfo", subSQ);
                        selectQuery.addJoin(new Join(adUserTable, dtab, new String[]{"RESOURCE_ID"}, new String[]{"USER_RESOURCE_ID"}, Join.INNER_JOIN));
                        Column userCountCol = new Column("ADUserLogonInfo","RECORD_ID");
                        userCountCol.setColumnAlias("USER_LOGON_COUNT");
                        selectQuery.addSelectColumn(userCountCol);
                    }
                    else if(reportConst == 909) {
                        // Report 909 counts logons per computer, grouped by COMPUTER_RESOURCE_ID
                        // and inner-joined to ManagedComputer on RESOURCE_ID, so only computers
                        // with at least one logon row appear.
                        Table managedComputerTable = Table.getTable("ManagedComputer");
                        SelectQuery subSQ = new SelectQueryImpl(Table.getTable("ADUserLogonInfo"));
                        Join managedComputerJoin = new Join("ADUserLogonInfo", "ManagedComputer", new String[]{"COMPUTER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                        subSQ.addJoin(managedComputerJoin);

                        subSQ.addSelectColumn(Column.getColumn("ADUserLogonInfo","COMPUTER_RESOURCE_ID"));
                        Column column_record_id = Column.getColumn("ADUserLogonInfo", "RECORD_ID").count();
                        column_record_id.setColumnAlias("RECORD_ID");
                        subSQ.addSelectColumn(column_record_id);
                        List list = new ArrayList();
                        Column groupByCol = Column.getColumn("ADUserLogonInfo", "COMPUTER_RESOURCE_ID");
                        list.add(groupByCol);
                        GroupByClause groupBy = new GroupByClause(list);
                        subSQ.setGroupByClause(groupBy);
                        DerivedTable dtab = new DerivedTable("ADUserLogonInfo", subSQ);
                        selectQuery.addJoin(new Join(managedComputerTable, dtab, new String[]{"RESOURCE_ID"}, new String[]{"COMPUTER_RESOURCE_ID"}, Join.INNER_JOIN));
                        Column userCountCol = new Column("ADUserLogonInfo", "RECORD_ID");
                        userCountCol.setColumnAlias("USER_LOGON_COUNT");
                        selectQuery.addSelectColumn(userCountCol);
                    }
                    else if(reportConst == 910) {
                        // Report 910 builds the same per-computer count as 909 but joins it to
                        // ADDomainController on RESOURCE_ID, so rows appear only for domain
                        // controllers whose resource ID has logon rows as a computer.
                        Table adDomainControllerTable = Table.getTable("ADDomainController");
                        SelectQuery subSQ = new SelectQueryImpl(Table.getTable("ADUserLogonInfo"));
                        Join managedComputerJoin = new Join("ADUserLogonInfo", "ManagedComputer", new String[]{"COMPUTER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                        subSQ.addJoin(managedComputerJoin);
                        
                        subSQ.addSelectColumn(Column.getColumn("ADUserLogonInfo","COMPUTER_RESOURCE_ID"));
                        Column column_record_id = Column.getColumn("ADUserLogonInfo","RECORD_ID").count();
                        column_record_id.setColumnAlias("RECORD_ID");
                        subSQ.addSelectColumn(column_record_id);
                        List list = new ArrayList();
                        Column groupByCol = Column.getColumn("ADUserLogonInfo","COMPUTER_RESOURCE_ID");
                        list.add(groupByCol);
                        GroupByClause groupBy = new GroupByClause(list);
                        subSQ.setGroupByClause(groupBy);
                        DerivedTable dtab = new DerivedTable("ADUserLogonInfo", subSQ);
                        selectQuery.addJoin(new Join(adDomainControllerTable, dtab, new String[]{"RESOURCE_ID"}, new String[]{"COMPUTER_RESOURCE_ID"}, Join.INNER_JOIN));
                        Column userCountCol = new Column("ADUserLogonInfo","RECORD_ID");
                        userCountCol.setColumnAlias("USER_LOGON_COUNT");
                        selectQuery.addSelectColumn(userCountCol);
                    }
                    else if(reportConst == 911) {
                        // Report 911 groups by DC_RESOURCE_ID and counts non-null USER_RESOURCE_ID
                        // values per domain controller. The left join keeps every
                        // ADDomainController row; one with no matching logons gets a null
                        // USER_LOGON_COUNT instead of disappearing.
                        Table adDomainControllerTable = Table.getTable("ADDomainController");
                        SelectQuery subSQ = new SelectQueryImpl(Table.getTable("ADUserLogonInfo"));
                        Join managedComputerJoin = new Join("ADUserLogonInfo", "ManagedComputer", new String[]{"COMPUTER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                        subSQ.addJoin(managedComputerJoin);

                        subSQ.addSelectColumn(Column.getColumn("ADUserLogonInfo","DC_RESOURCE_ID"));
                        Column column_user_resource_id = Column.getColumn("ADUserLogonInfo","USER_RESOURCE_ID").count();
                        // With this alias, ADUserLogonInfo.USER_RESOURCE_ID in the outer query is
                        // the count, not an ID.
                        column_user_resource_id.setColumnAlias("USER_RESOURCE_ID");
                        subSQ.addSelectColumn(column_user_resource_id);
                        List list = new ArrayList();
                        Column groupByCol = Column.getColumn("ADUserLogonInfo","DC_RESOURCE_ID");
                        list.add(groupByCol);
                        GroupByClause groupBy = new GroupByClause(list);
                        subSQ.setGroupByClause(groupBy);
                        DerivedTable dtab = new DerivedTable("ADUserLogonInfo", subSQ);
                        selectQuery.addJoin(new Join(adDomainControllerTable, dtab, new String[]{"RESOURCE_ID"}, new String[]{"DC_RESOURCE_ID"}, Join.LEFT_JOIN));
                        Column userCountCol = new Column("ADUserLogonInfo","USER_RESOURCE_ID");
                        userCountCol.setColumnAlias("USER_LOGON_COUNT");
                        selectQuery.addSelectColumn(userCountCol);
                    }
                    else if (reportConst == 901) {
                        // Report 901 counts only open sessions per user, since the subquery keeps
                        // rows whose LOGOFF_TIME equals 0. The result is inner-joined to
                        // ADCurrentUserLogon on USER_RESOURCE_ID. As in 908, the
                        // UserResourceMapping left join is what applyLoginCriteria filters on.
                        Table dcuserCollectionMapping = Table.getTable("ADCurrentUserLogon");
                        SelectQuery subSQ = new SelectQueryImpl(Table.getTable("ADUserLogonInfo"));
                        Join join = new Join("ADUserLogonInfo", "UserResourceMapping", new String[]{"COMPUTER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN);
                        subSQ.addJoin(join);
                        subSQ.addSelectColumn(Column.getColumn("ADUserLogonInfo","USER_RESOURCE_ID"));
                        Column column_config_data = Column.getColumn("ADUserLogonInfo","USER_RESOURCE_ID").count();
                        // Here the count is aliased USER_LOGON_COUNT directly, so the outer column
                        // below reads that name instead of RECORD_ID.
                        column_config_data.setColumnAlias("USER_LOGON_COUNT");
                        subSQ.addSelectColumn(column_config_data);
                        Join managedComputerJoin = new Join("ADUserLogonInfo", "ManagedComputer", new String[]{"COMPUTER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                        subSQ.addJoin(managedComputerJoin);
                        List list = new ArrayList();
                        Column groupByCol = Column.getColumn("ADUserLogonInfo","USER_RESOURCE_ID");
                        list.add(groupByCol);
                        GroupByClause groupBy = new GroupByClause(list);
                        subSQ.setGroupByClause(groupBy);
                        Criteria criteria = new Criteria(Column.getColumn("ADUserLogonInfo", "LOGOFF_TIME"), 0, QueryConstants.EQUAL);
                        subSQ.setCriteria(criteria);
                        DerivedTable dtab = new DerivedTable("ADUserLogonInfo",subSQ);
                        selectQuery.addJoin(new Join(dcuserCollectionMapping, dtab, new String[]{"USER_RESOURCE_ID"}, new String[]{"USER_RESOURCE_ID"}, Join.INNER_JOIN));
                        Column userCountCol = new Column("ADUserLogonInfo","USER_LOGON_COUNT");
                        userCountCol.setColumnAlias("USER_LOGON_COUNT");
                        selectQuery.addSelectColumn(userCountCol);
                    }
                    else if(reportConst == 920) {
                        // Report 920 counts open sessions (LOGOFF_TIME 0) per computer and
                        // left-joins them to ManagedComputer, so computers with no open session
                        // still appear, with a null count.
                        Table managedComputer = Table.getTable("ManagedComputer");
                        SelectQuery subSQ = new SelectQueryImpl(Table.getTable("ADUserLogonInfo"));
                        Join managedComputerJoin = new Join("ADUserLogonInfo", "ManagedComputer", new String[]{"COMPUTER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                        subSQ.addJoin(managedComputerJoin);
                        subSQ.addSelectColumn(Column.getColumn("ADUserLogonInfo","COMPUTER_RESOURCE_ID"));
                        Column column_record_id = Column.getColumn("ADUserLogonInfo","RECORD_ID").count();
                        column_record_id.setColumnAlias("RECORD_ID");
                        subSQ.addSelectColumn(column_record_id);
                        List list = new ArrayList();
                        Column groupByCol = Column.getColumn("ADUserLogonInfo","COMPUTER_RESOURCE_ID");
                        list.add(groupByCol);
                        GroupByClause groupBy = new GroupByClause(list);
                        subSQ.setGroupByClause(groupBy);
                        Criteria criteria = new Criteria(Column.getColumn("ADUserLogonInfo", "LOGOFF_TIME"), 0, QueryConstants.EQUAL);
                        subSQ.setCriteria(criteria);
                        DerivedTable dtab = new DerivedTable("ADUserLogonInfo",subSQ);
                        selectQuery.addJoin(new Join(managedComputer, dtab, new String[]{"RESOURCE_ID"}, new String[]{"COMPUTER_RESOURCE_ID"}, Join.LEFT_JOIN));
                        Column userCountCol = new Column("ADUserLogonInfo","RECORD_ID");
                        userCountCol.setColumnAlias("USER_LOGON_COUNT");
                        selectQuery.addSelectColumn(userCountCol);
                    }
                }
            }catch (Exception e) { 
                // Failures are logged and not rethrown; the query goes back with whatever joins
                // and columns were added before the exception.
                logger.log(Level.WARNING,"Exception while dynamic join ---- :",e);
            }
        }
        return selectQuery;
    }

    /**
     * Applies filters in a fixed order: derived-table scope criteria, then either a member filter
     * or a report-type filter with an optional domain filter, then the time window, then the login
     * restriction. An exception inside is logged and the login restriction is still attempted. The
     * superclass's setCriteria runs after the try block on both paths.
     */
    public void setCriteria(SelectQuery selectQuery,ViewContext viewCtx){
        try{
        HttpServletRequest request = viewCtx.getRequest();
        String unique = viewCtx.getUniqueId();
        // Parameters may be absent. Each is checked for null or empty before parsing, except the
        // time strings, which getTimeColCriteria parses unconditionally once a time filter is
        // requested.
        String reportType = request.getParameter("selectedTreeElem");
        String resourceID = request.getParameter("RESOURCE_ID");
        String memberType = request.getParameter("memberType");
        String period = request.getParameter("PERIOD");
        String startDate = request.getParameter("startDate");
        String endDate = request.getParameter("endDate");
        String startTime = request.getParameter("startTime");
        String endTime = request.getParameter("endTime");
        String type = request.getParameter("type");
        String scheduleID = request.getParameter("scheduleID");

        String actionSource = request.getParameter("ACTION_SOURCE");
        Boolean isScheduledReport = Boolean.parseBoolean(request.getParameter("isScheduleReport"));
        ReportCriteriaUtil reportCriteriaUtil = ReportCriteriaUtil.getInstance();
        // Stays 0 when RESOURCE_ID is missing, so a member filter without it compares the ID
        // column with 0.
        int resourceValue = 0;

        // The derived table gets a null criterion and then the scope criterion from SoMUtil,
        // before any report-specific derived-table criteria below.
        ReportSelectQueryUtil.getInstance().setCriteriaInDerivedTable(selectQuery,"ADUserLogonInfo",(Criteria)null);
        ReportSelectQueryUtil.getInstance().setCriteriaInDerivedTable(selectQuery,"ADUserLogonInfo",SoMUtil.getInstance().getScopeCriteria());

        // As in fetchAndCacheSelectQuery, the history views skip every report-type branch that
        // follows.
        if(unique.equals("UserLogonToDomainHistoryView")||unique.equals("UserLogonToComputerHistoryView")){
                reportType="";
        }    
        // For this view, the open-session condition LOGOFF_TIME = 0 goes into the derived table,
        // where the per-key counts are computed.
        if(unique.equals("CurrentlyUserLogonView")){
            Criteria criteria = new Criteria(Column.getColumn("ADUserLogonInfo", "LOGOFF_TIME"), 0, QueryConstants.EQUAL);
            ReportSelectQueryUtil.getInstance().setCriteriaInDerivedTable(selectQuery,"ADUserLogonInfo",criteria);
        }
            
        Float logonUsage = new Float(1.0F);
        if(resourceID != null && !resourceID.equals("")){
            resourceValue = Integer.parseInt(resourceID);
            // The raw string is kept as a request attribute for later handling of the same
            // request.
            request.setAttribute("RESOURCE_ID", resourceID);
        }
        if(request.getParameter("LOGON_FREQUENCY")!=null){
            logonUsage = new Float(request.getParameter("LOGON_FREQUENCY"));
        }
        // A member type of 0, empty or absent means no member filter, and only then is the
        // report-type branch further down used. So a member filter rules out the 912, 904 and 907
        // handling and the domain filter.
        if(memberType != null && !memberType.equals("") && !memberType.equals("0")){
            int memberValue = Integer.parseInt(memberType);
            request.setAttribute("memberType", memberType);

            // A user is selected: filter by the user resource
            if(memberValue == 2) { 
                // memberValue 2 filters the outer query by user; with report 901 the open-session
                // condition is added again at this level.
                Criteria criteria = new Criteria(Column.getColumn("ADUserLogonInfo", "USER_RESOURCE_ID"), new Long(resourceValue), QueryConstants.EQUAL);
                if(reportType != null && !reportType.equals("")){
                            int reportConst = Integer.parseInt(reportType);
                           if(reportConst == 901) {
                               criteria = criteria.and(new Criteria(Column.getColumn("ADUserLogonInfo", "LOGOFF_TIME"), 0, QueryConstants.EQUAL));
                        
                }
                }
                // The session flag records whether the domain-history view was reached from
                // CurrentlyUserLogonView. A request carrying ACTION_SOURCE sets it to true or
                // false. A later request in the same session without ACTION_SOURCE reuses it, so
                // the open-session filter carries over.
                HttpSession session = request.getSession();
                if(actionSource!=null){
                    if(unique.equals("UserLogonToDomainHistoryView")&& actionSource.equals("CurrentlyUserLogonView")){
                      criteria = criteria.and(new Criteria(Column.getColumn("ADUserLogonInfo", "LOGOFF_TIME"), 0, QueryConstants.EQUAL));
                      session.setAttribute("isFromCurrentlyUserLogonView", "true");
                    }
                    else{
                       session.setAttribute("isFromCurrentlyUserLogonView", "false");     
                    }
                }
                else if(unique.equals("UserLogonToDomainHistoryView") && "true".equals(session.getAttribute("isFromCurrentlyUserLogonView"))){
                        criteria = criteria.and(new Criteria(Column.getColumn("ADUserLogonInfo", "LOGOFF_TIME"), 0, QueryConstants.EQUAL));
                }
                // Replaces whatever criteria the outer query held instead of combining with them.
                selectQuery.setCriteria(criteria);
            }else if(memberValue == 1) { 
                // memberValue 1 filters by computer; with report 920 only open sessions are kept.
                Criteria criteria = new Criteria(Column.getColumn("ADUserLogonInfo", "COMPUTER_RESOURCE_ID"), new Long(resourceValue), QueryConstants.EQUAL);
                if(reportType != null && !reportType.equals("")){
                            int reportConst = Integer.parseInt(reportType);
                            if(reportConst == 920) {
                                    criteria = criteria.and(new Criteria(Column.getColumn("ADUserLogonInfo", "LOGOFF_TIME"), 0, QueryConstants.EQUAL));
                            }
                        }
                selectQuery.setCriteria(criteria);
           }else if(memberValue == 3) { 
                // memberValue 3 filters by domain controller; any other member value sets no
                // criteria at all.
                Criteria criteria = new Criteria(Column.getColumn("ADUserLogonInfo", "DC_RESOURCE_ID"), new Long(resourceValue), QueryConstants.EQUAL);
                selectQuery.setCriteria(criteria);
            }
        }else if(reportType != null && !reportType.equals("")){
            // Reached only with no member filter. Report 912 groups the outer query by computer
            // and adds no criteria.
            int reportConst = Integer.parseInt(reportType);
            if(reportConst == 912) { 
                 List list = new ArrayList();
                 Column groupByCol = Column.getColumn("ADUserLogonInfo","COMPUTER_RESOURCE_ID");
                 list.add(groupByCol);
                 GroupByClause groupBy = new GroupByClause(list);
                 selectQuery.setGroupByClause(groupBy);
            }else if (reportConst == 904){
                // Report 904 selects users whose ADUser.LAST_LOGON is older than 30 days and who
                // have no ADCurrentUserLogon match. The span is computed in long: 30 * 24 * 60 *
                // 60 * 1000 = 2,592,000,000 ms, more than Integer.MAX_VALUE (2,147,483,647), so
                // int arithmetic would overflow. The mask leaves the non-negative 30 unchanged.
                int noOfDays = 30;
                long noOfDayL = (long) noOfDays & 0xffffffffL;
                long timeNow = System.currentTimeMillis();
                long timePeriod = noOfDayL * 24 * 60 * 60 * 1000;
                long timeBefore = timeNow - timePeriod;
                
                // LESS_THAN, so a LAST_LOGON exactly at the cutoff is not matched.
                Criteria crit = new Criteria(Column.getColumn("ADUser", "LAST_LOGON"), new Long(timeBefore), QueryConstants.LESS_THAN);
                
                Criteria criteria = new Criteria(Column.getColumn("ADCurrentUserLogon", "USER_RESOURCE_ID"), null, QueryConstants.EQUAL);
                criteria = criteria.and(crit);
                selectQuery.setCriteria(criteria);
            }
            else if(reportConst == 907) { 
               // Report 907 selects computers with no ADCurrentComputerLogon match whose
               // ManagedDomain.IS_AD_DOMAIN is true.
               Criteria criteria = new Criteria(Column.getColumn("ADCurrentComputerLogon", "COMPUTER_RESOURCE_ID"), null, QueryConstants.EQUAL);
               Criteria crit = new Criteria(Column.getColumn("ManagedDomain", "IS_AD_DOMAIN"), true, QueryConstants.EQUAL);
               criteria = criteria.and(crit);
               selectQuery.setCriteria(criteria);
            }
            // The report type is echoed as a request attribute in this branch only, not when a
            // member filter applies.
            request.setAttribute("selectedTreeElem", reportType);
            String domainName = request.getParameter("domainName");
            
            // The domain criteria from ResourceDataProvider are ANDed with what the query already
            // holds, or used alone when it has no criteria yet.
            if(domainName!=null && !domainName.equals("")) {
               Criteria criteria = selectQuery.getCriteria();
               logger.log(Level.FINEST, "Criteria got from selectQuery :"+criteria);
               Criteria crit = ResourceDataProvider.getDomainCriteria(domainName);
               if(criteria!=null) {
               criteria = criteria.and(crit);
               }else {
                  criteria = crit;
               }
               selectQuery.setCriteria(criteria);
            }
        }
        // Time-window filter: an empty, absent or "All" type skips it. A non-empty startDate
        // selects an explicit date range; otherwise the PERIOD parameter names a rolling period.
        if(type != null && !type.equals("") && !type.equals("All")){
            Criteria allCrit = selectQuery.getCriteria();;
            Criteria timePeriodCrit = null;

            if(startDate != null && !startDate.equals("")) {
                timePeriodCrit = getCustomPeriodCriteria(type, startDate, endDate,startTime, endTime);
            }
            else {
                String timePeriod = period;
                timePeriodCrit = getTimePeriodCriteria(type, timePeriod,startTime, endTime);

            }
            // For reports 908, 909 and 910 the window goes inside the derived table, so only
            // logons within it are counted; those derived tables expose just the key and the
            // count, not the time columns. For every other case the window is ANDed onto the outer
            // query's criteria.
            if(reportType != null && !reportType.equals("") && 
                (Integer.parseInt(reportType) == 908 ||
                 Integer.parseInt(reportType) == 909 ||
                 Integer.parseInt(reportType) == 910)) {
                ReportSelectQueryUtil.getInstance().setCriteriaInDerivedTable(selectQuery,"ADUserLogonInfo",timePeriodCrit);
            }
            else {
                if(allCrit != null) {
                    allCrit = allCrit.and(timePeriodCrit);
                }
                else {
                    allCrit = timePeriodCrit;
                }
                selectQuery.setCriteria(allCrit);
            }
        }
        else if (reportType != null && !reportType.equals("")){
            int reportConst = Integer.parseInt(reportType);
            if(reportConst != 908 && reportConst != 909){
                if(reportConst == 910){
                }
            }
        }
    
        
        // The login restriction comes last, after the other derived-table criteria; the SQL is
        // then rendered only for finest-level logging.
        applyLoginCriteria(selectQuery, viewCtx);
              String sqlQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
              
              logger.log(Level.FINEST,"##INSIDE setCriteria method.., Unique id :"+viewCtx.getUniqueId() + " \n selectQuery : "+sqlQuery); // No I18N
    }
    catch(Exception ex){
     // The login restriction is still applied when building the other criteria fails part way, for
     // example on a non-numeric parameter.
     applyLoginCriteria(selectQuery, viewCtx);
     logger.log(Level.WARNING,"Exception occured while setting the criteria on user reports due to : ",ex); 
    }
    // Runs after both the normal and the failure path, so the superclass criteria handling sees
    // the query built here.
    super.setCriteria(selectQuery,viewCtx);
     try {
            // Rendering the SQL can throw QueryConstructionException, which is logged at SEVERE
            // without stopping the request.
            logger.log(Level.INFO, "The select query for the Userlogon Report is " + RelationalAPI.getInstance().getSelectSQL(selectQuery));
        } catch (QueryConstructionException ex) {
            Logger.getLogger(UserTrackingReportTRAction.class.getName()).log(Level.SEVERE, null, ex);
        }
 }   
    /**
     * Builds the rolling-period filter for the type parameter. "logoffTime" filters LOGOFF_TIME
     * and "logonTime" filters LOGON_TIME, each optionally ANDed with a time-of-day range. "both"
     * ORs the two: (LOGOFF_TIME in period AND LOGOFF_TIME_COMPONENT in range) OR (LOGON_TIME in
     * period AND LOGON_TIME_COMPONENT in range). Any other type returns null.
     */
    public Criteria getTimePeriodCriteria(String type, String noOfDays,String startTimeStr, String endTimeStr) {
    
      logger.log(Level.FINEST, "In getTimePeriodCriteria, type : "+type);
    
      Criteria critStart = null;
      if(type.equals("logoffTime") || type.equals("both"))
      {
        critStart = getNoOfDaysCriteria(noOfDays,"LOGOFF_TIME");

        // Start and end times must be H:mm strings. A null, or a value without a colon, throws in
        // getTimeInMinutes, and setCriteria's catch logs it.
        Criteria timeCrit = getTimeColCriteria(startTimeStr,endTimeStr,"LOGOFF_TIME_COMPONENT");
        
        if(timeCrit!=null)
        {
          critStart = critStart.and(timeCrit);
        }
      }
        
      if(type.equals("logonTime") || type.equals("both"))
      {
        Criteria critEnd = getNoOfDaysCriteria(noOfDays,"LOGON_TIME");
        
        Criteria timeCrit = getTimeColCriteria(startTimeStr,endTimeStr,"LOGON_TIME_COMPONENT");
        
        if(timeCrit!=null)
        {
          critEnd = critEnd.and(timeCrit);
        }
        
        if(critStart!=null) {
          // OR, not AND: a row matches if either its logoff or its logon falls in the period.
          critStart = critStart.or(critEnd);
        }
        else {
          critStart = critEnd;
        }
      }
    
      return critStart;
    }           
    
    /**
     * Turns a period name understood by DateTime.determine_From_To_Times into the window (date1,
     * date2 - 1000] on the given ADUserLogonInfo column.
     */
    public Criteria getNoOfDaysCriteria(String noOfDays,String columnName) {

      logger.log(Level.FINEST, "In getNoOfDaysCriteria, noOfDays : "+noOfDays);
    
      Long startDate = null;
      Long endDate = null;
      Criteria crit = null;
    
      try {
        Hashtable periodValuesHash = DateTime.determine_From_To_Times(noOfDays);
        if (periodValuesHash != null) {
           startDate = (Long) periodValuesHash.get("date1");   
           // Subtracting 1000 ms puts the inclusive upper bound one second before date2. For
           // example, date2 = 86,400,000 gives a bound of 86,399,000, so a timestamp equal to
           // date2 is excluded.
           long enddateVal = ((Long) periodValuesHash.get("date2")) - 1000;
           endDate = new Long(enddateVal);
           Column timeCol = Column.getColumn("ADUserLogonInfo", columnName);
           crit = new Criteria(timeCol, startDate, QueryConstants.GREATER_THAN);
           Criteria criteria = new Criteria(timeCol, endDate, QueryConstants.LESS_EQUAL);
           crit = crit.and(criteria);
        }
      }
      catch(Exception e) {
        // Errors are printed and null is returned, as happens when the lookup gives no table.
        e.printStackTrace();
      }
    
      return crit;
    }

    /**
     * Uses the same logon/logoff combination as getTimePeriodCriteria, but for explicit start and
     * end dates; the time-of-day range is applied inside getStartEndCriteria. Any other type
     * returns null.
     */
    public Criteria getCustomPeriodCriteria(String type, String startDateStr, String endDateStr,String startTimeStr, String endTimeStr) {
    
      Criteria critStart = null;
      if(type.equals("logoffTime") || type.equals("both"))
      {
        critStart = getStartEndCriteria(startDateStr,endDateStr,startTimeStr,endTimeStr,"LOGOFF_TIME","LOGOFF_TIME_COMPONENT");
      }
    
      if(type.equals("logonTime") || type.equals("both"))
      {
        Criteria critEnd = getStartEndCriteria(startDateStr,endDateStr,startTimeStr,endTimeStr,"LOGON_TIME","LOGON_TIME_COMPONENT");
        
        if(critStart!=null) {
          critStart = critStart.or(critEnd);
        }
        else {
          critStart = critEnd;
        }
      }
    
      return critStart;
    }

    /**
     * Builds date bounds on dateCol. The start is inclusive and comes from Utils.getTime; the end
     * is inclusive and comes from ReportsCriteriaUtil.getDayEndTime. A bound whose conversion
     * gives null is left out. The time-of-day range on timeCol is ANDed on when present.
     */
    public Criteria getStartEndCriteria(String startDateStr, String endDateStr,
            String startTimeStr, String endTimeStr, String dateCol, String timeCol) {

        Long startDate = Utils.getTime(startDateStr);
        Long endDate = ReportsCriteriaUtil.getDayEndTime(endDateStr);

        Criteria crit = null;
        if (startDate != null) {
            crit = new Criteria(Column.getColumn("ADUserLogonInfo", dateCol),
                    startDate, QueryConstants.GREATER_EQUAL);
        }

        if (endDate != null) {
            Criteria criteria = new Criteria(Column.getColumn("ADUserLogonInfo", dateCol),
                    endDate, QueryConstants.LESS_EQUAL);
            if (crit != null) {
                crit = crit.and(criteria);
            } else {
                crit = criteria;
            }
        }

        Criteria timeCrit = getTimeColCriteria(startTimeStr, endTimeStr, timeCol);
        if (timeCrit != null) {
            crit = crit.and(timeCrit);
        }
        return crit;
    }

    /**
     * Maps H:mm strings to minutes of the day and bounds timeCol inclusively. A result of 0
     * minutes counts as no bound. So "00:00" to "17:30" yields only timeCol <= 1050, and "00:00"
     * to "00:00" yields null.
     */
    public Criteria getTimeColCriteria(String startTimeStr, String endTimeStr, String timeCol) {

        int startTime = getTimeInMinutes(startTimeStr);
        int endTime = getTimeInMinutes(endTimeStr);

        Criteria timeCrit = null;

        if (startTime != 0) {
            timeCrit = new Criteria(Column.getColumn("ADUserLogonInfo", timeCol),
                    startTime, QueryConstants.GREATER_EQUAL);
        }

        if (endTime != 0) {
            Criteria criteria = new Criteria(Column.getColumn("ADUserLogonInfo", timeCol),
                    endTime, QueryConstants.LESS_EQUAL);
            if (timeCrit != null) {
                timeCrit = timeCrit.and(criteria);
            }
            else {
                timeCrit = criteria;
            }
        }

        return timeCrit;
    }

    /**
     * Parses "H:mm" or "HH:mm" as hours * 60 + minutes; "09:30" gives 9 * 60 + 30 = 570. A missing
     * colon throws ArrayIndexOutOfBoundsException, non-digits throw NumberFormatException, and
     * null throws NullPointerException.
     */
    public static int getTimeInMinutes(String timeStr) {

        String timeArr[] = timeStr.split(":");

        int hour = Integer.parseInt(timeArr[0]);
        int min = Integer.parseInt(timeArr[1]);

        int time = hour * 60 + min;

        return time;
    }

    /**
     * Limits reports 901 and 908 to rows whose computer maps to the current login, unless the
     * login holds the All_Managed_Computer role. The criterion names UserResourceMapping.LOGIN_ID,
     * which among the branches in fetchAndCacheSelectQuery only the 901 and 908 subqueries join,
     * and it goes into the derived table rather than the outer query.
     */
    private void applyLoginCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        try {
            HttpServletRequest request = viewCtx.getRequest();
            String reportType = request.getParameter("selectedTreeElem");
            String unique = viewCtx.getUniqueId();
            // Same exclusions as the other hooks: with no report type, or in a history view, no
            // login filter is added.
            if(reportType == null || reportType.equals("") || unique.equals("UserLogonToDomainHistoryView") || unique.equals("UserLogonToComputerHistoryView")){
                return;
            }
            int reportConst = Integer.parseInt(reportType);
            if(reportConst == 901 || reportConst == 908) {
                Long loginID = SYMClientUtil.getLoginId(request);
                if(!DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer")){
                    Criteria userCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
                    ReportSelectQueryUtil.getInstance().setCriteriaInDerivedTable(selectQuery,"ADUserLogonInfo",userCriteria);
                }
            }
        } catch(Exception e) {
            // Errors are logged and not rethrown, so setCriteria's flow continues either way.
            logger.log(Level.WARNING,"Exception while setting the login criteria on user reports : ",e);
        }
    }
}
