/*
 * Builds report queries for directory objects: each customize method takes a prepared SelectQuery
 * and, depending on an integer report constant, attaches a Criteria and sometimes joins, count
 * columns or a GROUP BY, then returns the same query object. Filter values come from a
 * caller-supplied Hashtable (period, date range, flags), while an optional URL-encoded criteria
 * JSON is checked through isFilterAvailableInCriteriaJSON, which looks up the referenced column
 * ids in CRColumns; when the user's own criteria already cover a time, status or dial-in column,
 * the built-in default filter is left out. Most criteria come from ReportsCriteriaUtil.
 * setQueryforGroupQuery and setQueryforOUQuery add derived tables aliased ADGroupMemberRel and
 * ADContainerRel whose count columns the group and OU customizers select.
 * setCriteriaInDerivedTable and setJoinInDerivedTable edit such subqueries by alias.
 */
package com.adventnet.sym.server.report;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.reportcriteria.ReportCriteriaUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportSelectQueryUtil {

	private static Logger logger = Logger.getLogger(ReportSelectQueryUtil.class.getName());

	/**
	 * Single instance handed out by getInstance; the class keeps no other per-instance state, so
	 * every method works only on its arguments and the query objects it is given.
	 */
	private static ReportSelectQueryUtil ReportSelectQueryUtil = null;
	
	private ReportSelectQueryUtil() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on later calls; the
	 * private constructor stops other code from building more.
	 */
	public static ReportSelectQueryUtil getInstance() {
		if (ReportSelectQueryUtil == null) {
			ReportSelectQueryUtil = new ReportSelectQueryUtil();
		}
		return ReportSelectQueryUtil;
	}
	
	/**
	 * Reads the UI filters, derives defaults, then picks exactly one branch of the else-if chain
	 * by reportConst to build a criteria, adding joins, a count column or grouping for a few
	 * reports. Whatever criteria results, including null for constants with no branch or branches
	 * that set none, is passed to setCriteria on the incoming query, which is then returned.
	 */
	public SelectQuery customizeUserReportQuery(SelectQuery selectQuery, int reportConst, Hashtable filterhash, String criteriaJSONString) {
		
		logger.log(Level.INFO, "Method: customizeQueryUserReport ReportConst: "+reportConst+" UI Filter: "+filterhash);
		
		Criteria criteria = null;
		String period		= "";
		String startDate 	= "";
		String endDate 		= "";
		String type 		= "";
		String dialIn 		= "";
		String inActive 	= "";
		String expired 		= "";
		String userState 	= "";
		String domainName 	= "";
		String scheduleId	= "";
		// Stays null unless the filter hash supplies it; only the 116 branch reads it, and only
		// after hasCustomScheduleCriteria has returned true for scheduleId.
		Boolean isScheduleReport = null;
		ReportCriteriaUtil reportCriteriaUtil = ReportCriteriaUtil.getInstance();
		
		// Each get returns null for a missing key and overwrites the empty-string default, which
		// is why every later test checks for both null and "".
		if(filterhash != null){
			period 		= (String) filterhash.get("period");
			startDate 	= (String) filterhash.get("startDate");
			endDate 	= (String) filterhash.get("endDate");
			type 		= (String) filterhash.get("userType");
			dialIn 		= (String) filterhash.get("dialInType");
			inActive 	= (String) filterhash.get("inActive");
			userState 	= (String) filterhash.get("userEnableDisable");
			expired 	= (String) filterhash.get("expired");
			domainName 	= (String) filterhash.get("domainName");
			scheduleId  = (String) filterhash.get("scheduleId");
			isScheduleReport = (Boolean) filterhash.get("isScheduleReport");
		}
		
		// Defaults: with no period the relative window is "this_week", and with no inActive the
		// inactivity threshold is 60. For example inActive "90" gives inAct 90; a non-numeric
		// inActive makes Integer.parseInt throw NumberFormatException, which this method does not
		// catch.
		String noOfDays		= "this_week";
		int inAct = 60;
		if((period !=null) && (!period.equals("")))
			noOfDays = period;
		if((inActive !=null) && (!inActive.equals("")))
			inAct = Integer.parseInt(inActive);
		// A missing userState counts as "true". The 101 and 102 branches test it in opposite
		// directions: 101 adds the enabled-user criteria when it is "false", 102 when it is
		// "true".
		if((userState == null) || (userState.equals("")))
			userState = "true";
		
		if(reportConst == 101){ //Inactive User
			Boolean lastLogonTimeAvailable = false;
			// When the user's criteria JSON already includes a LAST_LOGON column from the
			// dc.common.USER category, the day-based inactivity criteria is swapped for
			// getInactiveUserCreationCriteria(true) rather than being added on top.
			if(criteriaJSONString != null){
				try{
					// The decoded text is written back into the parameter, which only lives for
					// this call. Any failure here (bad encoding, invalid JSON, no "criteria"
					// array) is logged and leaves the flag false, so the default inactivity
					// criteria is used.
					criteriaJSONString = URLDecoder.decode(criteriaJSONString, "UTF-8");
					JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
					JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
					lastLogonTimeAvailable = isFilterAvailableInCriteriaJSON(criteriaArray, "dc.common.USER", "LAST_LOGON");
				}
				catch(Exception e){
					logger.log(Level.INFO, "Error while decoding the CriteriaJSON :" + selectQuery);
				}
			}
	    	if(!lastLogonTimeAvailable){
	    		criteria = ReportsCriteriaUtil.getInstance().getInativeUserCriteria(true,inAct);  
	    	}else{
	    		criteria = ReportsCriteriaUtil.getInstance().getInactiveUserCreationCriteria(true);
	    	}	    	
	    	if(userState.equals("false")){
	    		Criteria crit = ReportsCriteriaUtil.getInstance().getEnabledUserCriteria();
	    		// The enabled-user condition is ANDed onto whichever inactivity criteria was
	    		// picked above.
	    		criteria = criteria.and(crit);
	    	}
	    }
	    else if(reportConst == 102){ //Inactive Computer user
	    	Boolean lastLogonTimeAvailable = false;
	    	// Same decision as the 101 branch, except that getInativeUserCriteria receives false
	    	// as its first argument and the enabled-user filter is added when userState is "true".
	    	if(criteriaJSONString != null){
				try{
					criteriaJSONString = URLDecoder.decode(criteriaJSONString, "UTF-8");
					JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
					JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
					lastLogonTimeAvailable = isFilterAvailableInCriteriaJSON(criteriaArray, "dc.common.USER", "LAST_LOGON");
				}
				catch(Exception e){
					logger.log(Level.INFO, "Error while decoding the CriteriaJSON :" + selectQuery);
				}
			}
	    	if(!lastLogonTimeAvailable){
	    		criteria = ReportsCriteriaUtil.getInstance().getInativeUserCriteria(false,inAct);
	    	}else{
	    		criteria = ReportsCriteriaUtil.getInstance().getInactiveUserCreationCriteria(true);
	    	}
	    	
	    	if(userState.equals("true")){
	    		Criteria crit = ReportsCriteriaUtil.getInstance().getEnabledUserCriteria();
	    		criteria = criteria.and(crit);
	    	}
	    }
	    else if(reportConst == 104){ //Disabled User
	    	criteria = ReportsCriteriaUtil.getInstance().getDisabledUserCriteria();
	    }
	    else if(reportConst == 103){ //Unused User
	    	criteria = ReportsCriteriaUtil.getInstance().getUnusedUserCriteria();
	    }
	    else if(reportConst == 105){ //Locked User 
	    	criteria = ReportsCriteriaUtil.getInstance().getLockedUserCriteria();
	    }
	    else if(reportConst == 106){ //Domain Admin User
	    	// Filters on the NAME column of a table known as ResourceGroup; this branch adds no
	    	// join, so the incoming query must already reference that alias.
	    	Column Col = Column.getColumn("ResourceGroup", "NAME");
	    	criteria = new Criteria(Col, "Domain Admins", QueryConstants.EQUAL);
	    }
	    else if(reportConst == 109){
	    	criteria = ReportsCriteriaUtil.getInstance().getPasswordExpiredCriteria();
	    }
	    else if(reportConst == 110){
	    	criteria = ReportsCriteriaUtil.getInstance().getPasswordNeverExpireCriteria();
	    }
	    else if(reportConst == 111){ //user with password not changeable
	    	criteria = ReportsCriteriaUtil.getInstance().getCantChangePasswordCriteria();
	    }
	    else if(reportConst == 112){ //Recent Logon User
	    	Boolean lastLogonTimeAvailable = false;
	    	// The JSON check only matters when no start date is given.
	    	if(criteriaJSONString != null){
				try{
					criteriaJSONString = URLDecoder.decode(criteriaJSONString, "UTF-8");
					JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
					JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
					lastLogonTimeAvailable = isFilterAvailableInCriteriaJSON(criteriaArray, "dc.common.USER", "LAST_LOGON");
				}
				catch(Exception e){
					logger.log(Level.INFO, "Error while decoding the CriteriaJSON :" + selectQuery);
				}
			}
	    	// An explicit startDate wins and is passed with endDate, which may be null. Otherwise
	    	// the period-based default applies only when the JSON lacks LAST_LOGON. For example,
	    	// startDate "" with a LAST_LOGON filter in the JSON leaves criteria null.
	    	if((startDate !=null) && (!startDate.equals("")))
	    		criteria = ReportsCriteriaUtil.getInstance().getRecentLogonCriteria(startDate,endDate);
	    	else if(!lastLogonTimeAvailable)
	    		criteria = ReportsCriteriaUtil.getInstance().getRecentLogonCriteria(noOfDays);
		}
	    else if(reportConst == 113){
	    	Boolean createdTimeAvailable = false;
	    	// Same three-way choice as the 112 branch, keyed on a CREATION_TIME column of the
	    	// dc.common.COMPUTER category and using the recent-creation criteria.
	    	if(criteriaJSONString != null){
				try{
					criteriaJSONString = URLDecoder.decode(criteriaJSONString, "UTF-8");
					JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
					JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
					createdTimeAvailable = isFilterAvailableInCriteriaJSON(criteriaArray, "dc.common.COMPUTER", "CREATION_TIME");
				}
				catch(Exception e){
					logger.log(Level.INFO, "Error while decoding the CriteriaJSON :" + selectQuery);
				}
			}
	    	if((startDate !=null) && (!startDate.equals("")))
	    		criteria = ReportsCriteriaUtil.getInstance().getRecentCreationCriteria(startDate,endDate);
	    	else if(!createdTimeAvailable)
	    		criteria = ReportsCriteriaUtil.getInstance().getRecentCreationCriteria(noOfDays);
		}
	    else if(reportConst == 115){ //No logon script User
	    	criteria = ReportsCriteriaUtil.getInstance().getNoLogonScriptCriteria();
	    }
	    else if(reportConst == 116) { //Dialin permission not granted User
	    	// A scheduled run whose scheduleId has stored custom criteria uses those criteria as
	    	// they are and records the id through addCustomScheduleReportToList; the dial-in
	    	// defaults below are then skipped.
	    	if(reportCriteriaUtil.hasCustomScheduleCriteria(scheduleId) && isScheduleReport) {
	    		criteria = reportCriteriaUtil.getReportCriteria(scheduleId);
	    		reportCriteriaUtil.addCustomScheduleReportToList(scheduleId);
	    	} else {
	    		// A missing dialIn counts as "set". Criteria are built only when dialIn is "set"
	    		// and the JSON has no IS_DIALIN column; any other dialIn value, or an existing
	    		// IS_DIALIN filter, leaves criteria null.
	    		if((dialIn == null) || (dialIn.equals(""))) {
	    			dialIn = "set";
	    		}
	    		Boolean isDialinAvailable = false;
	    		if(criteriaJSONString != null){
	    			try{
	    				criteriaJSONString = URLDecoder.decode(criteriaJSONString, "UTF-8");
	    				JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
	    				JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
	    				isDialinAvailable = isFilterAvailableInCriteriaJSON(criteriaArray, "dc.common.USER", "IS_DIALIN");
	    			}
	    			catch(Exception e){
	    				logger.log(Level.INFO, "Error while decoding the CriteriaJSON :" + selectQuery);
	    			}
	    		}
	    		if(dialIn.equals("set") && !isDialinAvailable) {
	    			criteria = ReportsCriteriaUtil.getInstance().getDialInPermissionCriteria(true);
	    		}
	    	}
	    }   
	    else if(reportConst == 107){ //Password Not Required User
	    	criteria = ReportsCriteriaUtil.getInstance().getNoPasswordCriteria();

	    	// With no userType entry in filterhash, only the no-password criteria applies.
	    	if("UnusedUser".equals(type)){
	    		Criteria crit= null; 
	    		crit = ReportsCriteriaUtil.getInstance().getUnusedUserCriteria();
	    		criteria = criteria.and(crit);
	    	}
	    	else if("DisabledUser".equals(type)){
	    		Criteria crit = null;
	    		crit = ReportsCriteriaUtil.getInstance().getDisabledUserCriteria();
	    		criteria = criteria.and(crit);
	    	}
	    	else if("AdminUser".equals(type)){
	    		// For admin users the query gains joins from ADUser to ADGroupMemberRel and on to
	    		// Resource, and the criteria are rebuilt as Domain Admins membership AND
	    		// no-password. A COUNT of member rows aliased RES_ID_COUNT is selected and the
	    		// rows are grouped by ADGroupMemberRel.RESOURCE_ID, giving one row per resource
	    		// id.
	    		selectQuery.addJoin(new Join("ADUser","ADGroupMemberRel",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
		    	// Resource is joined under the alias ResourceGroup, the name that crit1 below
		    	// filters on.
		    	selectQuery.addJoin(new Join("ADGroupMemberRel","Resource",new String[] {"GROUP_RESOURCE_ID"},new String[] {"RESOURCE_ID"},"ADGroupMemberRel","ResourceGroup",Join.INNER_JOIN));
		    	Criteria crit1 = new Criteria(Column.getColumn("ResourceGroup", "NAME"), "Domain Admins", QueryConstants.EQUAL);
		    	Criteria crit2 = ReportsCriteriaUtil.getInstance().getNoPasswordCriteria();		    	
		    	criteria = crit1.and(crit2);
		    	Column countColumn =new Column("ADGroupMemberRel","RESOURCE_ID");
		    	countColumn = countColumn.count();
		    	countColumn.setColumnAlias("RES_ID_COUNT");
		    	selectQuery.addSelectColumn(countColumn);		    	
		    	List list = new ArrayList();
		    	Column groupByCol = Column.getColumn("ADGroupMemberRel", "RESOURCE_ID");
		        list.add(groupByCol);
		        GroupByClause groupBy = new GroupByClause(list);
		        selectQuery.setGroupByClause(groupBy);	    		
	    	}
	    }
	    else if(reportConst == 114){ //Last Logon Failed User
	    	criteria = ReportsCriteriaUtil.getInstance().getLastLogonFailedCriteria();
	    }
	    else if(reportConst == 108){ //Password to expire User
	    	// noOfDays and domainName go straight to the criteria builder; domainName may be null
	    	// when the filter hash lacks it.
	    	criteria = ReportsCriteriaUtil.getInstance().getPswdToExpireCriteria(noOfDays,domainName);
	    }
	    else if(reportConst == 119){ //Deleted User
	    	criteria = ReportsCriteriaUtil.getInstance().getDeletedUserCriteria();
	    }
	    else if(reportConst == 120){ //Modified User
	    	Boolean modifiedTimeAvailable = false;
	    	if(criteriaJSONString != null){
				try{
					criteriaJSONString = URLDecoder.decode(criteriaJSONString, "UTF-8");
					JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
					JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
					modifiedTimeAvailable = isFilterAvailableInCriteriaJSON(criteriaArray, "dc.common.COMPUTER", "MODIFIED_TIME");
				}
				catch(Exception e){
					logger.log(Level.INFO, "Error while decoding the CriteriaJSON :" + selectQuery);
				}
			}
	    	if((startDate !=null) && (!startDate.equals("")))
	    		criteria = ReportsCriteriaUtil.getInstance().getRecentModifiedCriteria(startDate,endDate);
	    	else if(!modifiedTimeAvailable)
	    		criteria = ReportsCriteriaUtil.getInstance().getRecentModifiedCriteria(noOfDays);
	    }
	    else if(reportConst == 121){ //User Account Never Expire
	    	criteria = ReportsCriteriaUtil.getInstance().getUserAccNeverExpireCriteria();
	    }
	    else if(reportConst == 122){ //User Account Expiration Report
	    	// A missing expired value counts as "true"; any value other than "true" or "false"
	    	// leaves criteria null.
	    	if((expired == null) || (expired.equals("")))
	    		expired = "true";
	    	if(expired.equals("true"))
	    		criteria = ReportsCriteriaUtil.getInstance().getUserAccountExpiredCriteria();
	    	else if(expired.equals("false"))
	    		criteria = ReportsCriteriaUtil.getInstance().getUserAccountNotExpiredCriteria();
	    }
	    else if(reportConst == 117){
	    	// Only adds a column aliased RES_ID_COUNT; this report sets no criteria, so null
	    	// reaches setCriteria below.
	    	Column countColumn =new Column("ADGroupMemberRel","GROUP_RESOURCE_ID");
	    	countColumn.setColumnAlias("RES_ID_COUNT");
	    	selectQuery.addSelectColumn(countColumn);
	    }
	    else if(reportConst == 106){ //Domain Admin User
				Column countColumn =new Column("ADGroupMemberRel","RESOURCE_ID");
				
		    	countColumn = countColumn.count();
		    	countColumn.setColumnAlias("RES_ID_COUNT");
		    	selectQuery.addSelectColumn(countColumn);
		    	List list = new ArrayList();
		    	Column groupByCol = Column.getColumn("ADGroupMemberRel", "RESOURCE_ID");
		        list.add(groupByCol);
		        GroupByClause groupBy = new GroupByClause(list);
		        selectQuery.setGroupByClause(groupBy);
		    	
		}
	    // Applied for every branch, including those that left criteria null.
	    selectQuery.setCriteria(criteria);
		logger.log(Level.INFO, "SelectQuery after setting schedule criteria :" + selectQuery);
	    return selectQuery;
	}
	
	/**
	 * Builds computer report criteria the same way as the user method, then, for calls not coming
	 * from a scheduled task, limits rows to the computers mapped to the logged-in user unless that
	 * user has the All_Managed_Computer role. The whole body runs inside a try block: on any
	 * exception it logs at SEVERE and returns the query as far as it had been modified.
	 */
	public SelectQuery customizeComputerReportQuery(SelectQuery selectQuery, int reportConst, Hashtable filterhash, boolean isFromScheduledTask, String criteriaJSONString) {
		logger.log(Level.INFO, "Method: customizeQueryComputerReport ReportConst: "+reportConst+" UI Filter: "+filterhash);
	try{
		
		Criteria criteria = null;
		String period		= "";
		String startDate 	= "";
		String endDate 		= "";
		String osName 		= "";
		String servicePack  = "";
		String ouName		= "";
		String scheduleId   = "";
		Boolean isScheduleReport = null;
		ReportCriteriaUtil.getInstance();
		
		if(filterhash != null){
			period 		= (String) filterhash.get("period");
			startDate 	= (String) filterhash.get("startDate");
			endDate 	= (String) filterhash.get("endDate");
			osName 		= (String) filterhash.get("osName");
			servicePack = (String) filterhash.get("servicePack");
			ouName 		= (String) filterhash.get("ouName");
			scheduleId  = (String) filterhash.get("scheduleId");
			isScheduleReport = (Boolean) filterhash.get("isScheduleReport");
		}
		
		String noOfDays		= "this_week";
		// With no period the relative window defaults to "this_week".
		if((period !=null) && (!period.equals("")))
			noOfDays = period;
	    
	    
		if(reportConst == 201){ //Workstation
	    	// The six OS names are ORed together first, and the negated Server criteria is then
	    	// ANDed onto that accumulated result, so a computer that matches one of the listed
	    	// names is kept only if it does not also match Server.
	    	criteria = ReportsCriteriaUtil.getInstance().getOSTypeCriteria("XP");
	    	criteria = criteria.or(ReportsCriteriaUtil.getInstance().getOSTypeCriteria("2000"));
	    	criteria = criteria.or(ReportsCriteriaUtil.getInstance().getOSTypeCriteria("Vista"));
	    	criteria = criteria.or(ReportsCriteriaUtil.getInstance().getOSTypeCriteria("Windows 7"));
	    	criteria = criteria.or(ReportsCriteriaUtil.getInstance().getOSTypeCriteria("Windows 8"));
	    	criteria = criteria.or(ReportsCriteriaUtil.getInstance().getOSTypeCriteria("Windows 10"));
	    	criteria = criteria.and(ReportsCriteriaUtil.getInstance().getOSTypeCriteria("Server").negate());
	    }
	    else if(reportConst == 202){
	    	criteria = ReportsCriteriaUtil.getInstance().getOSTypeCriteria("Server");
	    }
	    else if(reportConst == 203){ //Member Server
	    	criteria = ReportsCriteriaUtil.getInstance().getMemberServerCriteria("MemberServer");
	    }
	    else if(reportConst == 211){ //Recently Created Computer
	    	Boolean createdTimeAvailable = false;
	    	// Creation window: an explicit startDate wins; otherwise the period default applies
	    	// only when the JSON has no CREATION_TIME column; else criteria stay null.
	    	if(criteriaJSONString != null){
				try{
					criteriaJSONString = URLDecoder.decode(criteriaJSONString, "UTF-8");
					JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
					JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
					createdTimeAvailable = isFilterAvailableInCriteriaJSON(criteriaArray, "dc.common.COMPUTER", "CREATION_TIME");
				}
				catch(Exception e){
					logger.log(Level.INFO, "Error while decoding the CriteriaJSON :" + selectQuery);
				}
			}
	    	if((startDate !=null) && (!startDate.equals("")))
	    		criteria = ReportsCriteriaUtil.getInstance().getRecentCreationCriteria(startDate,endDate);
	    	else if(!createdTimeAvailable)
	    		criteria = ReportsCriteriaUtil.getInstance().getRecentCreationCriteria(noOfDays);
	    }
	    else if(reportConst == 213){ //Unused computer 
	    	criteria = ReportsCriteriaUtil.getInstance().getUnusedComputerCriteria();
	    }
	    else if(reportConst == 212){
	    	Boolean lastLoginTimeAvailable = false;
	    	// Same pattern for last logon, keyed on a LAST_LOGON column of the dc.common.COMPUTER
	    	// category.
	    	if(criteriaJSONString != null){
				try{
					criteriaJSONString = URLDecoder.decode(criteriaJSONString, "UTF-8");
					JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
					JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
					lastLoginTimeAvailable = isFilterAvailableInCriteriaJSON(criteriaArray, "dc.common.COMPUTER", "LAST_LOGON");
				}
				catch(Exception e){
					logger.log(Level.INFO, "Error while decoding the CriteriaJSON :" + selectQuery);
				}
			}
	    	if((startDate !=null) && (!startDate.equals("")))
	    		criteria = ReportsCriteriaUtil.getInstance().getComputerLastLogonCriteria(startDate,endDate);
	    	else if(!lastLoginTimeAvailable)
	    		criteria = ReportsCriteriaUtil.getInstance().getComputerLastLogonCriteria(noOfDays);
		}
		else if(reportConst == 210){ //OS Distribution
	    	Criteria osCrit = null;
	    	Criteria spCrit = null;
	    	// An empty, missing or "All" value means no filter for that field. The four outcomes
	    	// are: service pack only, OS only, both ANDed, or neither, which leaves criteria null.
	    	if((osName != null) && (!osName.equals("")) && !osName.equals("All")){
	    		osCrit = ReportsCriteriaUtil.getInstance().getOSTypeCriteria(osName);
	    	}
	    	if((servicePack != null) && (!servicePack.equals("")) && !servicePack.equals("All")){
	    		spCrit = ReportsCriteriaUtil.getInstance().getServicePackCriteria(servicePack);
	    	}
	    	if(osCrit == null && spCrit != null){
	    		criteria = spCrit;
	    	}
	    	else if(osCrit != null && spCrit == null){
	    		criteria = osCrit;
	    	}
	    	else if(osCrit != null && spCrit != null){
	    		criteria = osCrit.and(spCrit);
	    	}      	
	    }
	    else if(reportConst == 214){
	    	criteria = ReportsCriteriaUtil.getInstance().getDisabledComputerCriteria();
	    }
	    else if(reportConst == 215){
	    	Boolean modifiedTimeAvailable = false;
	    	// Same pattern for modification time, keyed on MODIFIED_TIME.
	    	if(criteriaJSONString != null){
				try{
					criteriaJSONString = URLDecoder.decode(criteriaJSONString, "UTF-8");
					JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
					JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
					modifiedTimeAvailable = isFilterAvailableInCriteriaJSON(criteriaArray, "dc.common.COMPUTER", "MODIFIED_TIME");
				}
				catch(Exception e){
					logger.log(Level.INFO, "Error while decoding the CriteriaJSON :" + selectQuery);
				}
			}
	    	if((startDate !=null) && (!startDate.equals("")))
	    		criteria = ReportsCriteriaUtil.getInstance().getRecentModifiedCriteria(startDate,endDate);
	    	else if(!modifiedTimeAvailable)
	    		criteria = ReportsCriteriaUtil.getInstance().getRecentModifiedCriteria(noOfDays);
	    }
	    else if(reportConst == 216){ //By Ou Group
	    	// ouName may be null when the filter hash lacks it; it is passed through unchanged.
	    	criteria = ReportsCriteriaUtil.getInstance().getByOUGroupCriteria(ouName);
	    }
	    else if(reportConst == 204){ //Domain Controller by Domain
	    	// Restricts rows to computers that have an ADDomainController row through an inner
	    	// join; no criteria are set.
	    	Join join = new Join("ADComputer", "ADDomainController", new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"}, Join.INNER_JOIN);
	    	selectQuery.addJoin(join);
	    }
	    // Scheduled runs skip this block, so their output is not limited to any login. For
	    // interactive calls, a user without the All_Managed_Computer role gets an inner join to
	    // UserResourceMapping and a LOGIN_ID match. That match is ANDed with the report criteria,
	    // or used alone when none were built, as for report 204.
	    if(!isFromScheduledTask) {
			Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			logger.log(Level.INFO,"LoginId = "+loginID);
			boolean isAdmin_allcomp = DMUserHandler.isUserInRole(loginID, "All_Managed_Computer"); 
			if(!isAdmin_allcomp){
				Join join = new Join("ADComputer", "UserResourceMapping",new String[] { "RESOURCE_ID" },new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
				selectQuery.addJoin(join);
				Criteria userCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
				if(criteria != null){
					criteria = criteria.and(userCriteria);
				}
				else{
					criteria = userCriteria;
				}
			}
	    }
		selectQuery.setCriteria(criteria);
		logger.log(Level.FINEST, "SelectQuery :"+selectQuery);
	}catch(Exception e){
		logger.log(Level.SEVERE,"Exception occurred while customizing the select query for Computer Reports..",e);
	}
		return selectQuery;
	}
	
	/**
	 * Builds group report criteria. The first else-if chain only adds columns (or, for 303, 304
	 * and 307, criteria); the later independent if blocks then set criteria for 305, 306, 308 and
	 * 309. A constant such as 308 therefore gets both the MAX_COUNT column and its time criteria.
	 */
	public SelectQuery customizeGroupReportQuery(SelectQuery selectQuery, int reportConst, Hashtable filterhash, String criteriaJSONString) {
		
		logger.log(Level.INFO, "Method: customizeQueryGroupReport ReportConst: "+reportConst+" UI Filter: "+filterhash);
		Criteria criteria = null;
		String period		= "";
		String startDate 	= "";
		String endDate 		= "";
		String memberCount 	= "";
		// "1" survives only when filterhash is null; otherwise get replaces it, possibly with
		// null, before it reaches getMaxMemGroupCriteria.
		String memberRel 	= "1";
		String ouName		= "";
		String scheduleId   = "";
		Boolean isScheduleReport = null;
		ReportCriteriaUtil.getInstance();
		if(filterhash != null){
			period 		= (String) filterhash.get("period");
			startDate 	= (String) filterhash.get("startDate");
			endDate 	= (String) filterhash.get("endDate");
			memberCount = (String) filterhash.get("memberCount");
			memberRel	= (String) filterhash.get("memberRel");
			ouName 		= (String) filterhash.get("ouName");
			scheduleId  = (String) filterhash.get("scheduleId");
			isScheduleReport = (Boolean) filterhash.get("isScheduleReport");
		}
		
	    String noOfDays		= "this_week";
		if((period !=null) && (!period.equals("")))
			noOfDays = period;

	    if(reportConst == 303){ //Group with Maximum members  
	    	// The member threshold defaults to 5; memberCount "10" gives 10, and non-numeric text
	    	// throws NumberFormatException. The selected column is ADGroupMemberRel.RESOURCE_ID,
	    	// which in the derived table from setQueryforGroupQuery holds each group's member
	    	// count; it is exposed as MAX_COUNT and also handed to the criteria builder.
	    	int maxMemberCount = 5;
	    	if((memberCount != null) && (!memberCount.equals("")))
	    		maxMemberCount = Integer.parseInt(memberCount);
	    	Column maxCountCol = new Column("ADGroupMemberRel", "RESOURCE_ID");
	    	maxCountCol.setColumnAlias("MAX_COUNT");
	    	selectQuery.addSelectColumn(maxCountCol);
	    	criteria = ReportsCriteriaUtil.getInstance().getMaxMemGroupCriteria(maxMemberCount, memberRel, maxCountCol);
	    }
	    else if((reportConst == 300) || (reportConst == 305) || (reportConst == 306) || (reportConst == 308) || (reportConst == 309)){
	    	// Same MAX_COUNT column without criteria here; 305, 306, 308 and 309 receive theirs in
	    	// the blocks below.
	    	Column maxCountCol = new Column("ADGroupMemberRel", "RESOURCE_ID");
	    	maxCountCol.setColumnAlias("MAX_COUNT");
	    	selectQuery.addSelectColumn(maxCountCol);
	    }
	    else if(reportConst == 304){ //Empty member groups
	    	criteria = ReportsCriteriaUtil.getInstance().getEmptyMemberGroupCriteria();
	    }
	    else if(reportConst == 307){ //By OU Group
	    	criteria = ReportsCriteriaUtil.getInstance().getByOUGroupCriteria(ouName);
	    }
	    else if(reportConst == 301)
	    {
	    	// Selects five count columns under their own names from whatever table the query knows
	    	// as ADGroupMemberRel; no criteria are set for this report.
	    	Column userCountCol = new Column("ADGroupMemberRel", "USER_COUNT");
	    	userCountCol.setColumnAlias("USER_COUNT");
	    	selectQuery.addSelectColumn(userCountCol);
	    	Column compCountCol = new Column("ADGroupMemberRel", "COMPUTER_COUNT");
	    	compCountCol.setColumnAlias("COMPUTER_COUNT");
	    	selectQuery.addSelectColumn(compCountCol);
	    	Column groupCountCol = new Column("ADGroupMemberRel", "GROUP_COUNT");
	    	groupCountCol.setColumnAlias("GROUP_COUNT");
	    	selectQuery.addSelectColumn(groupCountCol);
	    	Column fspCountCol = new Column("ADGroupMemberRel", "FSP_COUNT");
	    	fspCountCol.setColumnAlias("FSP_COUNT");
	    	selectQuery.addSelectColumn(fspCountCol);
	    	Column sumCountCol = new Column("ADGroupMemberRel", "TOTAL_COUNT");
	    	sumCountCol.setColumnAlias("TOTAL_COUNT");
	    	selectQuery.addSelectColumn(sumCountCol);
	    }
	    // Independent ifs rather than else-if, so these run after the column step above for the
	    // same constant.
	    if(reportConst == 305){ //Security Groups
	    	criteria = ReportsCriteriaUtil.getInstance().getSecurityGroupCriteria();
	    }
	    if(reportConst == 306){ //Distribution Groups 
	    	criteria = ReportsCriteriaUtil.getInstance().getDistriGroupCriteria();
	    }
	    if(reportConst == 308){ //Recently Created Group
	    	// Same three-way choice as elsewhere: explicit startDate first, otherwise the period
	    	// default unless the JSON already has a CREATION_TIME column.
	    	Boolean createdTimeAvailable = false;
	    	if(criteriaJSONString != null){
				try{
					criteriaJSONString = URLDecoder.decode(criteriaJSONString, "UTF-8");
					JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
					JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
					createdTimeAvailable = isFilterAvailableInCriteriaJSON(criteriaArray, "dc.common.COMPUTER", "CREATION_TIME");
				}
				catch(Exception e){
					logger.log(Level.INFO, "Error while decoding the CriteriaJSON :" + selectQuery);
				}
			}
	    	if((startDate !=null) && (!startDate.equals("")))
	    		criteria = ReportsCriteriaUtil.getInstance().getRecentCreationCriteria(startDate,endDate);
	    	else if(!createdTimeAvailable)
	    		criteria = ReportsCriteriaUtil.getInstance().getRecentCreationCriteria(noOfDays);
	    	
	    }
	    if(reportConst == 309){
	    	Boolean modifiedTimeAvailable = false;
	    	if(criteriaJSONString != null){
				try{
					criteriaJSONString = URLDecoder.decode(criteriaJSONString, "UTF-8");
					JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
					JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
					modifiedTimeAvailable = isFilterAvailableInCriteriaJSON(criteriaArray, "dc.common.COMPUTER", "MODIFIED_TIME");
				}
				catch(Exception e){
					logger.log(Level.INFO, "Error while decoding the CriteriaJSON :" + selectQuery);
				}
			}
	    	if((startDate !=null) && (!startDate.equals("")))
	    		criteria = ReportsCriteriaUtil.getInstance().getRecentModifiedCriteria(startDate,endDate);
	    	else if(!modifiedTimeAvailable)
	    		criteria = ReportsCriteriaUtil.getInstance().getRecentModifiedCriteria(noOfDays);
	    }
	    selectQuery.setCriteria(criteria);
	    return selectQuery;
	}
	
	/**
	 * Builds OU report criteria with independent if blocks, so one constant can collect both count
	 * columns and a criteria. The selected count names match the aliases that setQueryforOUQuery
	 * gives its ADContainerRel derived table, so that join must already be on the query for these
	 * reports.
	 */
	public SelectQuery customizeOUReportQuery(SelectQuery selectQuery, int reportConst, Hashtable filterhash, String criteriaJSONString) {
		
		logger.log(Level.INFO, "Method: customizeQueryOUReport ReportConst: "+reportConst+" UI Filter: "+filterhash);
		
		Criteria criteria = null;
		String period		= "";
		String startDate 	= "";
		String endDate 		= "";
		String scheduleId   = "";
		Boolean isScheduleReport = null;
		ReportCriteriaUtil.getInstance();
		
		if(filterhash != null){
			period 		= (String) filterhash.get("period");
			startDate 	= (String) filterhash.get("startDate");
			endDate 	= (String) filterhash.get("endDate");
			scheduleId  = (String) filterhash.get("scheduleId");
			isScheduleReport = (Boolean) filterhash.get("isScheduleReport");
		}
		
	    String noOfDays		= "this_week";
		if((period !=null) && (!period.equals("")))
			noOfDays = period;

	    // Adds the per-container user, computer, group, OU and total counts for reports 600, 601,
	    // 603 and 604.
	    if((reportConst == 601) || (reportConst == 600) || (reportConst == 603) || (reportConst == 604)){
	    	Column userCountCol = new Column("ADContainerRel", "USER_COUNT");
	    	userCountCol.setColumnAlias("USER_COUNT");
	    	selectQuery.addSelectColumn(userCountCol);
	    	Column compCountCol = new Column("ADContainerRel", "COMPUTER_COUNT");
	    	compCountCol.setColumnAlias("COMPUTER_COUNT");
	    	selectQuery.addSelectColumn(compCountCol);
	    	Column groupCountCol = new Column("ADContainerRel", "GROUP_COUNT");
	    	groupCountCol.setColumnAlias("GROUP_COUNT");
	    	selectQuery.addSelectColumn(groupCountCol);
	    	Column ouCountCol = new Column("ADContainerRel", "OU_COUNT");
	    	ouCountCol.setColumnAlias("OU_COUNT");
	    	selectQuery.addSelectColumn(ouCountCol);
	    	Column sumCountCol = new Column("ADContainerRel", "TOTAL_COUNT");
	    	sumCountCol.setColumnAlias("TOTAL_COUNT");
	    	selectQuery.addSelectColumn(sumCountCol);
	    }
	    if(reportConst == 600){
	    	//Restrict to the comma separated resource ids passed in the filter
		   if(filterhash!=null){
			  Object reso_id = filterhash.get("RESOURCE_ID");
			  if(reso_id!=null){
			  // Parses the id list, for example "12,15" into {12, 15}. There is no trimming, so
			  // "12, 15" or an empty string makes Long.valueOf throw NumberFormatException. If the
			  // RESOURCE_ID key is absent, criteria stay null.
			  String res_id=reso_id.toString();
			  String[] resarr=res_id.split(",");
			  Long[] data = new Long[resarr.length];
			  for(int i=0; i<resarr.length;i++){
				  data[i]=Long.valueOf(resarr[i]);
			  }
	    	   criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), data, QueryConstants.IN);
		       }
		   }
	    }
	    if(reportConst == 602){ //Domain
	    	Column col = Column.getColumn("ADContainerRel", "PARENT_RESOURCE_ID");
	    	// Passes null as the comparison value for PARENT_RESOURCE_ID.
	    	criteria = new Criteria(col, null, QueryConstants.EQUAL);
	    }
	    if(reportConst == 603){
	    	// Creation and modification windows follow the same rule as the other methods:
	    	// explicit startDate first, otherwise the period default unless the JSON already
	    	// filters that column.
	    	Boolean createdTimeAvailable = false;
	    	if(criteriaJSONString != null){
				try{
					criteriaJSONString = URLDecoder.decode(criteriaJSONString, "UTF-8");
					JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
					JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
					createdTimeAvailable = isFilterAvailableInCriteriaJSON(criteriaArray, "dc.common.COMPUTER", "CREATION_TIME");
				}
				catch(Exception e){
					logger.log(Level.INFO, "Error while decoding the CriteriaJSON :" + selectQuery);
				}
			}
	    	if((startDate !=null) && (!startDate.equals("")))
	    		criteria = ReportsCriteriaUtil.getInstance().getRecentCreationCriteria(startDate,endDate);
	    	else if(!createdTimeAvailable)
	    		criteria = ReportsCriteriaUtil.getInstance().getRecentCreationCriteria(noOfDays);
	    }
	    if(reportConst == 604){
	    	Boolean modifiedTimeAvailable = false;
	    	if(criteriaJSONString != null){
				try{
					criteriaJSONString = URLDecoder.decode(criteriaJSONString, "UTF-8");
					JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
					JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
					modifiedTimeAvailable = isFilterAvailableInCriteriaJSON(criteriaArray, "dc.common.COMPUTER", "MODIFIED_TIME");
				}
				catch(Exception e){
					logger.log(Level.INFO, "Error while decoding the CriteriaJSON :" + selectQuery);
				}
			}
	    	if((startDate !=null) && (!startDate.equals("")))
	    		criteria = ReportsCriteriaUtil.getInstance().getRecentModifiedCriteria(startDate,endDate);
	    	else if(!modifiedTimeAvailable)
	    		criteria = ReportsCriteriaUtil.getInstance().getRecentModifiedCriteria(noOfDays);
	    }
	    if(reportConst == 601){
	    	// Keeps rows whose TOTAL_COUNT exceeds zero. An OU with no child rows has no matching
	    	// row in the left-joined derived table, so its TOTAL_COUNT is null and fails the
	    	// comparison under SQL rules.
	    	criteria = new Criteria(Column.getColumn("ADContainerRel", "TOTAL_COUNT"), Integer.valueOf(0), QueryConstants.GREATER_THAN);
	    }
	    selectQuery.setCriteria(criteria);
		logger.log(Level.FINEST, "SelectQuery :"+selectQuery);
		return selectQuery;
	} 
		
	/**
	 * Builds GPO report criteria from an else-if chain by reportConst. The linked-type reports
	 * pass a fixed integer code to getGPOLinkedTypeCriteria, the time reports use the same
	 * start-date or period logic as the other methods, and two reports only add a count column.
	 */
	public SelectQuery customizeGPOReportQuery(SelectQuery selectQuery, int reportConst, Hashtable filterhash, String criteriaJSONString) {
		
		logger.log(Level.INFO, "Method: customizeQueryGPOReport ReportConst: "+reportConst+" UI Filter: "+filterhash);
		
		Criteria criteria = null;
		String period		= "";
		String startDate 	= "";
		String endDate 		= "";
		String scheduleId   = "";
		Boolean isScheduleReport = null;
		ReportCriteriaUtil.getInstance();
		
		if(filterhash != null){
			period 		= (String) filterhash.get("period");
			startDate 	= (String) filterhash.get("startDate");
			endDate 	= (String) filterhash.get("endDate");
			scheduleId  = (String) filterhash.get("scheduleId");
			isScheduleReport = (Boolean) filterhash.get("isScheduleReport");
		}
		
	    String noOfDays		= "this_week";
		if((period !=null) && (!period.equals("")))
			noOfDays = period;

	    if(reportConst == 705){ //Domain Linked GPOS
	    	criteria = ReportsCriteriaUtil.getInstance().getGPOLinkedTypeCriteria(2);
	    }
	    else if(reportConst == 706){ //OU Linked GPOS
	    	criteria = ReportsCriteriaUtil.getInstance().getGPOLinkedTypeCriteria(1);
	    }
	    else if(reportConst == 707){ //Domain UnLinked GPOS
	    	criteria = ReportsCriteriaUtil.getInstance().getGPOLinkedTypeCriteria(0);
	    }
	    else if(reportConst == 708){ //Site Linked GPOS
	    	criteria = ReportsCriteriaUtil.getInstance().getGPOLinkedTypeCriteria(3);
	    }
	    else if(reportConst == 701){ //Unused GPOs
	    	criteria = ReportsCriteriaUtil.getInstance().getUnusedGPOCriteria();
	    }
	    else if(reportConst == 709){ //Recently Added GPO
	    	Boolean creationTimeAvailable = false;
	    	if(criteriaJSONString != null){
				try{
					criteriaJSONString = URLDecoder.decode(criteriaJSONString, "UTF-8");
					JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
					JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
					creationTimeAvailable = isFilterAvailableInCriteriaJSON(criteriaArray, "dc.common.COMPUTER", "CREATION_TIME");
				}
				catch(Exception e){
					logger.log(Level.INFO, "Error while decoding the CriteriaJSON :" + selectQuery);
				}
			}
	    	if((startDate !=null) && (!startDate.equals("")))
	    		criteria = ReportsCriteriaUtil.getInstance().getRecentCreationCriteria(startDate,endDate);
	    	else if(!creationTimeAvailable)
	    		criteria = ReportsCriteriaUtil.getInstance().getRecentCreationCriteria(noOfDays);
	    }
	    else  if(reportConst == 710){ //Recently Modified
	    	Boolean modifiedTimeAvailable = false;
	    	if(criteriaJSONString != null){
				try{
					criteriaJSONString = URLDecoder.decode(criteriaJSONString, "UTF-8");
					JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
					JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
					modifiedTimeAvailable = isFilterAvailableInCriteriaJSON(criteriaArray, "dc.common.COMPUTER", "MODIFIED_TIME");
				}
				catch(Exception e){
					logger.log(Level.INFO, "Error while decoding the CriteriaJSON :" + selectQuery);
				}
			}
	    	if((startDate !=null) && (!startDate.equals("")))
	    		criteria = ReportsCriteriaUtil.getInstance().getRecentModifiedCriteria(startDate,endDate);
	    	else if(!modifiedTimeAvailable)
	    		criteria = ReportsCriteriaUtil.getInstance().getRecentModifiedCriteria(noOfDays);
	    }
		else if(reportConst == 714){ //Most Modified User Settings
			// Both flags come from the same decoded JSON. If its parsing fails, both stay false
			// and the default most-modified criteria applies.
			Boolean gpoVersionAvailable = false;
			Boolean gpoStatusAvailable = false;
			if(criteriaJSONString != null){
				try{
					criteriaJSONString = URLDecoder.decode(criteriaJSONString, "UTF-8");
					JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
					JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
					gpoVersionAvailable = isFilterAvailableInCriteriaJSON(criteriaArray, "dc.common.COMPUTER", "USER_VERSION");
					gpoStatusAvailable = isFilterAvailableInCriteriaJSON(criteriaArray, "dc.common.COMPUTER", "GPO_STATUS");
				}
				catch(Exception e){
					logger.log(Level.INFO, "Error while decoding the CriteriaJSON :" + selectQuery);
				}
			}
			// Neither column filtered: use the period-based default. Only the version column
			// filtered: restrict GPO_STATUS to 0 or 1. Only GPO_STATUS filtered: require
			// USER_VERSION of at least 7. Both filtered: criteria stay null and only the user's
			// own filters remain.
			if(!gpoVersionAvailable && !gpoStatusAvailable){ 
				criteria = ReportsCriteriaUtil.getInstance().getMostModifiedUserSettingsGPOCriteria(noOfDays);
			}else if(gpoVersionAvailable && !gpoStatusAvailable){  // If Only USER_VERSION available
				Column col2 = Column.getColumn("GroupPolicyObject", "GPO_STATUS");
				criteria = new Criteria(col2, 0, QueryConstants.EQUAL);
				Criteria crit3 = new Criteria(col2, 1, QueryConstants.EQUAL);
				criteria = criteria.or(crit3);
				
			}else if(gpoStatusAvailable && !gpoVersionAvailable){  // If Only GPO_STATUS available
				Column col = Column.getColumn("GroupPolicyObject", "USER_VERSION");
				criteria = new Criteria(col, new Integer(7), QueryConstants.GREATER_EQUAL);
			}
	    }
		else if(reportConst == 715){ //Most Modified Computer Settings
			Boolean gpoVersionAvailable = false;
			Boolean gpoStatusAvailable = false;
			if(criteriaJSONString != null){
				try{
					criteriaJSONString = URLDecoder.decode(criteriaJSONString, "UTF-8");
					JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
					JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
					gpoVersionAvailable = isFilterAvailableInCriteriaJSON(criteriaArray, "dc.common.COMPUTER", "COMPUTER_VERSION");
					gpoStatusAvailable = isFilterAvailableInCriteriaJSON(criteriaArray, "dc.common.COMPUTER", "GPO_STATUS");
				}
				catch(Exception e){
					logger.log(Level.INFO, "Error while decoding the CriteriaJSON :" + selectQuery);
				}
			}
			// Mirrors the 714 branch for computer settings, but the status alternatives are 0 or 2
			// and the version column is COMPUTER_VERSION.
			if(!gpoVersionAvailable && !gpoStatusAvailable){
				criteria = ReportsCriteriaUtil.getInstance().getMostModifiedComputerSettingsGPOCriteria(noOfDays);
			}else if(gpoVersionAvailable && !gpoStatusAvailable){ // If Only COMPUTER_VERSION available
				Column col2 = Column.getColumn("GroupPolicyObject", "GPO_STATUS");
				criteria = new Criteria(col2, 0, QueryConstants.EQUAL);
				Criteria crit3 = new Criteria(col2, 2, QueryConstants.EQUAL);
				criteria = criteria.or(crit3);
				
			}else if(gpoStatusAvailable && !gpoVersionAvailable){ // If Only GPO_STATUS available
				Column col = Column.getColumn("GroupPolicyObject", "COMPUTER_VERSION");
				criteria = new Criteria(col, new Integer(7), QueryConstants.GREATER_EQUAL);
			}
	    }
		else if(reportConst == 717){ //Empty GPOs
			// Adds a GPO_COUNT column only; criteria stay null for this report.
			Column gpoCountCol = new Column("ADContainerGPOLink", "GPO_RESOURCE_ID");
	    	gpoCountCol.setColumnAlias("GPO_COUNT");
	    	selectQuery.addSelectColumn(gpoCountCol);
		
	    }
		else if(reportConst == 718){ //Unlinked GPOs
			// Adds a LINKED_COUNT column only; criteria stay null for this report.
			Column linkCountCol = new Column("ADContainerGPOLink", "CONTAINER_RESOURCE_ID");
	    	linkCountCol.setColumnAlias("LINKED_COUNT");
	    	selectQuery.addSelectColumn(linkCountCol);
	    }
	    selectQuery.setCriteria(criteria);
		logger.log(Level.FINEST, "SelectQuery :"+selectQuery);
		return selectQuery; 
	}

	/**
	 * Only report 9 gets a criteria, a ResourceGroup NAME match; any other constant passes null to
	 * setCriteria.
	 */
	public SelectQuery customizeGPCOReportQuery(SelectQuery selectQuery, int reportConst, Hashtable filterhash) {
		logger.log(Level.INFO, "Method: customizeQueryGPCOReport ReportConst: "+reportConst+" UI Filter: "+filterhash);
		Criteria criteria = null;

	    if(reportConst == 9){ //Group Policy Creator Owners members
	    	criteria = new Criteria(Column.getColumn("ResourceGroup", "NAME"), "Group Policy Creator Owners", QueryConstants.EQUAL);
	    }
	    selectQuery.setCriteria(criteria);
		logger.log(Level.FINEST, "SelectQuery :"+selectQuery);
		return selectQuery;
	}
	
	/**
	 * The constant picks the ResourceCont NAME to match: 800 or 801 gives "Users", 803 gives
	 * "Builtin", 802 gives "Computers". The tests are separate ifs but the values do not overlap,
	 * so at most one applies; other constants pass null to setCriteria.
	 */
	public SelectQuery customizeBuiltInContainerReportQuery(SelectQuery selectQuery, int reportConst, Hashtable filterhash) {
		logger.log(Level.INFO, "Method: customizeQueryBuiltInContainerReport ReportConst: "+reportConst+" UI Filter: "+filterhash);
		Criteria criteria = null;
		//For Users container
		if((reportConst == 800) || (reportConst == 801)){
			criteria = new Criteria(Column.getColumn("ResourceCont", "NAME"), "Users", QueryConstants.EQUAL);
		}
		//For Builtin Domain Local Container
		if((reportConst == 803)){
			criteria = new Criteria(Column.getColumn("ResourceCont", "NAME"), "Builtin", QueryConstants.EQUAL);
		}
		//For Computer Container
		if((reportConst == 802)){
			criteria = new Criteria(Column.getColumn("ResourceCont", "NAME"), "Computers", QueryConstants.EQUAL);
		}
		selectQuery.setCriteria(criteria);
		logger.log(Level.FINEST, "SelectQuery :"+selectQuery);
		return selectQuery;
	}
	
	/**
	 * Finds every table in the outer query whose alias equals sDerivedTableAlias and that is a
	 * DerivedTable, then sets criteria on its subquery. When both the existing and new criteria
	 * are non-null they are ANDed; if either is null the new value is set as is, so passing null
	 * clears an existing subquery criteria. Without a matching alias nothing changes.
	 */
	public void setCriteriaInDerivedTable(SelectQuery selectQuery, String sDerivedTableAlias, Criteria criteria)
	{
		for(Object objTable : selectQuery.getTableList())
		{
			Table table = (Table)objTable;
			if(table.getTableAlias().equals(sDerivedTableAlias) && table instanceof DerivedTable)
			{
				DerivedTable dt = (DerivedTable)table;
				SelectQuery subQuery = (SelectQuery)dt.getSubQuery();
				Criteria existCrit = subQuery.getCriteria();
				if(existCrit !=null && criteria != null)
				{
					criteria = existCrit.and(criteria);
				}
				subQuery.setCriteria(criteria);
			}
		}
	}
	
	/**
	 * Adds the join to the subquery of each derived table whose alias matches; without a match the
	 * query is left untouched.
	 */
	public void setJoinInDerivedTable(SelectQuery selectQuery, String sDerivedTableAlias, Join join)
	{
		for(Object objTable : selectQuery.getTableList())
		{
			Table table = (Table)objTable;
			if(table.getTableAlias().equals(sDerivedTableAlias) && table instanceof DerivedTable)
			{
				DerivedTable dt = (DerivedTable)table;
				SelectQuery subQuery = (SelectQuery)dt.getSubQuery();
				subQuery.addJoin(join);
			}
		}
	}
	
	/**
	 * Wraps a per-group count of ADGroupMemberRel rows as a derived table and left-joins it to
	 * ADGroup, so ADGroup must already be part of the query. For example, a group with three
	 * member rows gets the derived row (group id, 3), while a group with none keeps its row with a
	 * null count.
	 */
	public SelectQuery setQueryforGroupQuery(SelectQuery selectQuery){
		///------baseQuery setting starts-----//		
		Table adGroupTable = Table.getTable("ADGroup");
		
		SelectQuery subSQ = new SelectQueryImpl(Table.getTable("ADGroupMemberRel"));
		subSQ.addSelectColumn(Column.getColumn("ADGroupMemberRel", "GROUP_RESOURCE_ID")); 
		Column column_resource_id = Column.getColumn("ADGroupMemberRel", "RESOURCE_ID");
		column_resource_id=column_resource_id.count();
		// The count reuses the alias RESOURCE_ID, so outer references to
		// ADGroupMemberRel.RESOURCE_ID, such as the MAX_COUNT column in customizeGroupReportQuery,
		// read the member count.
		column_resource_id.setColumnAlias("RESOURCE_ID");
		subSQ.addSelectColumn(column_resource_id);
		List list = new ArrayList();
    	Column groupByCol = Column.getColumn("ADGroupMemberRel", "GROUP_RESOURCE_ID");
        list.add(groupByCol);
        GroupByClause groupBy = new GroupByClause(list);
        subSQ.setGroupByClause(groupBy);
			
		// Giving the derived table the real table's name means outer columns written against
		// ADGroupMemberRel resolve to this subquery.
		DerivedTable dtab = new DerivedTable("ADGroupMemberRel", subSQ);
		selectQuery.addJoin(new Join(adGroupTable,dtab, new String[] {"RESOURCE_ID"}, new String[] {"GROUP_RESOURCE_ID"}, Join.LEFT_JOIN));		
		return selectQuery;
	}

	/**
	 * Builds per-parent child counts from ADContainerRel and left-joins them to ADOU by
	 * PARENT_RESOURCE_ID. Each child row is left-joined to the user, computer, group and OU
	 * tables; COUNT ignores nulls, so a child adds one only to its own type and always to
	 * TOTAL_COUNT. For example, a parent with two users and one computer yields USER_COUNT 2,
	 * COMPUTER_COUNT 1, GROUP_COUNT 0, OU_COUNT 0 and TOTAL_COUNT 3.
	 */
	public SelectQuery setQueryforOUQuery(SelectQuery selectQuery){
		///------baseQuery setting starts-----//		
		Table adOUTable = Table.getTable("ADOU");
		
		SelectQuery subSQ = new SelectQueryImpl(Table.getTable("ADContainerRel"));
		subSQ.addJoin(new Join("ADContainerRel","ADComputer",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"}, Join.LEFT_JOIN));
		subSQ.addJoin(new Join("ADContainerRel","ADGroup",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"}, Join.LEFT_JOIN));
		// ADOU is joined here under the alias ADOUContainerRel, the name the OU_COUNT column below
		// counts from, keeping it apart from the ADOU table that the outer query joins to.
		subSQ.addJoin(new Join("ADContainerRel","ADOU",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"}, "ADContainerRel", "ADOUContainerRel", Join.LEFT_JOIN));
		subSQ.addJoin(new Join("ADContainerRel","ADUser",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"}, Join.LEFT_JOIN));
		
		subSQ.addSelectColumn(Column.getColumn("ADContainerRel", "PARENT_RESOURCE_ID")); 
		
		Column column_ad_user_resource_id = Column.getColumn("ADUser", "RESOURCE_ID");
		column_ad_user_resource_id=column_ad_user_resource_id.count();
		column_ad_user_resource_id.setColumnAlias("USER_COUNT");
		subSQ.addSelectColumn(column_ad_user_resource_id);

		Column column_ad_computer_resource_id = Column.getColumn("ADComputer", "RESOURCE_ID");
		column_ad_computer_resource_id=column_ad_computer_resource_id.count();
		column_ad_computer_resource_id.setColumnAlias("COMPUTER_COUNT");
		subSQ.addSelectColumn(column_ad_computer_resource_id);
		
		Column column_ad_group_resource_id = Column.getColumn("ADGroup", "RESOURCE_ID");
		column_ad_group_resource_id=column_ad_group_resource_id.count();
		column_ad_group_resource_id.setColumnAlias("GROUP_COUNT");
		subSQ.addSelectColumn(column_ad_group_resource_id);
		
		Column column_ad_ou_container_resource_id = Column.getColumn("ADOUContainerRel", "RESOURCE_ID");
		column_ad_ou_container_resource_id=column_ad_ou_container_resource_id.count();
		column_ad_ou_container_resource_id.setColumnAlias("OU_COUNT");
		subSQ.addSelectColumn(column_ad_ou_container_resource_id);		
		
		Column column_ad_containerrel_resource_id = Column.getColumn("ADContainerRel", "RESOURCE_ID");
		column_ad_containerrel_resource_id = column_ad_containerrel_resource_id.count();
		column_ad_containerrel_resource_id.setColumnAlias("TOTAL_COUNT");
		subSQ.addSelectColumn(column_ad_containerrel_resource_id);
		
		List list = new ArrayList();
    	Column groupByCol = Column.getColumn("ADContainerRel", "PARENT_RESOURCE_ID");
        list.add(groupByCol);
        GroupByClause groupBy = new GroupByClause(list);
        subSQ.setGroupByClause(groupBy);
			
		DerivedTable dtab = new DerivedTable("ADContainerRel", subSQ);
		// A left join keeps OUs that have no child rows, with null counts.
		selectQuery.addJoin(new Join(adOUTable,dtab, new String[] {"RESOURCE_ID"}, new String[] {"PARENT_RESOURCE_ID"}, Join.LEFT_JOIN));		
		return selectQuery;
	}

	/**
	 * An empty column name means the lookup checks only the category.
	 */
	public boolean isFilterAvailableInCriteriaJSON(JSONArray criteriaJSON, String category){
		return isFilterAvailableInCriteriaJSON(criteriaJSON, category, "");
	}

	/**
	 * An empty table name means the lookup does not filter on TABLE_NAME.
	 */
	public boolean isFilterAvailableInCriteriaJSON(JSONArray criteriaJSON, String category, String columnName){
		return isFilterAvailableInCriteriaJSON(criteriaJSON, category, columnName, "");
	}

	/**
	 * Collects each entry's columnId as a Long and queries CRColumns for rows with one of those
	 * ids and the given category, narrowing by alias and table name when these are non-empty; it
	 * returns true if any row matches. For example, [{"columnId":"45"}] with category
	 * dc.common.USER and LAST_LOGON is true only if row 45 has both values. A missing or
	 * non-numeric columnId, or a failed lookup, prints the stack trace and returns false.
	 */
	public boolean isFilterAvailableInCriteriaJSON(JSONArray criteriaJSON, String category, String columnName, String tableName){
		boolean isFilterAvailable = false;
		ArrayList<Long> columnList = new ArrayList();
		try{
		for(int i=0; i<criteriaJSON.length(); i++){
			JSONObject criteriaDetails = criteriaJSON.getJSONObject(i);
			String columnId = criteriaDetails.getString("columnId");
			columnList.add(Long.valueOf(columnId));
		}
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CRColumns"));
		selectQuery.addSelectColumn(Column.getColumn("CRColumns", "*"));
		Criteria criteria = new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), columnList.toArray(), QueryConstants.IN);
		criteria = criteria.and(new Criteria(Column.getColumn("CRColumns", "COLUMN_CATEGORY"), category, QueryConstants.EQUAL));
			if(columnName != null && !columnName.equals("")){
				criteria = criteria.and(new Criteria(Column.getColumn("CRColumns", "COLUMN_NAME_ALIAS"), columnName, QueryConstants.EQUAL));
			}
			if(tableName != null && !tableName.equals("")){
				criteria = criteria.and(new Criteria(Column.getColumn("CRColumns", "TABLE_NAME"), tableName, QueryConstants.EQUAL));
			}
		selectQuery.setCriteria(criteria);
		// Runs the lookup through the persistence layer; a non-empty DataObject means at least one
		// criteria column matched.
		DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
		if(!dataObject.isEmpty()){
			isFilterAvailable = true;
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		return isFilterAvailable;
	}
}
