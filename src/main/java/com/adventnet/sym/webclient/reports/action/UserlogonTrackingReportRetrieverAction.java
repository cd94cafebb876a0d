/*
 * Adjusts the query behind the user logon tracking report views before it runs.
 * fetchAndCacheSelectQuery reads a report id from the selectedTreeElem request parameter and joins
 * a grouped sub query over UserLogonInfo, named UserLogonInfo itself, to the view's base table, so
 * each row carries a USER_LOGON_COUNT. setCriteria then adds filters from request parameters:
 * scope and login filters pushed into that derived table, report-specific conditions on the outer
 * query, and date and time-of-day windows. Those windows come from getTimePeriodCriteria or
 * getCustomPeriodCriteria, which reach down through getNoOfDaysCriteria or getStartEndCriteria to
 * getTimeColCriteria and getTimeInMinutes. Both methods clear the report id for the two history
 * views, so no id-specific join or filter applies to them.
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
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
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

/**
 * Holds no state besides the logger, so every choice is made from the request and the view's
 * unique id on each call.
 */
public class UserlogonTrackingReportRetrieverAction extends DCViewRetrieverAction 
{
    /**
     * Traces built criteria at FINEST and the final SQL at INFO.
     */
    private Logger logger = Logger.getLogger(UserlogonTrackingReportRetrieverAction.class.getName());
    
