/*
 * Provides helpers for Active Directory reports. It holds fixed tables of numeric report IDs
 * grouped by object kind, membership tests over those tables, record-count lookups for report
 * views, domain and sync checks against persistence, date-range request attributes, and removal of
 * AD resource rows. getRecordCount(Hashtable) first asks isViewSummaryCountToBeUpdated and
 * getADReportConstantsList whether a count should be produced at all. It then either runs the
 * view's stored count query or reads a stored count. The ID lists are rebuilt on every call, so
 * methods share no mutable state beyond the logger. Most methods catch every exception, log it at
 * SEVERE and return a fallback such as -1 or false instead of throwing.
 */
package com.adventnet.sym.server.activedir.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.report.ViewDataHandler;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ADReportsUtil {
	/**
	 * Every catch block in the class reports through this logger at SEVERE; none of them rethrows,
	 * so callers see only the fallback return value.
	 */
	private static Logger out = Logger.getLogger(ADReportsUtil.class.getName());
	private static ADReportsUtil adReportsUtil = null;
	
	/**
	 * Expects VIEW_ID and REPORT_CATEGORY in the table. The result stays -1 unless the refresh
	 * check passes and the category is one of getADReportConstantsList's IDs; a failure anywhere
	 * also leaves -1.
	 */
	public int getRecordCount(Hashtable reportHash) {
        int recordCount = -1;
        try {
            ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            boolean isViewSummaryToBeUpdated = isViewSummaryCountToBeUpdated();
            // The value must be an Integer: any other type throws ClassCastException, and a
            // missing key fails on unboxing, so both end in the catch with -1.
            int catID = (Integer) reportHash.get("REPORT_CATEGORY");
            ArrayList reportConstants = getADReportConstantsList();
            // contains matches the autoboxed catID by equals against the list's Integer entries.
            // For example, catID 78 goes on, while catID 5 skips both branches and returns -1.
            if (isViewSummaryToBeUpdated && reportConstants.contains(catID)) {
            	// Category 2 recomputes the count from the view's stored query and writes it back
            	// with updateRecordCountForView. Every other listed category only reads the
            	// RECORD_COUNT already stored in ViewSummary.
            	if(catID == 2){
            		 SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ViewSummaryParams"));
                     selectQuery.addSelectColumn(Column.getColumn("ViewSummaryParams", "VIEW_ID"));
                     selectQuery.addSelectColumn(Column.getColumn("ViewSummaryParams", "COUNT_QUERY"));
                     // VIEW_ID is turned into text and parsed, so an Integer, a Long or a numeric
                     // String all work. A missing value becomes the text null, which fails to
                     // parse, so the method returns -1.
                     selectQuery.setCriteria(new Criteria(new Column("ViewSummaryParams", "VIEW_ID"), Long.valueOf(Long.parseLong(String.valueOf(reportHash.get("VIEW_ID")))), QueryConstants.EQUAL));
                     DataObject queryDataObject = DataAccess.get(selectQuery);
                     if (!queryDataObject.isEmpty() && queryDataObject != null) {
                         Row queryRow = queryDataObject.getFirstRow("ViewSummaryParams");
                         if (queryRow != null) {
                             String countQuery = (String) queryRow.get("COUNT_QUERY");
                             // The same VIEW_ID is parsed here again as an int. An ID beyond int
                             // range throws before any count is computed or stored, and the method
                             // returns -1.
                             recordCount = ViewDataHandler.getRecordCountByNativeQuery(countQuery, Integer.parseInt(String.valueOf(reportHash.get("VIEW_ID"))), Boolean.FALSE);
                             ViewDataHandler.updateRecordCountForView(Integer.parseInt(String.valueOf(reportHash.get("VIEW_ID"))), recordCount);
                         }
                     }
            	}
            	else{
            		// Unlike the category 2 branch, this criteria uses the raw VIEW_ID object as
            		// given, without parsing it.
            		Criteria countCrit = new Criteria(Column.getColumn("ViewSummary", "VIEW_ID"),
                            reportHash.get("VIEW_ID"), QueryConstants.EQUAL);
                    DataObject dataObject = DataAccess.get("ViewSummary", countCrit);
                    if (!dataObject.isEmpty() && dataObject != null) {
                        // getValue applies the same criteria to the fetched ViewSummary rows and
                        // returns RECORD_COUNT from the matching row.
                        recordCount = (Integer) dataObject.getValue("ViewSummary", "RECORD_COUNT", countCrit);
                    }
            	}
               
            }
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception occurred while counting the record count of AD Reports..", e);
        }
        return recordCount;
    }
	
	/**
	 * Builds a substring LIKE fragment. For example, ("R", "NAME", "O'Neil") gives "(R.NAME like
	 * '%O''Neil%') ". The trailing space lets fragments be joined directly, and a null value
	 * yields '%null%'.
	 */
	public String getCriteriaInString(String tableAlias, String columnName,
			String value) {
		StringBuilder criteria = new StringBuilder();
		criteria.append("(");
		criteria.append(tableAlias);
		criteria.append(".");
		criteria.append(columnName);
		criteria.append(" ");
		criteria.append("like");
		criteria.append(" ");
		// quotes in the value are doubled so it stays inside the SQL literal
		criteria.append("'%" + (value == null ? null : value.replace("'", "''")) + "%'");
		criteria.append(")");
		criteria.append(" ");
		return criteria.toString();

	}
	
	
	/**
	 * Lists the category IDs for which getRecordCount(Hashtable) produces a count. A new list is
	 * built on each call, and the shown callers only test membership, so the order of entries does
	 * not matter.
	 */
	public ArrayList  getADReportConstantsList(){
		ArrayList reportConstants=new ArrayList();
		reportConstants.add(new Integer(1));
		reportConstants.add(new Integer(2));
		reportConstants.add(new Integer(3));
		reportConstants.add(new Integer(78));
		reportConstants.add(new Integer(6));
		reportConstants.add(new Integer(10));
		return reportConstants;
	}
	
	/**
	 * Checks whether the ViewSummary count to be updated
	 * @return boolean
	 */
	public boolean isViewSummaryCountToBeUpdated()
	{
		try {
			// With no AD-managed domain names, no count is refreshed at all.
			List adDomains = SoMUtil.getInstance().getADManagedDomainNames();
			if(adDomains.isEmpty() || adDomains == null)
				return false;
			// The domain names become an array so they can feed the IN criteria below.
			Object[] domainNames = adDomains.toArray();
			// Only Resource rows of type 1 or 2 in the managed domains are counted toward the size
			// limit.
			Criteria typeCri = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer[]{new Integer(1),new Integer(2)}, QueryConstants.IN);
			Criteria domainCri = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"), domainNames, QueryConstants.IN, false);
			domainCri = domainCri.and(typeCri);
			final int resCount = DBUtil.getRecordCount("Resource", "RESOURCE_ID", domainCri);
			// The limit is strict: 2000 matching resources still returns true, while 2001 returns
			// false. A failed query also returns false through the catch.
			if( resCount > 2000){
				return false;
			}
		} catch (Exception e) {
			out.log(Level.SEVERE,"Exception occurred while checking the view summary count to be updated...",e);
			return false;
		}
		return true;
	}    
	
	/**
	 * Returns a fresh list of computer report IDs on each call. isADReport reads it for membership
	 * only, so adding or removing an ID here changes which IDs count as AD reports.
	 */
	public static ArrayList<Integer> getComputerReportList() {
		ArrayList<Integer> computerReportList = new ArrayList<Integer>();
		try { 
			computerReportList.add(Integer.valueOf(200));
			computerReportList.add(Integer.valueOf(211));
			computerReportList.add(Integer.valueOf(215));
			computerReportList.add(Integer.valueOf(212));
			computerReportList.add(Integer.valueOf(201));
			computerReportList.add(Integer.valueOf(202));
			computerReportList.add(Integer.valueOf(203));
			computerReportList.add(Integer.valueOf(204));
			computerReportList.add(Integer.valueOf(210));
			computerReportList.add(Integer.valueOf(213));
			computerReportList.add(Integer.valueOf(214));
			computerReportList.add(Integer.valueOf(216));
			
		} catch (Exception e) {
			out.log(Level.SEVERE, "Exception occurred while getting computer report ids ..", e);
		}
		return computerReportList;
	}
	
	
	/**
	 * Lists the user report IDs 100 through 122 with no gaps, and returns a new list on each call.
	 */
	public static ArrayList<Integer> getUserReportList() {
		ArrayList<Integer> userReportList = new ArrayList<Integer>();
		try {
			userReportList.add(Integer.valueOf(100));
			userReportList.add(Integer.valueOf(101));
			userReportList.add(Integer.valueOf(102));
			userReportList.add(Integer.valueOf(103));
			userReportList.add(Integer.valueOf(104));
			userReportList.add(Integer.valueOf(105));
			userReportList.add(Integer.valueOf(106));
			userReportList.add(Integer.valueOf(107));
			userReportList.add(Integer.valueOf(108));
			userReportList.add(Integer.valueOf(109));
			userReportList.add(Integer.valueOf(110));
			userReportList.add(Integer.valueOf(111));
			userReportList.add(Integer.valueOf(112));
			userReportList.add(Integer.valueOf(113));
			userReportList.add(Integer.valueOf(114));
			userReportList.add(Integer.valueOf(115));
			userReportList.add(Integer.valueOf(116));
			userReportList.add(Integer.valueOf(117));
			userReportList.add(Integer.valueOf(118));
			userReportList.add(Integer.valueOf(119));
			userReportList.add(Integer.valueOf(120));
			userReportList.add(Integer.valueOf(121));
			userReportList.add(Integer.valueOf(122));
		} catch (Exception e) {
			out.log(Level.SEVERE, "Exception occurred while getting user report ids .", e);
		}
		return userReportList;
	}
	
	
	/**
	 * Lists the group report IDs 300 through 311, built anew on each call.
	 */
	public static ArrayList<Integer> getGroupReportList() {
		ArrayList<Integer> groupReportList = new ArrayList<Integer>();
		try {
			groupReportList.add(Integer.valueOf(300));
			groupReportList.add(Integer.valueOf(301));
			groupReportList.add(Integer.valueOf(302));
			groupReportList.add(Integer.valueOf(303));
			groupReportList.add(Integer.valueOf(304));
			groupReportList.add(Integer.valueOf(305));
			groupReportList.add(Integer.valueOf(306));
			groupReportList.add(Integer.valueOf(307));
			groupReportList.add(Integer.valueOf(308));
			groupReportList.add(Integer.valueOf(309));
			groupReportList.add(Integer.valueOf(310));
			groupReportList.add(Integer.valueOf(311));

		} catch (Exception e) {
			out.log(Level.SEVERE, "Exception occurred while getting group report ids..", e);
		}
		return groupReportList;
	}
	
	
	/**
	 * Lists the OU report IDs 600 through 607. 606 is added before 605, which has no effect
	 * because callers only use contains.
	 */
	public static ArrayList<Integer> getOUReportList() {
		ArrayList<Integer> ouReportList = new ArrayList<Integer>();
		try {
			ouReportList.add(Integer.valueOf(600));
			ouReportList.add(Integer.valueOf(601));
			ouReportList.add(Integer.valueOf(602));
			ouReportList.add(Integer.valueOf(603));
			ouReportList.add(Integer.valueOf(604));
			ouReportList.add(Integer.valueOf(606));
			ouReportList.add(Integer.valueOf(605));
			ouReportList.add(Integer.valueOf(607));
		} catch (Exception e) {
			out.log(Level.SEVERE, "Exception occurred while getting OU report ids..", e);
		}
		return ouReportList;
	}
	
	
	/**
	 * Lists the site report IDs. They are small numbers that lie outside the hundreds-based ranges
	 * used by the other lists.
	 */
	public static ArrayList<Integer> getSitesReportList() {
		ArrayList<Integer> siteReportList = new ArrayList<Integer>();
		try {
			siteReportList.add(Integer.valueOf(7));
			siteReportList.add(Integer.valueOf(5));
			siteReportList.add(Integer.valueOf(4));
			siteReportList.add(Integer.valueOf(9));

		} catch (Exception e) {
			out.log(Level.SEVERE, "Exception occurred while getting site report ids..", e);
		}
		return siteReportList;
	}
	
	/**
	 * Lists the domain report IDs 800 through 803.
	 */
	public static ArrayList<Integer> getDomainReportList() {
		ArrayList<Integer> domainReportList = new ArrayList<Integer>();
		try {
			domainReportList.add(Integer.valueOf(800));
			domainReportList.add(Integer.valueOf(801));
			domainReportList.add(Integer.valueOf(802));
			domainReportList.add(Integer.valueOf(803));
		} catch (Exception e) {
			out.log(Level.SEVERE, "Exception occurred while getting site report ids..", e);
		}
		return domainReportList;
	}
	/**
	 * Lists the GPO report IDs 700 through 718, built anew on each call.
	 */
	public static ArrayList<Integer> getGPOReportList() {
		ArrayList<Integer> gpoReportList = new ArrayList<Integer>();
		try {
			gpoReportList.add(Integer.valueOf(700));
			gpoReportList.add(Integer.valueOf(701));
			gpoReportList.add(Integer.valueOf(702));
			gpoReportList.add(Integer.valueOf(703));
			gpoReportList.add(Integer.valueOf(704));
			gpoReportList.add(Integer.valueOf(705));
			gpoReportList.add(Integer.valueOf(706));
			gpoReportList.add(Integer.valueOf(707));
			gpoReportList.add(Integer.valueOf(708));
			gpoReportList.add(Integer.valueOf(709));
			gpoReportList.add(Integer.valueOf(710));
			gpoReportList.add(Integer.valueOf(711));
			gpoReportList.add(Integer.valueOf(712));
			gpoReportList.add(Integer.valueOf(713));
			gpoReportList.add(Integer.valueOf(714));
			gpoReportList.add(Integer.valueOf(715));
			gpoReportList.add(Integer.valueOf(716));
			gpoReportList.add(Integer.valueOf(717));
			gpoReportList.add(Integer.valueOf(718));
			
			
		} catch (Exception e) {
			out.log(Level.SEVERE, "Exception occurred while getting site report ids..", e);
		}
		return gpoReportList;
	}
	
	/**
	 * Mixes the 901–930 range, the single ID 179 and the 9010–9300 range. Only isUserLogonReport
	 * reads this list; isADReport does not include it.
	 */
	public static ArrayList<Integer> getUserLogonReportList() {
		ArrayList<Integer> userLogonReportList = new ArrayList<Integer>();
		try {
			userLogonReportList.add(Integer.valueOf(901));
			userLogonReportList.add(Integer.valueOf(902));
			userLogonReportList.add(Integer.valueOf(903));
			userLogonReportList.add(Integer.valueOf(904));
			userLogonReportList.add(Integer.valueOf(905));
			userLogonReportList.add(Integer.valueOf(906));
			userLogonReportList.add(Integer.valueOf(907));
			userLogonReportList.add(Integer.valueOf(908));
			userLogonReportList.add(Integer.valueOf(909));
			userLogonReportList.add(Integer.valueOf(910));
			userLogonReportList.add(Integer.valueOf(911));
			userLogonReportList.add(Integer.valueOf(912));
			userLogonReportList.add(Integer.valueOf(913));
			userLogonReportList.add(Integer.valueOf(914));
			userLogonReportList.add(Integer.valueOf(920));
			userLogonReportList.add(Integer.valueOf(930));
			userLogonReportList.add(Integer.valueOf(179));
			userLogonReportList.add(Integer.valueOf(9010));
			userLogonReportList.add(Integer.valueOf(9020));			
			userLogonReportList.add(Integer.valueOf(9040));
			userLogonReportList.add(Integer.valueOf(9070));
			userLogonReportList.add(Integer.valueOf(9080));
			userLogonReportList.add(Integer.valueOf(9090));
			userLogonReportList.add(Integer.valueOf(9100));
			userLogonReportList.add(Integer.valueOf(9110));
			userLogonReportList.add(Integer.valueOf(9120));
			userLogonReportList.add(Integer.valueOf(9130));
			userLogonReportList.add(Integer.valueOf(9140));
			userLogonReportList.add(Integer.valueOf(9200));
			userLogonReportList.add(Integer.valueOf(9300));
		} catch (Exception e) {
			out.log(Level.SEVERE, "Exception occurred while getting site report ids..", e);
		}
		return userLogonReportList;
	}
	
	/**
	 * Parses the text and tests it against getUserLogonReportList. For example, "912" gives true
	 * and "300" gives false. A null or non-numeric argument throws NumberFormatException, which is
	 * logged and gives false.
	 */
	public static boolean isUserLogonReport(String reportConstant){
		try {
			Integer reportID = Integer.parseInt(reportConstant);
			ArrayList<Integer> userLogonReportList = getUserLogonReportList();
			if (!userLogonReportList.contains(reportID)) {
				return false;
			}
			return true;
		} catch (Exception e) {
			out.log(Level.SEVERE, "Exception occurred while checking the reportID " + reportConstant + " is userlogon report or not..", e);
			return false;
		}
	}
	/**
	 * Returns true when the parsed ID is in any of the seven per-kind lists. The user logon IDs
	 * are not checked, so "301" gives true while "901" gives false. A parse failure is logged and
	 * gives false.
	 */
	public static boolean isADReport(String reportConstant){
		try {
			Integer reportID = Integer.parseInt(reportConstant);
			  ArrayList<Integer>  userReportList = getUserReportList();
			  ArrayList<Integer>  computerReportList = getComputerReportList();
			  ArrayList<Integer>  domainReportList = getDomainReportList();
			  ArrayList<Integer>  gpoReportList = getGPOReportList();
			  ArrayList<Integer>  ouReportList = getOUReportList();
			  ArrayList<Integer>  groupReportList = getGroupReportList();
			  ArrayList<Integer>  siteReportList = getSitesReportList();
			if(userReportList.contains(reportID) || computerReportList.contains(reportID) || domainReportList.contains(reportID) || gpoReportList.contains(reportID) || ouReportList.contains(reportID) || groupReportList.contains(reportID) || siteReportList.contains(reportID) ) {
				return true;
			} 
		} catch (Exception e) {
			out.log(Level.SEVERE, "Exception occurred while checking the reportID " + reportConstant + " is userlogon report or not..", e);
		}
		return false;
	}
	
	/**
	 * Method to check whether the AD Servers have been synced or not
	 */
	public static boolean isADSynced(){
		// The check passes if ADDomainTrackPeriod holds at least one row; the column contents are
		// never inspected. A query failure reports false.
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADDomainTrackPeriod"));
			selectQuery.addSelectColumn(Column.getColumn(null, "*"));
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			if (dataObject.isEmpty()) {
				return false;
			} else {
				return true;
			}
		
		} catch (Exception e) {
			out.log(Level.SEVERE,"Exception occurred while checking the view summary count to be updated...",e);
			return false;
		}
	}
    		
	/**
	 * Checks Whether the given domain is available in DB Resource table or not
	 */
	public boolean isValidDomain(String domainName){
		// Needs a Resource row of RESOURCE_TYPE 5 whose DOMAIN_NETBIOS_NAME equals the argument.
		// Any failure gives false, the same answer as no match.
		try {
			Criteria domainCriteria = new Criteria(new Column("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL);
			Criteria resourceTypeCriteria = new Criteria(new Column("Resource", "RESOURCE_TYPE"), Integer.valueOf(5), QueryConstants.EQUAL);
			DataObject dataObject = SyMUtil.getPersistence().get("Resource", domainCriteria.and(resourceTypeCriteria));
			if (dataObject.isEmpty()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			out.log(Level.SEVERE, "Exception occurred while validating the domain...", e);
			return false;
		}
	}
	
	/**
	 * Unlike the Hashtable overload, this always runs the view's stored count query, with no
	 * refresh check and no category filter, and it never writes the result back. It returns -1
	 * when there is no ViewSummaryParams row or when parsing or the query fails.
	 */
	public  int getRecordCount(Object viewID) {
        int recordCount = -1;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ViewSummaryParams"));
            selectQuery.addSelectColumn(Column.getColumn("ViewSummaryParams", "VIEW_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ViewSummaryParams", "COUNT_QUERY"));
            selectQuery.setCriteria(new Criteria(new Column("ViewSummaryParams", "VIEW_ID"), Long.valueOf(Long.parseLong(String.valueOf(viewID))), QueryConstants.EQUAL));
            DataObject queryDataObject = DataAccess.get(selectQuery);
            if (!queryDataObject.isEmpty()) {
                Row queryRow = queryDataObject.getFirstRow("ViewSummaryParams");
                if (queryRow != null) {
                    String countQuery = (String) queryRow.get("COUNT_QUERY");
                    recordCount = ViewDataHandler.getRecordCountByNativeQuery(countQuery, Integer.parseInt(String.valueOf(viewID)), Boolean.FALSE);
                }
            }
        } catch (Exception e) {
            out.log(Level.SEVERE, "Exception occurred while counting the record count of AD Reports..", e);
        }
        return recordCount;
    }
	
	
	/**
	 * Sets formatted range boundaries as request attributes. Today and yesterday get only a start
	 * date; this and last week and month get both a start and an end. Each value uses the user's
	 * date format, the request locale and the user's time zone.
	 */
	public static void setDateIntervals(HttpServletRequest request) {
		Hashtable timeIntervalTable = new Hashtable();
		// This call sits outside the try, so a failure here reaches the caller. A failure inside
		// the try stops at that point: attributes set earlier stay on the request and later ones
		// are never set.
		String dateFormat = DMUserHandler.getUserDateFormat();
		try {
			TimeZone timeZone=ApiFactoryProvider.getAuthUtilAccessAPI().getUserTimeZone();
			Locale locale = request.getLocale();
			// To get today interval
              timeIntervalTable = Utils.getStartAndEndDates("today", Boolean.valueOf(true));
              Long startDate = (Long) timeIntervalTable.get("startDate");
              request.setAttribute("today", Utils.getTime(startDate, dateFormat, locale,timeZone));              
  
              // To get yesterday interval
              timeIntervalTable = Utils.getStartAndEndDates("yesterday", Boolean.valueOf(true));
              startDate = (Long) timeIntervalTable.get("startDate");
              request.setAttribute("yesterday", Utils.getTime(startDate, dateFormat, locale,timeZone));              
  
              // To get This week Interval
              timeIntervalTable = Utils.getStartAndEndDates("this_week", Boolean.valueOf(true));
              startDate = (Long) timeIntervalTable.get("startDate");
              Long endDate = (Long) timeIntervalTable.get("endDate");
              request.setAttribute("thisWeekStart", Utils.getTime(startDate, dateFormat, locale,timeZone));              
              request.setAttribute("thisWeekEnd", Utils.getTime(endDate, dateFormat, locale,timeZone));              
  
              // To get Last Week Interval
              timeIntervalTable = Utils.getStartAndEndDates("last_week", Boolean.valueOf(true));
              startDate = (Long) timeIntervalTable.get("startDate");
              endDate = (Long) timeIntervalTable.get("endDate");
              request.setAttribute("lastWeekStart", Utils.getTime(startDate, dateFormat, locale,timeZone));              
              request.setAttribute("lastWeekEnd", Utils.getTime(endDate, dateFormat, locale,timeZone));              
  
              // To get This Month Interval
              timeIntervalTable = Utils.getStartAndEndDates("this_month", Boolean.valueOf(true));
              startDate = (Long) timeIntervalTable.get("startDate");
              endDate = (Long) timeIntervalTable.get("endDate");
              request.setAttribute("thisMonthStart", Utils.getTime(startDate, dateFormat, locale,timeZone));              
              request.setAttribute("thisMonthEnd", Utils.getTime(endDate, dateFormat, locale,timeZone));              
  
              // To get Last Month Interval
              timeIntervalTable = Utils.getStartAndEndDates("last_month",Boolean.valueOf(true));
              startDate = (Long) timeIntervalTable.get("startDate");
              endDate = (Long) timeIntervalTable.get("endDate");
              request.setAttribute("lastMonthStart", Utils.getTime(startDate, dateFormat, locale,timeZone));              
              request.setAttribute("lastMonthEnd", Utils.getTime(endDate, dateFormat, locale,timeZone));              
		} catch (Exception e) {
			out.log(Level.SEVERE, "Exception occurred while fetching Time Intervals..", e);
		}
	}
	  
	/**
	 * Deletes only ADResource rows, joined to Resource on RESOURCE_ID, whose domain name and
	 * customer both match; the Resource rows themselves are not in the delete target. A failure is
	 * logged and the caller is not told.
	 */
	public static void deleteADResourceForDomainNetbiosName(Long customerID, String domainName){
		try{
			DeleteQuery dQuery = new DeleteQueryImpl("ADResource");
		    Join resourceIDJoin = new Join("ADResource","Resource",new String[] {"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
		    Criteria domainNameCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);
		    Criteria customerIDCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID , QueryConstants.EQUAL);
		    dQuery.addJoin(resourceIDJoin);
		    dQuery.setCriteria(domainNameCriteria.and(customerIDCriteria));
	            DataAccess.delete(dQuery);
		}
		catch(Exception e){
			out.log(Level.SEVERE,"Exception while deleting ADResource for given Domain", e);
		}
	}


}
