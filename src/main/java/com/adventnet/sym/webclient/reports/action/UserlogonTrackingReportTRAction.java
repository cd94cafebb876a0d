/*
 * Builds the database query behind a group of user logon reports, in two stages that work on the
 * same SelectQuery. fetchAndCacheSelectQuery takes the query from the parent action. For report
 * codes sent in the selectedTreeElem request parameter, it joins a grouped count over
 * UserLogonInfo as a derived table, also named UserLogonInfo, and exposes that count as
 * USER_LOGON_COUNT. setCriteria then reads request parameters and adds scope, member, domain,
 * inventory and time-window filters. Some of these go into that derived table by its name and some
 * go on the outer query. After that, the user-role scoping and the parent's own criteria run. The
 * public helpers turn day periods, date strings and hour:minute strings into Criteria on
 * UserLogonInfo columns.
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
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.reportcriteria.ReportCriteriaUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Customizes a table view's query through two overridden hooks. setCriteria reuses the
 * derived-table name UserLogonInfo chosen in fetchAndCacheSelectQuery when it places criteria
 * inside the count subquery.
 */
public class UserlogonTrackingReportTRAction extends DCTableRetrieverAction
{

        /**
         * Instance logger for the INFO, FINEST and WARNING messages. The SEVERE message at the end
         * of setCriteria looks up its own logger by the same class name.
         */
        private Logger logger = Logger.getLogger(UserlogonTrackingReportTRAction.class.getName());
        