    /**
     * Starts from the parent's query and, only when it holds no sub query yet, adds one
     * derived-table join chosen by the report id; a query that already holds a sub query comes
     * back untouched. Any failure, such as a non-numeric report id, is logged and the query is
     * still returned, without the join if the failure came before it.
     */
    @Override
    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception 
    {
    	
        SelectQuery selectQuery = super.fetchAndCacheSelectQuery(viewCtx);        
    	logger.log(Level.INFO, "view is : " + viewCtx.toString());
        if(!selectQuery.containsSubQuery())
        {
        	try {
            	HttpServletRequest request = viewCtx.getRequest();
                String reportType = request.getParameter("selectedTreeElem");
				String unique = viewCtx.getUniqueId();
                // The history views ignore selectedTreeElem; setCriteria clears it the same way,
                // so both methods agree that no report-specific join or filter applies to them.
                if (unique.equals("CommonUserLogonToDomainHistoryView") || unique.equals("CommonUserLogonToComputerHistoryView")) {
                	reportType = "";
                }
           
            	// A null or empty report id leaves the query as the parent built it.
            	if( (reportType != null) && (! reportType.equals("") ) )
                {
                    // Each report id joins a grouped UserLogonInfo sub query to the view
                    int reportConst = Integer.parseInt(reportType);
                    // 9080 counts logon records per user: the sub query groups by
                    // USER_RESOURCE_ID, keeps only records on a managed computer through its inner
                    // join, and is inner-joined to Resource, so users with no such record drop
                    // out.
                    if (reportConst == 9080)
                    {
                    	Table userResourceTable = Table.getTable("Resource");
                    	SelectQuery subSQ = new SelectQueryImpl(Table.getTable("UserLogonInfo"));
					    // This left join adds no selected column; setCriteria relies on it when it
					    // pushes a UserResourceMapping LOGIN_ID filter into this derived table for
					    // 9010 and 9080.
					    subSQ.addJoin(new Join("UserLogonInfo","UserResourceMapping", 
				           new String [] {"COMPUTER_RESOURCE_ID"},
	        			   new String [] {"RESOURCE_ID"}, Join.LEFT_JOIN)); 
					    subSQ.addSelectColumn(Column.getColumn("UserLogonInfo", "USER_RESOURCE_ID"));
					    // The count keeps the alias RECORD_ID so the outer query can read it as
					    // UserLogonInfo.RECORD_ID through the derived table.
					    Column column_group_resource_id = Column.getColumn("UserLogonInfo", "RECORD_ID").count();
					    column_group_resource_id.setColumnAlias("RECORD_ID");
					    subSQ.addSelectColumn(column_group_resource_id); 

					    Join managedComputerJoin = new Join("UserLogonInfo", "ManagedComputer",
			   				new String[] {"COMPUTER_RESOURCE_ID"}, 
			   				new String[] {"RESOURCE_ID"}, Join.INNER_JOIN); 
						subSQ.addJoin(managedComputerJoin);
								           
						List list = new ArrayList();
						Column groupByCol = Column.getColumn("UserLogonInfo", "USER_RESOURCE_ID");
						list.add(groupByCol);
						GroupByClause groupBy = new GroupByClause(list);
       					subSQ.setGroupByClause(groupBy);		           
				           
				        // The derived table takes the base table's name, which is the name
				        // setCriteria passes to setCriteriaInDerivedTable when it adds filters to
				        // this sub query.
				        DerivedTable dtab = new DerivedTable("UserLogonInfo",subSQ);
				        selectQuery.addJoin(new Join(userResourceTable,dtab,new String[]{"RESOURCE_ID"},new String[]{"USER_RESOURCE_ID"},Join.INNER_JOIN));
				        // This column names the derived table's count, not the base table's
				        // RECORD_ID, and shows it as USER_LOGON_COUNT; a user with 12 logon
				        // records on managed computers shows 12.
				        Column userCountCol = new Column("UserLogonInfo","RECORD_ID");
				        userCountCol.setColumnAlias("USER_LOGON_COUNT");
				        selectQuery.addSelectColumn(userCountCol);
                    }	
                    else if (reportConst == 9090)
                    {
	                    // 9090 counts logon records per managed computer: the sub query groups by
	                    // COMPUTER_RESOURCE_ID, and the inner join on the outer side drops
	                    // computers that have no record.
	                    Table managedComputerTable = Table.getTable("ManagedComputer");
						SelectQuery subSQ = new SelectQueryImpl(Table.getTable("UserLogonInfo"));
				        	    
					    Join managedComputerJoin = new Join("UserLogonInfo", "ManagedComputer", 
			   				new String[] {"COMPUTER_RESOURCE_ID"}, 
			   				new String[] {"RESOURCE_ID"}, Join.INNER_JOIN); 
	        			subSQ.addJoin(managedComputerJoin);
	        			subSQ.addSelectColumn(Column.getColumn("UserLogonInfo", "COMPUTER_RESOURCE_ID"));
	        			Column column_record_id = Column.getColumn("UserLogonInfo", "RECORD_ID").count();
	        			column_record_id.setColumnAlias("RECORD_ID");
	        			subSQ.addSelectColumn(column_record_id);
	        		           
						List list = new ArrayList();
	        			Column groupByCol = Column.getColumn("UserLogonInfo", "COMPUTER_RESOURCE_ID");
	        			list.add(groupByCol);
	       				GroupByClause groupBy = new GroupByClause(list);
	       				subSQ.setGroupByClause(groupBy);		           
				           
				        DerivedTable dtab = new DerivedTable("UserLogonInfo",subSQ);
				        selectQuery.addJoin(new Join(managedComputerTable,dtab,new String[]{"RESOURCE_ID"},new String[]{"COMPUTER_RESOURCE_ID"},Join.INNER_JOIN));
				        Column userCountCol = new Column("UserLogonInfo","RECORD_ID");
				        userCountCol.setColumnAlias("USER_LOGON_COUNT");
				        selectQuery.addSelectColumn(userCountCol);            	
                    }	
                    else if (reportConst == 9100)
                    {
	                    // 9100 builds the same per-computer count as 9090 but inner-joins it to
	                    // ADDomainController, so only controllers whose resource id matches a
	                    // computer with logon records appear.
	                    Table adDomainControllerTable = Table.getTable("ADDomainController");
	                    SelectQuery subSQ = new SelectQueryImpl(Table.getTable("UserLogonInfo"));
	                    
					    Join managedComputerJoin = new Join("UserLogonInfo", "ManagedComputer", 
			   				new String[] {"COMPUTER_RESOURCE_ID"}, 
			   				new String[] {"RESOURCE_ID"}, Join.INNER_JOIN); 
	        			subSQ.addJoin(managedComputerJoin);
	        			subSQ.addSelectColumn(Column.getColumn("UserLogonInfo", "COMPUTER_RESOURCE_ID"));
	        			Column column_record_id = Column.getColumn("UserLogonInfo", "RECORD_ID").count();
	        			column_record_id.setColumnAlias("RECORD_ID");
	        			subSQ.addSelectColumn(column_record_id);
	        		           
						List list = new ArrayList();
	        			Column groupByCol = Column.getColumn("UserLogonInfo", "COMPUTER_RESOURCE_ID");
	        			list.add(groupByCol);
	       				GroupByClause groupBy = new GroupByClause(list);
	       				subSQ.setGroupByClause(groupBy);
	       				
	                    DerivedTable dtab = new DerivedTable("UserLogonInfo",subSQ);
	                    selectQuery.addJoin(new Join(adDomainControllerTable, dtab,new String[] {"RESOURCE_ID"}, new String[] {"COMPUTER_RESOURCE_ID"}, Join.INNER_JOIN));
	        			Column userCountCol = new Column("UserLogonInfo","RECORD_ID");
	        			userCountCol.setColumnAlias("USER_LOGON_COUNT");
	        			selectQuery.addSelectColumn(userCountCol);            	
                		
                    }	
                    else if (reportConst == 9110)
                    {
                    	// 9110 counts per domain controller: records are linked to a controller
                    	// through UserLogonRecordDCRel and grouped by DC_RESOURCE_ID. The count is
                    	// over USER_RESOURCE_ID values, so one user logging on three times through
                    	// one controller adds three, not one.
                    	Table adDomainControllerTable = Table.getTable("ADDomainController");
						SelectQuery subSQ = new SelectQueryImpl(Table.getTable("UserLogonInfo"));
					    
					    Join managedComputerJoin = new Join("UserLogonInfo", "ManagedComputer",
			   				new String[] {"COMPUTER_RESOURCE_ID"}, 
			   				new String[] {"RESOURCE_ID"}, Join.INNER_JOIN); 
					    subSQ.addJoin(managedComputerJoin);

						subSQ.addJoin(new Join("UserLogonInfo", "UserLogonRecordDCRel", new String [] {"RECORD_ID"}, 
								new String [] {"RECORD_ID"}, Join.INNER_JOIN));
					    subSQ.addSelectColumn(Column.getColumn("UserLogonRecordDCRel","DC_RESOURCE_ID"));	           
						Column column_user_resource_id = Column.getColumn("UserLogonInfo", "USER_RESOURCE_ID").count();
						column_user_resource_id.setColumnAlias("USER_RESOURCE_ID");
					    subSQ.addSelectColumn(column_user_resource_id);
					       
					    List list = new ArrayList();
						Column groupByCol = Column.getColumn("UserLogonRecordDCRel", "DC_RESOURCE_ID");
						list.add(groupByCol);
       					GroupByClause groupBy = new GroupByClause(list);
       					subSQ.setGroupByClause(groupBy);	           
				       
				        DerivedTable dtab = new DerivedTable("UserLogonInfo",subSQ);
				        RelationalAPI.getInstance().getSelectSQL(selectQuery);
				        RelationalAPI.getInstance().getSelectSQL(subSQ);
					    // Unlike the other ids this is a left join, which keeps controllers with
					    // no linked record; their USER_LOGON_COUNT is null rather than zero.
					    selectQuery.addJoin(new Join(adDomainControllerTable, dtab, new String [] {"RESOURCE_ID"}, new String [] {"DC_RESOURCE_ID"},Join.LEFT_JOIN));
				    	Column userCountCol = new Column("UserLogonInfo","USER_RESOURCE_ID");
					    userCountCol.setColumnAlias("USER_LOGON_COUNT");
				    	selectQuery.addSelectColumn(userCountCol);
                    }
                    else if (reportConst == 9010)
                    {
                    	// 9010 counts, per user, the records whose LOGOFF_TIME is 0, and
                    	// inner-joins that count to CurrentUserLogon on USER_RESOURCE_ID.
                    	Table dcuserCollectionMapping = Table.getTable("CurrentUserLogon");
	    				SelectQuery subSQ = new SelectQueryImpl(Table.getTable("UserLogonInfo"));
	    				subSQ.addJoin(new Join("UserLogonInfo","UserResourceMapping", 
				           new String [] {"COMPUTER_RESOURCE_ID"},
				           new String [] {"RESOURCE_ID"}, Join.LEFT_JOIN)); 
	    				subSQ.addSelectColumn(Column.getColumn("UserLogonInfo", "USER_RESOURCE_ID"));
	        			// Here the count is aliased USER_LOGON_COUNT inside the sub query, so the
	        			// outer column below reads it under that name instead of RECORD_ID.
	        			Column column_config_data = Column.getColumn("UserLogonInfo", "USER_RESOURCE_ID").count();
	        			column_config_data.setColumnAlias("USER_LOGON_COUNT");
	        			subSQ.addSelectColumn(column_config_data);
	        		           
	        			Join managedComputerJoin = new Join("UserLogonInfo", "ManagedComputer", 
			   				new String[] {"COMPUTER_RESOURCE_ID"}, 
			   				new String[] {"RESOURCE_ID"}, Join.INNER_JOIN); 
				        subSQ.addJoin(managedComputerJoin);
				           
	                    List list = new ArrayList();
	                    Column groupByCol = Column.getColumn("UserLogonInfo", "USER_RESOURCE_ID");
	                    list.add(groupByCol);
	                    GroupByClause groupBy = new GroupByClause(list);
	                    subSQ.setGroupByClause(groupBy);	           
				           
				    	// Only records with LOGOFF_TIME equal to 0 are grouped and counted.
				    	Criteria criteria = new Criteria(Column.getColumn("UserLogonInfo", "LOGOFF_TIME"), 0, QueryConstants.EQUAL);
				    	subSQ.setCriteria(criteria);
				    	
		                DerivedTable dtab = new DerivedTable("UserLogonInfo",subSQ);
	                    selectQuery.addJoin(new Join(dcuserCollectionMapping, dtab, new String[] {"USER_RESOURCE_ID"}, new String[] {"USER_RESOURCE_ID"}, Join.INNER_JOIN));
	                    Column userCountCol = new Column("UserLogonInfo","USER_LOGON_COUNT");
				    	userCountCol.setColumnAlias("USER_LOGON_COUNT");
				    	selectQuery.addSelectColumn(userCountCol);            	
                    	
                    	
                    } else if (reportConst == 9200)
                    {
                    	// 9200 counts, per managed computer, the records whose LOGOFF_TIME is 0;
                    	// the left join keeps every outer ManagedComputer row, giving a null count
                    	// for computers with none.
                    	Table  managedComputer= Table.getTable("ManagedComputer");
	    				SelectQuery subSQ = new SelectQueryImpl(Table.getTable("UserLogonInfo"));
	        			Join managedComputerJoin = new Join("UserLogonInfo", "ManagedComputer", 
			   				new String[] {"COMPUTER_RESOURCE_ID"}, 
			   				new String[] {"RESOURCE_ID"}, Join.INNER_JOIN); 
				        subSQ.addJoin(managedComputerJoin);
	    				subSQ.addSelectColumn(Column.getColumn("UserLogonInfo", "COMPUTER_RESOURCE_ID"));
	        			Column column_record_id = Column.getColumn("UserLogonInfo", "RECORD_ID").count();
	        			column_record_id.setColumnAlias("RECORD_ID");
	        			subSQ.addSelectColumn(column_record_id);
				           
	                    List list = new ArrayList();
	                    Column groupByCol = Column.getColumn("UserLogonInfo", "COMPUTER_RESOURCE_ID");
	                    list.add(groupByCol);
	                    GroupByClause groupBy = new GroupByClause(list);
	                    subSQ.setGroupByClause(groupBy);	           
				           
				    	Criteria criteria = new Criteria(Column.getColumn("UserLogonInfo", "LOGOFF_TIME"), 0, QueryConstants.EQUAL);
				    	subSQ.setCriteria(criteria);
				    	
		                DerivedTable dtab = new DerivedTable("UserLogonInfo",subSQ);
	                    selectQuery.addJoin(new Join(managedComputer, dtab, new String[] {"RESOURCE_ID"}, new String[] {"COMPUTER_RESOURCE_ID"}, Join.LEFT_JOIN));
	                    Column userCountCol = new Column("UserLogonInfo","RECORD_ID");
				    	userCountCol.setColumnAlias("USER_LOGON_COUNT");
				    	selectQuery.addSelectColumn(userCountCol);            	
                    	
                    }
                    
                }
        	} catch(Exception e) {
        		// Catching here means a bad report id or a failed join leaves the query as far as
        		// it was built, and the view still runs.
        		logger.log(Level.WARNING,"Exception while dynamic join ---- :",e);
            }
        }
        return selectQuery;
    
    }
   /**
    * Applies request-driven filters in stages, each with its own catch so a failure in one does
    * not skip the next: general and report-specific criteria first, then the login restriction for
    * 9010 and 9080, then the parent's setCriteria, after which the final SQL is logged.
    */
   @Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        try {
        	HttpServletRequest request = viewCtx.getRequest();
            String unique = viewCtx.getUniqueId();
			String reportType = request.getParameter("selectedTreeElem");	
			String resourceID = request.getParameter("RESOURCE_ID");	
			request.getParameter("memberType");
			
			String period = request.getParameter("PERIOD");
			String startDate = request.getParameter("startDate");
			String endDate = request.getParameter("endDate");
			String startTime = request.getParameter("startTime");
			String endTime = request.getParameter("endTime");
			String type = request.getParameter("type");
			
			request.getParameter("scheduleID");
			request.getParameter("ACTION_SOURCE");
			String viewLocation = request.getParameter("viewLocation");
			Boolean.parseBoolean(request.getParameter("isScheduleReport"));
			ReportCriteriaUtil.getInstance();
						
			int resourceValue = 0;
			
			ReportSelectQueryUtil.getInstance().setCriteriaInDerivedTable(selectQuery,"UserLogonInfo",null);
			// Counts a use of time-of-day filtering only when both times are given and neither is
			// midnight, which matches getTimeColCriteria, where 0 minutes adds no bound.
			if(startTime != null && endTime != null && !startTime.equalsIgnoreCase("00:00:00") && !endTime.equalsIgnoreCase("00:00:00")) {
				SYMReportUtil.increementParameterValue("UserLogonTimeSpecificationUsage");
				
			}
			// The scope criteria is handed to setCriteriaInDerivedTable for the table named
			// UserLogonInfo rather than set on the outer query.
			ReportSelectQueryUtil.getInstance().setCriteriaInDerivedTable(selectQuery, "UserLogonInfo", SoMUtil.getInstance().getScopeCriteria());
	    	
		    	 if (unique.equals("CommonUserLogonToDomainHistoryView") || unique.equals("CommonUserLogonToComputerHistoryView")) {
                	reportType = "";
                }
	
				// The currently-logged-on view keeps only records whose LOGOFF_TIME is 0, applied
				// through the derived table like the scope criteria.
				if( unique.equals("CommonCurrentlyUserLogonView")){
				
					Criteria criteria = new Criteria(Column.getColumn("UserLogonInfo", "LOGOFF_TIME"), 0, QueryConstants.EQUAL);
					ReportSelectQueryUtil.getInstance().setCriteriaInDerivedTable(selectQuery, "UserLogonInfo", criteria);
                }
				 Float logonUsage = new Float(1);
                // A non-numeric RESOURCE_ID throws NumberFormatException here and ends this first
                // stage; a valid id is also put on the request as an attribute.
                if ((resourceID != null) && !resourceID.equals("")) {
                	resourceValue = Integer.parseInt(resourceID);
                	request.setAttribute("RESOURCE_ID",resourceID);
                	
                }
                // Likewise a LOGON_FREQUENCY that is not a number throws and ends this stage;
                // without the parameter the value stays 1.
                if (request.getParameter("LOGON_FREQUENCY") != null) {
                	logonUsage = new Float(request.getParameter("LOGON_FREQUENCY")); 
                }
                if ((reportType != null) && !reportType.equals("")) {
                    int reportConst = Integer.parseInt(reportType);
                                        
                    // 9120 groups the outer query by COMPUTER_RESOURCE_ID, replacing any group-by
                    // clause it had.
                    if (reportConst == 9120) {
                    	List list = new ArrayList();
						Column groupByCol = Column.getColumn("UserLogonInfo", "COMPUTER_RESOURCE_ID");
						list.add(groupByCol);
       					GroupByClause groupBy = new GroupByClause(list);
       					selectQuery.setGroupByClause(groupBy);
                    } 
                    else if (reportConst == 9040)
                    {
                    	int noOfDays = 30;
	            		// Users with no current logon whose last logon is older than the period
						long noOfDayL = (long)noOfDays & 0xffffffffl;
						long timeNow = System.currentTimeMillis();
						// Computed in long because 30 days is 30 × 24 × 60 × 60 × 1000 =
						// 2,592,000,000 ms, above the int limit of 2,147,483,647.
						long timePeriod = noOfDayL * 24 * 60 * 60 * 1000;
						long timeBefore = timeNow - timePeriod;
						
						Criteria crit = new Criteria(Column.getColumn("ADUser", "LAST_LOGON"), new Long(timeBefore), QueryConstants.LESS_THAN);
						Criteria criteria = new Criteria(Column.getColumn("ADCurrentUserLogon", "USER_RESOURCE_ID"), null, QueryConstants.EQUAL);
						criteria = criteria.and(crit);
						// This replaces whatever criteria the outer query held; the domain filter
						// further down is ANDed onto it.
						selectQuery.setCriteria(criteria);
                    }
                    else if (reportConst == 9070)
                    {
                    	// 9070 pairs a null COMPUTER_RESOURCE_ID in CurrentComputerLogon with
                    	// IS_AD_DOMAIN true, again replacing the outer criteria.
                    	Criteria criteria = new Criteria(Column.getColumn("CurrentComputerLogon", "COMPUTER_RESOURCE_ID"), null, QueryConstants.EQUAL);
						Criteria crit = new Criteria(Column.getColumn("ManagedDomain", "IS_AD_DOMAIN"), true, QueryConstants.EQUAL);
						criteria = criteria.and(crit);
						selectQuery.setCriteria(criteria);
						}
					
                    request.setAttribute("selectedTreeElem",reportType);                    
				    // This is called to check if it is a domain level.
				      String domainName = request.getParameter("domainName");
				      // The domain filter is ANDed onto whatever the outer query holds, including
				      // what 9040 or 9070 just set, or stands alone; it applies only when a report
				      // id is present.
				      if(domainName != null && !domainName.equals("") ) {
				      	Criteria criteria = selectQuery.getCriteria();
				      	logger.log(Level.FINEST,"Criteria got from selectQuery :"+criteria);
				      	Criteria crit = ResourceDataProvider.getDomainCriteria(domainName);
				      	if(criteria != null) {
				      		criteria = criteria.and(crit);
				      	} else {
				      		criteria = crit;
				      	}
				      	selectQuery.setCriteria(criteria);
				      	
                	}	
						
                   
                }
                // In the inventory view with no type or type All, the outer criteria is replaced
                // by one match of COMPUTER_RESOURCE_ID against the RESOURCE_ID string, dropping
                // any domain or report criteria set above.
                if( viewLocation != null && viewLocation.equalsIgnoreCase("inventory") ){
                    if(type == null || type.equals("All")){
                        selectQuery.setCriteria(new Criteria(Column.getColumn("UserLogonInfo", "COMPUTER_RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
                    }
                }
                
		    // A specific type builds a date window: PERIOD wins, startDate is used only when
		    // PERIOD is empty, and with neither, timePeriodCrit stays null.
		    if (type != null && (!type.equals("") && !type.equals("All"))) {
		      	Criteria allCrit = selectQuery.getCriteria();
		      	Criteria timePeriodCrit = null;
		      	if (period != null&& !period.equals("")) {
		      		String timePeriod = period;
		      		timePeriodCrit = getTimePeriodCriteria(type, timePeriod, startTime, endTime);
		      	} else {
			      	if (startDate != null && !startDate.equals("")) {
			      		timePeriodCrit = getCustomPeriodCriteria(type, startDate, endDate, startTime, endTime);
			      	}
		      	}
				
				// For 9080, 9090 and 9100 the window goes into the derived table, so it limits
				// which records are counted before grouping, and the outer criteria is left as it
				// was.
				if(reportType != null && !reportType.equals("") && ((Integer.parseInt(reportType) == 9080 || Integer.parseInt(reportType) == 9090 || Integer.parseInt(reportType) == 9100)) ){	
	                ReportSelectQueryUtil.getInstance().setCriteriaInDerivedTable(selectQuery, "UserLogonInfo", timePeriodCrit);
				}else{
					if (allCrit != null ) {
			      		// allCrit.and(null) and allCrit = null are both reachable when neither
			      		// period nor startDate is given. With inventory view, the computer filter
			      		// below then stands alone.
			      		allCrit = allCrit.and(timePeriodCrit);
			      	} else {
			      		allCrit = timePeriodCrit;
			      	}
					if( viewLocation != null && viewLocation.equalsIgnoreCase("inventory")){
						Criteria computerCrit = new Criteria(Column.getColumn("UserLogonInfo", "COMPUTER_RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
						allCrit = (allCrit != null) ? allCrit.and(computerCrit) : computerCrit;
					}
					selectQuery.setCriteria(allCrit); 
				}		
      		}
		    	
		    	// The generated SQL is logged only at FINEST; getSelectSQL can throw, which the
		    	// catch below logs.
		    	String sqlQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery); 
		    	logger.log(Level.FINEST,"##INSIDE setCriteria method.., Unique id :"+viewCtx.getUniqueId()+" \n selectQuery : "+sqlQuery);
		    	
		    	
    	} catch (Exception ex) {
    		logger.log(Level.WARNING,"Exception occured while setting the criteria on user reports due to : ",ex);
    	}	
		// This stage rereads the request on its own, so it still runs when the first stage stopped
		// part-way.
		try {
			HttpServletRequest request = viewCtx.getRequest();
			String reportType = request.getParameter("selectedTreeElem");
			String unique = viewCtx.getUniqueId();
			if (unique.equals("CommonUserLogonToDomainHistoryView") || unique.equals("CommonUserLogonToComputerHistoryView")) {
				reportType = "";
			}
      		if( (reportType != null) && (! reportType.equals("") ) ){
	      		int reportConst = Integer.parseInt(reportType);
	      		// 9010 and 9080 are the two ids whose derived table left-joins
	      		// UserResourceMapping; for a login outside the All_Managed_Computer role, the
	      		// counted records are limited to mappings with that LOGIN_ID.
	      		if(reportConst == 9010 || reportConst == 9080){ 
					Long loginID = SYMClientUtil.getLoginId(request);
					boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID,"All_Managed_Computer");
					if(!isAdmin)
					{
						Criteria userCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
	      				ReportSelectQueryUtil.getInstance().setCriteriaInDerivedTable(selectQuery, "UserLogonInfo", userCriteria);
					}
	      		
	      		}
      		}
		} catch (Exception ex) {
			logger.log(Level.WARNING,"Exception occured while setting the user criteria on user reports due to : ",ex);
		}
		// Runs after both stages, once any exception in them has been logged, so the parent's
		// criteria handling still gets the query.
		super.setCriteria(selectQuery, viewCtx);
		try {
		logger.log(Level.INFO, "View name is " + viewCtx.toString());
		logger.log(Level.INFO,"The select query for the Userlogon Report is "+RelationalAPI.getInstance().getSelectSQL(selectQuery));
		} catch (QueryConstructionException ex) {
		Logger.getLogger(UserlogonTrackingReportRetrieverAction.class.getName()).log(Level.SEVERE, null, ex);
		}
    }
    
    /**
     * Builds a relative-period window from the PERIOD value. logoffTime filters LOGOFF_TIME,
     * logonTime filters LOGON_TIME, and both ORs the two, so a record matches when either its
     * logoff or its logon falls in the period. Each side may also get a time-of-day range on its
     * _COMPONENT column. Any other type returns null, and null time strings make getTimeInMinutes
     * throw.
     */
    public Criteria getTimePeriodCriteria(String type, String noOfDays, String startTimeStr, String endTimeStr) {
    	logger.log(Level.FINEST,"In getTimePeriodCriteria, type : "+type);
    	Criteria critStart = null;
		if (type.equals("logoffTime") || type.equals("both")) {
    		critStart = getNoOfDaysCriteria(noOfDays, "LOGOFF_TIME");
    		Criteria timeCrit = getTimeColCriteria(startTimeStr, endTimeStr, "LOGOFF_TIME_COMPONENT");
    		if(timeCrit != null) {
    			critStart = critStart.and(timeCrit);
    		}
    	}
    	if (type.equals("logonTime") || type.equals("both")) {
    		Criteria critEnd = getNoOfDaysCriteria(noOfDays, "LOGON_TIME");
    		Criteria timeCrit = getTimeColCriteria(startTimeStr, endTimeStr, "LOGON_TIME_COMPONENT");
    		if(timeCrit != null) {
    			critEnd = critEnd.and(timeCrit);
    		}
    		if (critStart != null) {
	    		critStart = critStart.or(critEnd);
	    	} else {
	    		critStart = critEnd;
	    	}
		}
    	return critStart;
    }
    
    /**
     * Turns a period value into an absolute range from the date1 and date2 entries of
     * DateTime.determine_From_To_Times. The start is exclusive and the end is date2 less 1000 ms,
     * inclusive; a date2 of 1,000,000 gives an upper bound of 999,000. A null table, or an
     * exception before the criteria is built, yields null; exceptions are printed, not rethrown.
     */
    public Criteria getNoOfDaysCriteria(String noOfDays, String columnName) {
    	logger.log(Level.FINEST,"In getNoOfDaysCriteria, noOfDays : "+noOfDays);
    	
    	Long startDate = null;
		Long endDate = null;
		Criteria crit = null;
		try{
			Hashtable periodValuesHash = DateTime.determine_From_To_Times(noOfDays);
			if (periodValuesHash != null) {
				startDate = (Long) periodValuesHash.get("date1");
			 	long enddateVal = ((Long) periodValuesHash.get("date2")).longValue() - 1000; 
				endDate = new Long(enddateVal);
				Column timeCol = Column.getColumn("UserLogonInfo", columnName);	
				crit = new Criteria(timeCol, startDate, QueryConstants.GREATER_THAN);
				Criteria criteria = new Criteria(
							timeCol, endDate, QueryConstants.LESS_EQUAL);
				crit = crit.and(criteria);
			}
		}catch ( Exception e ) {
			e.printStackTrace();
		}
    	return crit;
    }
	/**
	 * Mirrors getTimePeriodCriteria for explicit start and end dates: the time-of-day range is
	 * added inside getStartEndCriteria, and both ORs the logoff and logon windows.
	 */
	public Criteria getCustomPeriodCriteria(
    						String type, 
    						String startDateStr, 
    						String endDateStr,
    						String startTimeStr,
    						String endTimeStr) {
    	Criteria critStart = null;
    	if (type.equals("logoffTime") || type.equals("both")) {
			critStart = getStartEndCriteria(startDateStr, endDateStr, 
											startTimeStr, endTimeStr,
											"LOGOFF_TIME", "LOGOFF_TIME_COMPONENT");
    	} 
    	if (type.equals("logonTime") || type.equals("both")) {
    		Criteria critEnd = getStartEndCriteria(startDateStr, endDateStr, 
													startTimeStr, endTimeStr,
													"LOGON_TIME", "LOGON_TIME_COMPONENT");
    		if (critStart != null) {
	    		critStart = critStart.or(critEnd);
	    	} else {
	    		critStart = critEnd;
    		}
    	}
    	return critStart;
    }
    
    /**
     * ANDs an inclusive lower bound from startDateStr, an inclusive upper bound from getDayEndTime
     * and the time-of-day range; either date bound is left out when its value comes back null.
     */
    public Criteria getStartEndCriteria(String startDateStr, String endDateStr, 
    									String startTimeStr, String endTimeStr,
    									String dateCol, String timeCol) {
    	Long startDate = Utils.getTime(startDateStr);
		// end of the end day, less two seconds
		Long endDate = ReportsCriteriaUtil.getDayEndTime(endDateStr);
		Criteria crit = null;
		if (startDate != null) {
			crit = new Criteria(Column.getColumn("UserLogonInfo", dateCol),
						startDate, QueryConstants.GREATER_EQUAL);
		}
		if (endDate != null) {
			Criteria criteria = new Criteria(Column.getColumn("UserLogonInfo", dateCol),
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
	 * Bounds are minutes since midnight, both inclusive, and 0 means no bound on that side. Start
	 * "08:30" with end "17:45" gives 510 ≤ column ≤ 1065, while start "00:00" with end "12:00"
	 * gives only column ≤ 720.
	 */
	public Criteria getTimeColCriteria(String startTimeStr, String endTimeStr, String timeCol) {
		int startTime = getTimeInMinutes(startTimeStr);
		int endTime = getTimeInMinutes(endTimeStr);
		Criteria timeCrit = null;
		if (startTime != 0) {
			timeCrit = new Criteria(Column.getColumn("UserLogonInfo", timeCol),
					startTime, QueryConstants.GREATER_EQUAL);
		}
		if (endTime != 0) {
			Criteria criteria = new Criteria(Column.getColumn("UserLogonInfo", timeCol),
					endTime, QueryConstants.LESS_EQUAL);
			if (timeCrit != null) {
				timeCrit = timeCrit.and(criteria);
			} else {
				timeCrit = criteria;
			}
		}
		return timeCrit;
	}
    
    /**
     * Reads hours and minutes from the first two colon-separated fields and ignores the rest, so
     * "09:15:59" gives 9 × 60 + 15 = 555. A null string, a string without a colon or non-numeric
     * fields throw.
     */
    public static int getTimeInMinutes(String timeStr) {
		String[] timeArr  = timeStr.split(":");
		int hour = Integer.parseInt(timeArr[0]);
		int min  = Integer.parseInt(timeArr[1]);
		int time = hour*60 + min;
		return time;
	}
}