        //Joins a derived table holding the logon counts needed by the selected report
     @Override
     protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx)throws Exception 
     {
        // The parent builds the base query. Everything below only adds joins and select columns to
        // that object.
        SelectQuery selectQuery = super.fetchAndCacheSelectQuery(viewCtx);
        logger.log(Level.INFO, "view is : "+viewCtx.toString());

        // The derived join is added only while the query holds no subquery. A query that already
        // contains one is returned exactly as the parent built it.
        if (!selectQuery.containsSubQuery()) 
        {
            try {
                     HttpServletRequest request = viewCtx.getRequest();
                     // The report code arrives as a decimal string. For the two history views it
                     // is blanked on the next lines, so none of the branches below run for them.
                     String reportType = request.getParameter("selectedTreeElem");
                     String unique = viewCtx.getUniqueId();
                        if(unique.equals("CommonUserLogonToDomainHistoryView") || unique.equals("CommonUserLogonToComputerHistoryView") )
                        {
                                reportType="";
                        }         
                     // A null or empty code adds nothing. A non-numeric code makes parseInt throw
                     // NumberFormatException. The catch below logs it, and the query is returned
                     // without the derived join.
                     if(reportType!=null && !reportType.equals(""))
                     {
                        int reportConst = Integer.parseInt(reportType);
                        if(reportConst == 9080)
                        {
                                        // Logon counts per user. Each Resource row is joined to
                                        // the number of UserLogonInfo rows whose USER_RESOURCE_ID
                                        // equals its RESOURCE_ID.
                                        Table userResourceTable=Table.getTable("Resource");
                                        //sub query
                                        SelectQuery subSQ = new SelectQueryImpl(Table.getTable("UserLogonInfo"));
                                       
                                        // The LEFT join keeps logon rows whose computer has no
                                        // UserResourceMapping row. It also brings
                                        // UserResourceMapping columns into the subquery, which is
                                        // where applyUserScopeCriteria filters on LOGIN_ID.
                                        Join userMappingJoin = new Join("UserLogonInfo","UserResourceMapping",new String[]{"COMPUTER_RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.LEFT_JOIN);
                                        subSQ.addJoin(userMappingJoin);                                 
                                        
                                        subSQ.addSelectColumn(Column.getColumn("UserLogonInfo", "USER_RESOURCE_ID"));
                                        // The COUNT is aliased RECORD_ID so the outer query can
                                        // read it as UserLogonInfo.RECORD_ID through the
                                        // derived-table name.
                                        Column column_group_resource_id = Column.getColumn("UserLogonInfo", "RECORD_ID").count();
                                        column_group_resource_id.setColumnAlias("RECORD_ID");
                                        subSQ.addSelectColumn(column_group_resource_id);
                          
                                        
                                        // The INNER join counts only logons on computers that have
                                        // a ManagedComputer row. Example: a user with 5 logon
                                        // rows, 2 of them on computers absent from
                                        // ManagedComputer, gets a count of 3.
                                        Join managedComputerJoin = new Join("UserLogonInfo","ManagedComputer",new String[]{"COMPUTER_RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
                                        subSQ.addJoin(managedComputerJoin);
                                        
                                        
                                        List list  = new ArrayList();
                                        Column groupByCol = Column.getColumn("UserLogonInfo", "USER_RESOURCE_ID");
                                        list.add(groupByCol);
                                        GroupByClause groupBy = new GroupByClause(list);
                                        subSQ.setGroupByClause(groupBy);
                                        // The derived table takes the same name as the real table.
                                        // Outer columns and later setCriteriaInDerivedTable calls
                                        // that say UserLogonInfo therefore refer to this grouped
                                        // result.
                                        DerivedTable dtab = new DerivedTable("UserLogonInfo" , subSQ);
                                    // An INNER join, so Resource rows with no counted logon do not
                                    // appear at all, instead of showing a count of zero.
                                    selectQuery.addJoin(new Join(userResourceTable, dtab, new String[]{"RESOURCE_ID"},new String[]{"USER_RESOURCE_ID"},Join.INNER_JOIN));
                                    // The column is built against the derived-table name, so it
                                    // reads the aliased count and renames it USER_LOGON_COUNT for
                                    // the view.
                                    Column userCountCol = new Column("UserLogonInfo","RECORD_ID"); 
                                        userCountCol.setColumnAlias("USER_LOGON_COUNT");       
                                        selectQuery.addSelectColumn(userCountCol);   
                        }
                        else if(reportConst == 9090)
                        {          
                                // Count per computer. Logon rows are grouped by
                                // COMPUTER_RESOURCE_ID and inner-joined back to ManagedComputer,
                                // so computers without a counted logon are left out.
                                Table managedComputerTable=Table.getTable("ManagedComputer");
                                //sub query
                                SelectQuery subSQ = new SelectQueryImpl(Table.getTable("UserLogonInfo"));
                           
                                
                                Join managedComputerJoin = new Join("UserLogonInfo","ManagedComputer",new String[]{"COMPUTER_RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
                                subSQ.addJoin(managedComputerJoin);                                 
         
                                subSQ.addSelectColumn(Column.getColumn("UserLogonInfo", "COMPUTER_RESOURCE_ID"));
                                Column column_record_id = Column.getColumn("UserLogonInfo", "RECORD_ID").count();
                                column_record_id.setColumnAlias("RECORD_ID");
                                subSQ.addSelectColumn(column_record_id);
                                
                                List list  = new ArrayList();
                                Column groupByCol = Column.getColumn("UserLogonInfo", "COMPUTER_RESOURCE_ID");
                                list.add(groupByCol);
                                GroupByClause groupBy = new GroupByClause(list);
                                subSQ.setGroupByClause(groupBy);
                                DerivedTable dtab = new DerivedTable("UserLogonInfo" , subSQ);
                                
                                selectQuery.addJoin(new Join(managedComputerTable, dtab, new String[]{"RESOURCE_ID"},new String[]{"COMPUTER_RESOURCE_ID"},Join.INNER_JOIN));
                                Column userCountCol = new Column("UserLogonInfo","RECORD_ID"); 
                                userCountCol.setColumnAlias("USER_LOGON_COUNT");       
                                selectQuery.addSelectColumn(userCountCol);  
                        }
                        else if(reportConst == 9100)
                        {        
                
                                // Same per-computer count as the branch above, but joined to
                                // ADDomainController on RESOURCE_ID. Only controllers that are
                                // themselves the logon computer of at least one counted row are
                                // listed.
                                Table adDomainControllerTable=Table.getTable("ADDomainController");
                                //sub query
                                SelectQuery subSQ = new SelectQueryImpl(Table.getTable("UserLogonInfo"));
                           
                                
                                Join managedComputerJoin = new Join("UserLogonInfo","ManagedComputer",new String[]{"COMPUTER_RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
                                subSQ.addJoin(managedComputerJoin);                                 
                                
                                subSQ.addSelectColumn(Column.getColumn("UserLogonInfo", "COMPUTER_RESOURCE_ID"));
                                Column column_record_id = Column.getColumn("UserLogonInfo", "RECORD_ID").count();
                                column_record_id.setColumnAlias("RECORD_ID");
                                subSQ.addSelectColumn(column_record_id);
                                
                                List list  = new ArrayList();
                                Column groupByCol = Column.getColumn("UserLogonInfo", "COMPUTER_RESOURCE_ID");
                                list.add(groupByCol);
                                GroupByClause groupBy = new GroupByClause(list);
                                subSQ.setGroupByClause(groupBy);
                                DerivedTable dtab = new DerivedTable("UserLogonInfo" , subSQ);
                                
                                selectQuery.addJoin(new Join(adDomainControllerTable, dtab, new String[]{"RESOURCE_ID"},new String[]{"COMPUTER_RESOURCE_ID"},Join.INNER_JOIN));
                                Column userCountCol = new Column("UserLogonInfo","RECORD_ID"); 
                                userCountCol.setColumnAlias("USER_LOGON_COUNT");       
                                selectQuery.addSelectColumn(userCountCol);         
                        }
                        else if(reportConst == 9110)
                        {      
                                // Counts per domain controller that recorded the logon, taken
                                // through UserLogonRecordDCRel rather than per logon computer.
                                Table adDomainControllerTable=Table.getTable("ADDomainController");
                                //sub query
                                SelectQuery subSQ = new SelectQueryImpl(Table.getTable("UserLogonInfo"));
                           
                                
                                Join managedComputerJoin = new Join("UserLogonInfo","ManagedComputer",new String[]{"COMPUTER_RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
                                subSQ.addJoin(managedComputerJoin);                                 
                                
                                //Join the UserLogonRecordDCRel table to get the dc resource id
                                Join userResourceLogonDCRelationship = new Join("UserLogonInfo","UserLogonRecordDCRel",new String[]{"RECORD_ID"},new String[]{"RECORD_ID"},Join.INNER_JOIN);
                                subSQ.addJoin(userResourceLogonDCRelationship);
                                
                                
                                subSQ.addSelectColumn(Column.getColumn("UserLogonRecordDCRel", "DC_RESOURCE_ID"));
                                // COUNT of USER_RESOURCE_ID counts logon rows with a non-null user
                                // for each controller, not distinct users. It is aliased
                                // USER_RESOURCE_ID so the outer column below can read it under
                                // that name.
                                Column column_user_resource_id = Column.getColumn("UserLogonInfo", "USER_RESOURCE_ID").count();
                                column_user_resource_id.setColumnAlias("USER_RESOURCE_ID");
                                subSQ.addSelectColumn(column_user_resource_id);
                                
                                List list  = new ArrayList();
                                Column groupByCol = Column.getColumn("UserLogonRecordDCRel", "DC_RESOURCE_ID");
                                list.add(groupByCol);
                                GroupByClause groupBy = new GroupByClause(list);
                                subSQ.setGroupByClause(groupBy);
                                DerivedTable dtab = new DerivedTable("UserLogonInfo" , subSQ);
                                
                                RelationalAPI.getInstance().getSelectSQL(selectQuery);
                                RelationalAPI.getInstance().getSelectSQL(subSQ);

                                // The LEFT join keeps every ADDomainController row. A controller
                                // with no recorded logon gets a null USER_LOGON_COUNT instead of
                                // being dropped.
                                selectQuery.addJoin(new Join(adDomainControllerTable, dtab, new String[]{"RESOURCE_ID"},new String[]{"DC_RESOURCE_ID"},Join.LEFT_JOIN));
                                Column userCountCol = new Column("UserLogonInfo","USER_RESOURCE_ID"); 
                                userCountCol.setColumnAlias("USER_LOGON_COUNT");       
                                selectQuery.addSelectColumn(userCountCol);           
                        }
                        else if(reportConst == 9010)
                        {          
                                // Per-user count of logons whose LOGOFF_TIME is 0, then
                                // inner-joined to CurrentUserLogon.
                                Table dcuserCollectionMapping=Table.getTable("CurrentUserLogon");
                                SelectQuery subSQ = new SelectQueryImpl(Table.getTable("UserLogonInfo"));
                           
                                Join userMappingJoin = new Join("UserLogonInfo","UserResourceMapping",new String[]{"COMPUTER_RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.LEFT_JOIN);
                                subSQ.addJoin(userMappingJoin);
                                subSQ.addSelectColumn(Column.getColumn("UserLogonInfo", "USER_RESOURCE_ID"));
                                // Here the count is aliased USER_LOGON_COUNT directly, so the
                                // outer column reads that name instead of RECORD_ID.
                                Column column_config_data = Column.getColumn("UserLogonInfo","USER_RESOURCE_ID").count();
                                column_config_data.setColumnAlias("USER_LOGON_COUNT");
                                subSQ.addSelectColumn(column_config_data);
                        
                                Join managedComputerJoin = new Join("UserLogonInfo","ManagedComputer",new String[]{"COMPUTER_RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
                                subSQ.addJoin(managedComputerJoin);
                                
                                List list  = new ArrayList();
                                Column groupByCol = Column.getColumn("UserLogonInfo", "USER_RESOURCE_ID");
                                list.add(groupByCol);
                                GroupByClause groupBy = new GroupByClause(list);
                                subSQ.setGroupByClause(groupBy);
                                
                                //Only logons that have not been logged off yet
                                Criteria criteria = new Criteria(Column.getColumn("UserLogonInfo", "LOGOFF_TIME"), 0, QueryConstants.EQUAL);
                                subSQ.setCriteria(criteria);
                        
                                DerivedTable dtab = new DerivedTable("UserLogonInfo" , subSQ);
                        
                                // Joined on USER_RESOURCE_ID on both sides. The other branches
                                // join a RESOURCE_ID to the grouped id instead.
                                selectQuery.addJoin(new Join(dcuserCollectionMapping, dtab, new String[]{"USER_RESOURCE_ID"},new String[]{"USER_RESOURCE_ID"},Join.INNER_JOIN));
                                Column userCountCol = new Column("UserLogonInfo","USER_LOGON_COUNT"); 
                                userCountCol.setColumnAlias("USER_LOGON_COUNT");       
                                selectQuery.addSelectColumn(userCountCol);  
                        }
                
                        else if(reportConst == 9200)
                        {          
                                // Per-computer count of logons whose LOGOFF_TIME is 0.
                                Table managedComputer=Table.getTable("ManagedComputer");
                                SelectQuery subSQ = new SelectQueryImpl(Table.getTable("UserLogonInfo"));
                        
                               Join managedComputerJoin = new Join("UserLogonInfo","ManagedComputer",new String[]{"COMPUTER_RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
                               subSQ.addJoin(managedComputerJoin);
                           
                                subSQ.addSelectColumn(Column.getColumn("UserLogonInfo", "COMPUTER_RESOURCE_ID"));
                                Column column_record_id = Column.getColumn("UserLogonInfo", "RECORD_ID").count();
                                column_record_id.setColumnAlias("RECORD_ID");
                                subSQ.addSelectColumn(column_record_id);
                        
                                List list  = new ArrayList();
                                Column groupByCol = Column.getColumn("UserLogonInfo", "COMPUTER_RESOURCE_ID");
                                list.add(groupByCol);
                                GroupByClause groupBy = new GroupByClause(list);
                                subSQ.setGroupByClause(groupBy);
                        
                                //Only logons that have not been logged off yet
                                Criteria criteria = new Criteria(Column.getColumn("UserLogonInfo", "LOGOFF_TIME"), 0, QueryConstants.EQUAL);
                                subSQ.setCriteria(criteria);
                        
                        
                                DerivedTable dtab = new DerivedTable("UserLogonInfo" , subSQ);
                        
                                // The LEFT join keeps every ManagedComputer row. A computer with
                                // no open logon gets a null USER_LOGON_COUNT.
                                selectQuery.addJoin(new Join(managedComputer, dtab, new String[]{"RESOURCE_ID"},new String[]{"COMPUTER_RESOURCE_ID"},Join.LEFT_JOIN));
                                Column userCountCol = new Column("UserLogonInfo","RECORD_ID"); 
                                userCountCol.setColumnAlias("USER_LOGON_COUNT");       
                                selectQuery.addSelectColumn(userCountCol);
                        }
                }          
         }
         catch(Exception e) {
            // A failure here is only logged. The query is returned with whatever joins were added
            // before the failure.
            logger.log(Level.WARNING, "Exception while dynamic join ---- :", (Throwable) e);
         }
      }
         
        return selectQuery;

     }
     
    /**
     * Filters are applied in a fixed order: derived-table criteria first, then outer criteria by
     * member type or report code, then inventory and time filters, then user scoping and the
     * parent's criteria. Some branches combine with the query's current criteria through
     * getCriteria and and(). Others pass a fresh Criteria straight to setCriteria, so the order
     * matters.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
      // Declared outside the try so applyUserScopeCriteria after the catch still receives the
      // code. It receives null if the failure happened before the parameter was read.
      String reportType = null;
      try {

         HttpServletRequest request = viewCtx.getRequest();
         String unique = viewCtx.getUniqueId();
         reportType = request.getParameter("selectedTreeElem");
         String resourceID = request.getParameter("RESOURCE_ID");
         String memberType = request.getParameter("memberType");
         String period = request.getParameter("PERIOD");
         String startDate = request.getParameter("startDate");
         String endDate = request.getParameter("endDate");
         String startTime = request.getParameter("startTime");
         String endTime = request.getParameter("endTime");
         String type = request.getParameter("type");
         String scheduleId = request.getParameter("scheduleID");
         String actionSource = request.getParameter("ACTION_SOURCE");
         String viewLocation = request.getParameter("viewLocation");
         // A missing or unreadable isScheduleReport value parses to false.
         Boolean isScheduleReport = Boolean.valueOf(Boolean.parseBoolean(request.getParameter("isScheduleReport")));
         ReportCriteriaUtil criUtil = ReportCriteriaUtil.getInstance();
         // Stays 0 when RESOURCE_ID is absent or empty. The member filters below then compare
         // against id 0.
         int resourceValue =0;
         ReportSelectQueryUtil.getInstance().setCriteriaInDerivedTable(selectQuery, "UserLogonInfo", null);
         // The usage counter is incremented only when both times are given and neither is
         // 00:00:00. Example: startTime 09:00:00 with endTime 00:00:00 is not counted.
         if((startTime!=null && endTime!=null) && !startTime.equalsIgnoreCase("00:00:00") && !endTime.equalsIgnoreCase("00:00:00"))
         {
                SYMReportUtil.increementParameterValue("UserLogonTimeSpecificationUsage");
         }
         // The SoMUtil scope criteria go to setCriteriaInDerivedTable under the UserLogonInfo name
         // that fetchAndCacheSelectQuery gives the derived count table.
         ReportSelectQueryUtil.getInstance().setCriteriaInDerivedTable(selectQuery, "UserLogonInfo", SoMUtil.getInstance().getScopeCriteria());
                  
         // These names match the ones in fetchAndCacheSelectQuery ("Common" prefix), and
         // they also suppress report-type handling.
         if(unique.equals("CommonUserLogonToDomainHistoryView") || unique.equals("CommonUserLogonToComputerHistoryView") )
         {
                 reportType="";
         }
         // Open logons only (LOGOFF_TIME 0), placed through the derived-table call rather than on
         // the outer query.
         if(unique.equals("CommonCurrentlyUserLogonView"))
         {
                 Criteria criteria = new Criteria(Column.getColumn("UserLogonInfo", "LOGOFF_TIME"), 0, QueryConstants.EQUAL);
                 ReportSelectQueryUtil.getInstance().setCriteriaInDerivedTable(selectQuery, "UserLogonInfo", criteria);
         }
         
         Float logonUsage = new Float(1.0F);
         if (resourceID != null && !resourceID.equals("")) {
            // A non-numeric RESOURCE_ID throws NumberFormatException. The catch then skips every
            // filter below, but user scoping and the parent's criteria still run.
            resourceValue = Integer.parseInt(resourceID);
            request.setAttribute("RESOURCE_ID", resourceID);
         }
         if (request.getParameter("LOGON_FREQUENCY") != null) {
            logonUsage = new Float(request.getParameter("LOGON_FREQUENCY"));
         }

         // A null, empty or "0" member type means no single resource is selected, so filters come
         // from the report code instead.
         if ((memberType == null) || memberType.equals("") || memberType.equals("0")) {
            if (reportType != null && !reportType.equals("")) {
               int reportConst = Integer.parseInt(reportType);
               // Code 9120 adds no filter, only groups the outer rows by computer id.
               if (reportConst == 9120) {
                  List list = new ArrayList();
                  Column groupByCol = Column.getColumn("UserLogonInfo", "COMPUTER_RESOURCE_ID");
                  list.add(groupByCol);
                  GroupByClause groupBy = new GroupByClause(list);
                  selectQuery.setGroupByClause(groupBy);
               }
                //Users with no current logon record whose last logon is older than 30 days
               else if (reportConst == 9040) {
                  // 30 & 0xffffffffL is still 30. Starting from a long keeps 30 × 24 × 60 × 60 ×
                  // 1000 = 2,592,000,000 ms exact, which is larger than Integer.MAX_VALUE
                  // (2,147,483,647).
                  int noOfDays = 30;
                  long noOfDayL = noOfDays & 0xffffffffl; // Get unsigned int value
                  long timeNow = System.currentTimeMillis();
                  long timePeriod = noOfDayL * 24 * 60 * 60 * 1000;
                  long timeBefore = timeNow - timePeriod;
                  Criteria crit = new Criteria(Column.getColumn("ADUser", "LAST_LOGON"), new Long(timeBefore), QueryConstants.LESS_THAN);

                  // A null value with 0 picks users that have no current-logon row. Combined with
                  // LAST_LOGON before the time 30 days ago, it lists users who have not logged on
                  // for 30 days.
                  Criteria criteria = new Criteria(Column.getColumn("ADCurrentUserLogon", "USER_RESOURCE_ID"), null, QueryConstants.EQUAL);
                  criteria = criteria.and(crit);
                  selectQuery.setCriteria(criteria);
               }
               else if (reportConst == 9070) {

                  // Rows whose CurrentComputerLogon computer id is null and whose ManagedDomain
                  // has IS_AD_DOMAIN set to true.
                  Criteria criteria = new Criteria(Column.getColumn("CurrentComputerLogon", "COMPUTER_RESOURCE_ID"), null, QueryConstants.EQUAL);
                  Criteria crit = new Criteria(Column.getColumn("ManagedDomain", "IS_AD_DOMAIN"), Boolean.valueOf(true), QueryConstants.EQUAL);
                  criteria = criteria.and(crit);
                  selectQuery.setCriteria(criteria);

               }
               // The code is echoed as a request attribute even when it matched none of the
               // branches above.
               request.setAttribute("selectedTreeElem", reportType);
               String domainName = request.getParameter("domainName");
               // Domain criteria from ResourceDataProvider are ANDed onto whatever the report
               // branch set, or used alone when nothing was set.
               if (domainName != null && !domainName.equals("")) {
                  Criteria criteria = selectQuery.getCriteria();
                  logger.log(Level.FINEST, "Criteria got from selectQuery :" + criteria);
                  Criteria crit = ResourceDataProvider.getDomainCriteria(domainName);
                  if (criteria != null) {
                     criteria = criteria.and(crit);
                  }
                  else {
                     criteria = crit;
                  }
                  selectQuery.setCriteria(criteria);
               }
            }
         }
         else {
            // A non-numeric memberType throws NumberFormatException. That is caught below, and the
            // inventory and time filters are skipped.
            int memberValue = Integer.parseInt(memberType);
            request.setAttribute("memberType", memberType);
            // Member type 2 filters by user id, 1 by computer id and 3 by controller id. Any other
            // number adds no member filter.
            if (memberValue == 2) {
               // With RESOURCE_ID missing, this becomes USER_RESOURCE_ID = 0.
               Criteria criteria = new Criteria(Column.getColumn("UserLogonInfo", "USER_RESOURCE_ID"), new Long(resourceValue), QueryConstants.EQUAL);
               if (reportType != null && !reportType.equals("")) {
                  int reportConst = Integer.parseInt(reportType);
                  if (reportConst == 9010) {
                     criteria = criteria.and(new Criteria(Column.getColumn("UserLogonInfo", "LOGOFF_TIME"), 0, QueryConstants.EQUAL));
                  }
               }
               // getSession() creates a session when none exists, so the flag below always has
               // somewhere to live.
               HttpSession session = request.getSession();
               // When the request names its source, the session flag records whether the domain
               // history view was opened from CommonCurrentlyUserLogonView. Later requests without
               // ACTION_SOURCE read the flag back, so the LOGOFF_TIME 0 filter keeps applying
               // until a request with another source sets it to false.
               if (actionSource != null) {
                  if (unique.equals("CommonUserLogonToDomainHistoryView") && actionSource.equals("CommonCurrentlyUserLogonView")) {
                     criteria = criteria.and(new Criteria(Column.getColumn("UserLogonInfo", "LOGOFF_TIME"), 0, QueryConstants.EQUAL));
                     session.setAttribute("isFromCurrentlyUserLogonView", "true");

                  }
                  else {
                     session.setAttribute("isFromCurrentlyUserLogonView", "false");
                  }
               }
               else {
                  if (unique.equals("CommonUserLogonToDomainHistoryView") && "true".equals(session.getAttribute("isFromCurrentlyUserLogonView"))) {
                     criteria = criteria.and(new Criteria(Column.getColumn("UserLogonInfo", "LOGOFF_TIME"), 0, QueryConstants.EQUAL));
                  }
               }
               selectQuery.setCriteria(criteria);
            }
            else if (memberValue == 1) {
               // Computer member filter. With code 9200 it is narrowed to logons not yet logged
               // off, matching that report's open-logon count.
               Criteria criteria = new Criteria(Column.getColumn("UserLogonInfo", "COMPUTER_RESOURCE_ID"), new Long(resourceValue), QueryConstants.EQUAL);
               if (reportType != null && !reportType.equals("")) {
                  int reportConst = Integer.parseInt(reportType);
                  if (reportConst == 9200) {
                     criteria = criteria.and(new Criteria(Column.getColumn("UserLogonInfo", "LOGOFF_TIME"), 0, QueryConstants.EQUAL));
                  }
               }
               selectQuery.setCriteria(criteria);
            }
            else if (memberValue == 3) {
               // Controller member filter on UserLogonRecordDCRel.DC_RESOURCE_ID. It is set on its
               // own, with no report-code narrowing.
               Criteria criteria = new Criteria(Column.getColumn("UserLogonRecordDCRel", "DC_RESOURCE_ID"), new Long(resourceValue), QueryConstants.EQUAL);
               selectQuery.setCriteria(criteria);
            }
         }
         // Inventory view with no type, or type All: the criteria become just computer id equal to
         // the raw RESOURCE_ID string. Nothing set above is combined into it.
         if (viewLocation != null && viewLocation.equalsIgnoreCase("inventory") && (type == null || type.equals("All"))) {
            selectQuery.setCriteria(new Criteria(Column.getColumn("UserLogonInfo", "COMPUTER_RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
         }
         // type chooses which timestamp the window covers: logoffTime, logonTime or both. A PERIOD
         // value wins over startDate. With neither present, timePeriodCrit stays null.
         if (type != null && !type.equals("") && !type.equals("All")) {
            Criteria allCrit = selectQuery.getCriteria();
            Criteria timePeriodCrit = null;
            if (period != null && !period.equals("")) {
               String timePeriod = period;
               timePeriodCrit = getTimePeriodCriteria(type, timePeriod, startTime, endTime);
            }
            else if (startDate != null && !startDate.equals("")) {
               timePeriodCrit = getCustomPeriodCriteria(type, startDate, endDate, startTime, endTime);
            }
            // For 9080, 9090 and 9100 the window goes into the derived table, so it limits which
            // logons are counted rather than which outer rows appear. Example: a user with 10
            // logons, 3 inside the window, shows a count of 3.
            if(reportType!=null && !reportType.equals("") && (Integer.parseInt(reportType)==9080 || Integer.parseInt(reportType)==9090||Integer.parseInt(reportType)==9100) )
            {
                ReportSelectQueryUtil.getInstance().setCriteriaInDerivedTable(selectQuery, "UserLogonInfo", timePeriodCrit);
            }
            else
            {
                // When timePeriodCrit is null and there is no existing criteria, allCrit stays
                // null, and the inventory computer filter below then stands alone.
                if (allCrit != null) {
                   allCrit = allCrit.and(timePeriodCrit);
                }
                else {
                   allCrit = timePeriodCrit;
                }
                // In the inventory view the computer filter is ANDed onto the time criteria here,
                // instead of replacing them as in the type-All case above.
                if (viewLocation != null && viewLocation.equalsIgnoreCase("inventory")) {
                   Criteria computerCrit = new Criteria(Column.getColumn("UserLogonInfo", "COMPUTER_RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                   allCrit = (allCrit != null) ? allCrit.and(computerCrit) : computerCrit;
                }
                selectQuery.setCriteria(allCrit);
            }
            
         }

                
         // The SQL is rendered only for the FINEST log. If rendering throws
         // QueryConstructionException, it is logged as a warning like any other failure in this
         // block.
         String sqlQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
         logger.log(Level.FINEST, "##INSIDE setCriteria method.., Unique id :" + viewCtx.getUniqueId() + " \n selectQuery : " + sqlQuery);
      }
      catch (Exception ex) {
         logger.log(Level.WARNING, "Exception occured while setting the criteria on user reports due to : ", (Throwable) ex);
      }
      // Runs after the catch, so user scoping and the parent's criteria apply even when the
      // filters above stopped partway.
      applyUserScopeCriteria(selectQuery, viewCtx, reportType);
      super.setCriteria(selectQuery, viewCtx);
      try
      {
        logger.log(Level.INFO, "View name is "+viewCtx.toString());
        // The final query is rendered again for logging. A QueryConstructionException at this
        // point is logged as SEVERE and does not stop the method.
        logger.log(Level.INFO, "The select query for the Userlogon Report is "+RelationalAPI.getInstance().getSelectSQL(selectQuery));
      } catch (QueryConstructionException ex)
      {
        Logger.getLogger(UserlogonTrackingReportTRAction.class.getName()).log(Level.SEVERE, null, ex);
      }
}

    /**
     * Limits codes 9010 and 9080, the two whose derived tables join UserResourceMapping, to logons
     * mapped to the current LOGIN_ID unless the user holds the All_Managed_Computer role. A null,
     * empty or non-numeric code returns without change, and so do the two history views, because
     * setCriteria blanks their code.
     */
    private void applyUserScopeCriteria(SelectQuery selectQuery, ViewContext viewCtx, String reportType) {
        if (reportType == null || reportType.equals("")) {
            return;
        }
        int reportConst;
        try {
            reportConst = Integer.parseInt(reportType);
        }
        catch (NumberFormatException e) {
            return;
        }
        if (reportConst == 9010 || reportConst == 9080) {
            Long loginID = null;
            boolean isAdmin = false;
            try {
                loginID = SYMClientUtil.getLoginId(viewCtx.getRequest());
                isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
            }
            catch (Exception ex) {
                logger.log(Level.WARNING, "Exception occured while checking the user role for user reports due to : ", (Throwable) ex);
                // A failed role check counts as not holding the role, so the restriction is still
                // applied. If getLoginId itself failed, loginID stays null in the criterion.
                isAdmin = false;
            }
            if (!isAdmin) {
                try {
                    Criteria userCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
                    // Placed in the derived table by its name, so only the current login's mapped
                    // logons are counted, and users with none drop out through the outer INNER
                    // join.
                    ReportSelectQueryUtil.getInstance().setCriteriaInDerivedTable(selectQuery, "UserLogonInfo", userCriteria);
                }
                catch (Exception ex) {
                    logger.log(Level.WARNING, "Exception occured while setting the user criteria on user reports due to : ", (Throwable) ex);
                }
            }
        }
    }

    /**
     * Builds a window on LOGOFF_TIME for logoffTime and on LOGON_TIME for logonTime, and ORs the
     * two for both, so a row matches if either timestamp falls inside. Each day range is ANDed
     * with the time-of-day range on its matching _COMPONENT column when one is given. Any other
     * type returns null.
     */
    public Criteria getTimePeriodCriteria(String type, String noOfDays, String startTimeStr, String endTimeStr) {
        logger.log(Level.FINEST, "In getTimePeriodCriteria, type : " + type);
        Criteria critStart = null;
        Criteria critEnd = null;
        if (type.equals("logoffTime") || type.equals("both")) {
            critStart = getNoOfDaysCriteria(noOfDays, "LOGOFF_TIME");
            Criteria timeCrit = getTimeColCriteria(startTimeStr, endTimeStr, "LOGOFF_TIME_COMPONENT");
            if (timeCrit != null) {
                critStart = critStart.and(timeCrit);
            }
        }
        if (type.equals("logonTime") || type.equals("both")) {
            critEnd = getNoOfDaysCriteria(noOfDays, "LOGON_TIME");
            Criteria timeCrit = getTimeColCriteria(startTimeStr, endTimeStr, "LOGON_TIME_COMPONENT");
            if (timeCrit != null) {
                critEnd = critEnd.and(timeCrit);
            }
            // For both, critStart already holds the logoff side and is ORed with the logon side.
            // For logonTime alone, the logon side is returned as it is.
            if (critStart != null) {
                critStart = critStart.or(critEnd);
            }
            else {
                critStart = critEnd;
            }
        }
        return critStart;
    }

    /**
     * Turns a period value into a range on the given UserLogonInfo column, using date1 and date2
     * from DateTime.determine_From_To_Times. The lower bound date1 is exclusive and the upper
     * bound is date2 minus 1000 ms, inclusive. Returns null when no table comes back or when any
     * exception is thrown, which is printed.
     */
    public Criteria getNoOfDaysCriteria(String noOfDays, String columnName) {
        logger.log(Level.FINEST, "In getNoOfDaysCriteria, noOfDays : " + noOfDays);
        Long startDate = null;
        Long endDate = null;
        Criteria crit = null;
        try {
            Hashtable periodValuesHash = DateTime.determine_From_To_Times(noOfDays);
            if (periodValuesHash != null) {
                startDate = (Long) periodValuesHash.get("date1");
                // Example: date2 of 1,000,000 gives an upper bound of 999,000, so rows stamped
                // 999,500 or exactly 1,000,000 fall outside.
                long enddateVal = ((Long) periodValuesHash.get("date2")).longValue() - 1000L;
                endDate = Long.valueOf(enddateVal);
                Column timeCol = Column.getColumn("UserLogonInfo", columnName);
                crit = new Criteria(timeCol, startDate, QueryConstants.GREATER_THAN);
                Criteria criteria = new Criteria(timeCol, endDate, QueryConstants.LESS_EQUAL);
                crit = crit.and(criteria);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return crit;
    }

    /**
     * Same type rules as getTimePeriodCriteria: logoffTime, logonTime, or both ORed together. The
     * bounds here come from explicit date strings instead of a period value.
     */
    public Criteria getCustomPeriodCriteria(String type, String startDateStr, String endDateStr, String startTimeStr, String endTimeStr) {
        Criteria critStart = null;
        Criteria critEnd = null;
        if (type.equals("logoffTime") || type.equals("both")) {
            critStart = getStartEndCriteria(startDateStr, endDateStr, startTimeStr, endTimeStr, "LOGOFF_TIME", "LOGOFF_TIME_COMPONENT");
        }
        if (type.equals("logonTime") || type.equals("both")) {
            critEnd = getStartEndCriteria(startDateStr, endDateStr, startTimeStr, endTimeStr, "LOGON_TIME", "LOGON_TIME_COMPONENT");
            if (critStart != null) {
                critStart = critStart.or(critEnd);
            }
            else {
                critStart = critEnd;
            }
        }
        return critStart;
    }

    /**
     * The start date from Utils.getTime is an inclusive lower bound and the end from
     * ReportsCriteriaUtil.getDayEndTime is an inclusive upper bound. Each is added only when
     * non-null. Example: with no start date and an end of E, the range is only dateCol <= E.
     */
    public Criteria getStartEndCriteria(String startDateStr, String endDateStr, String startTimeStr, String endTimeStr, String dateCol, String timeCol) {
        Long startDate = Utils.getTime(startDateStr);
        // The end date is widened to the last moment of that day minus two seconds: midnight of
        // the end day + 86400000 ms (one day) - 2000 ms. For an end day starting at 0 this gives
        // 86398000. An end date that is missing or unreadable leaves endDate null.
        Long endDate = ReportsCriteriaUtil.getDayEndTime(endDateStr);
        Criteria crit = null;
        if (startDate != null) {
            crit = new Criteria(Column.getColumn("UserLogonInfo", dateCol), startDate, QueryConstants.GREATER_EQUAL);
        }
        if (endDate != null) {
            Criteria criteria = new Criteria(Column.getColumn("UserLogonInfo", dateCol), endDate, QueryConstants.LESS_EQUAL);
            if (crit != null) {
                crit = crit.and(criteria);
            }
            else {
                crit = criteria;
            }
        }
        // The time-of-day range is ANDed onto whatever date range was built above.
        Criteria timeCrit = getTimeColCriteria(startTimeStr, endTimeStr, timeCol);
        if (timeCrit != null) {
            crit = crit.and(timeCrit);
        }
        return crit;
    }

    /**
     * Converts both strings to minutes since midnight and compares timeCol with them inclusively.
     * A value of 0 means no bound, so a start of 00:00 leaves only an upper bound and two zeros
     * return null. Example: 09:30 and 17:45 give 570 <= timeCol <= 1065.
     */
    public Criteria getTimeColCriteria(String startTimeStr, String endTimeStr, String timeCol) {
        int startTime = getTimeInMinutes(startTimeStr);
        int endTime = getTimeInMinutes(endTimeStr);
        Criteria timeCrit = null;
        if (startTime != 0) {
            timeCrit = new Criteria(Column.getColumn("UserLogonInfo", timeCol), Integer.valueOf(startTime), QueryConstants.GREATER_EQUAL);
        }
        if (endTime != 0) {
            Criteria criteria = new Criteria(Column.getColumn("UserLogonInfo", timeCol), Integer.valueOf(endTime), QueryConstants.LESS_EQUAL);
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
     * Reads only the first two colon-separated fields, so 08:15:00 gives 8 × 60 + 15 = 495 and the
     * seconds are ignored. The input must be non-null and hold integer hour and minute parts
     * separated by a colon, or split and parseInt throw.
     */
    public static int getTimeInMinutes(String timeStr) {
        String[] timeArr = timeStr.split(":");
        int hour = Integer.parseInt(timeArr[0]);
        int min = Integer.parseInt(timeArr[1]);
        int time = hour * 60 + min;
        return time;
    }
}
