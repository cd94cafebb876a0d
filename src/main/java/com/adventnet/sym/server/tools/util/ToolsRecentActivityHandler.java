/*
 * Builds the paged recent-activity feed for the tools and remote-control area as a JSON array.
 * setRecentActivityFeeds decides which event modules the logged-in user may see, either from the
 * admin role or from the DC module IDs linked to the user's role, and passes them to
 * getToolsEventModuleList. That method builds an EventCode query joined to EventLog and sorted
 * newest first, narrowed by module, license, logon user for non-admins and customer in MSP mode.
 * It counts every match to work out the paging, limits the query to one page of five rows, and has
 * getToolsEventJSON turn each row into a JSON object. When the paging step succeeds, the array's
 * first element holds the paging values and the events follow it.
 */
package com.adventnet.sym.server.tools.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.audit.EventLogUtil;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.ocpsoft.pretty.time.PrettyTime;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToolsRecentActivityHandler {

   /**
    * Created by the first getInstance call and shared by all later callers.
    */
   private static ToolsRecentActivityHandler toolsRecActHandler = null;
   static String className = ToolsRecentActivityHandler.class.getName();
   Logger log = Logger.getLogger(className);
   /**
    * These DC_MODULE_ID values are compared with the set from getModulesList to choose which
    * module-name list a non-admin sees.
    */
   private long rdsModID = 8L;
   private long toolsModID = 5L;
   private long toolsPMModID = 2L;
   /**
    * getModulesList keeps only rows whose DC_MODULE_ID is one of these values, so the set it
    * returns can hold at most these three IDs.
    */
   public static final long[] TOOLS_RDS_MOD_IDS = {2L,5L,8L};
   public static final String REMOTE_DESKTOP_VIEWER = "Remote Desktop Viewer";
   public static final String TOOLS_USER = "Tools_Admin";
   public static final String[] TOOLS_RDS_MODULES =  {"Remote Control", "Chat", "Remote Shutdown", "Wake On LAN", "System Manager", "System Tools", "Announcement"};
   public static final String[] RDS_MODULES =  {"Remote Control", "Chat"};
   public static final String[] TOOLS_MODULES =  {"Chat", "Remote Shutdown", "Wake On LAN", "System Manager", "System Tools", "Announcement"};
   public static final String[] TOOLS_PATCH_MODULES =  {"Remote Shutdown", "Wake On LAN", "System Manager"};
   /**
    * This is the page size: each page shows five events, and the page count is the row count
    * divided by five, rounded up.
    */
   public static final int ACTIVITY_FEED_COUNT = 5;
   public static ToolsRecentActivityHandler getInstance() {
   if (toolsRecActHandler == null) {
       toolsRecActHandler = new ToolsRecentActivityHandler();
      }
       return toolsRecActHandler;
   }
   
   
   /**
    * Admins always get the full module list. For other users the checks run in priority order:
    * both 8 and 5 give the full list, 8 alone gives the remote-control pair, 5 alone gives the
    * tools list, and 2 gives the three patch-related modules.
    */
   public JSONArray setRecentActivityFeeds(HttpServletRequest request) throws Exception {
        ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
        Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        Long roleID = DMUserHandler.getRoleIdForUser(loginID);
        boolean isAdmin;
        isAdmin = DMUserHandler.isUserInAdminRole(loginID);
        String[] modulesList = TOOLS_RDS_MODULES;
        if(!isAdmin)
        {
            Set modulueList =  getModulesList(roleID);
            // The set holds Long values, and the long fields are boxed to Long, so contains
            // compares like with like.
            if(modulueList.contains(rdsModID) && modulueList.contains(toolsModID)) {
                modulesList = TOOLS_RDS_MODULES;
            } else if(modulueList.contains(rdsModID)) {
                modulesList = RDS_MODULES;
            } else if(modulueList.contains(toolsModID)) {
                modulesList = TOOLS_MODULES;
            } else if(modulueList.contains(toolsPMModID)) {
                modulesList = TOOLS_PATCH_MODULES;
            }
            
        }
        JSONArray jsonArray = getToolsEventModuleList(request, isAdmin, modulesList);
        return jsonArray;
        
   }
   
   /**
    * Joins UMModule to UMRoleModuleRelation on UM_MODULE_ID and filters in SQL by role. The
    * DC_MODULE_ID restriction is applied afterwards, only when the rows are read from the returned
    * DataObject. On any failure the exception is logged and whatever IDs were gathered so far are
    * returned, possibly none.
    */
   public Set getModulesList(Long umRoleID)
   {
    Set umModuleSet = new HashSet();
    try
    {
            String baseCol[] = {"UM_MODULE_ID"};
            String refColumn[] = {"UM_MODULE_ID"};
            SelectQuery query = new SelectQueryImpl(Table.getTable("UMModule"));
            query.addJoin(new Join("UMModule", "UMRoleModuleRelation", baseCol, refColumn, Join.INNER_JOIN));
            Criteria umRoleModIdCrit = new Criteria(Column.getColumn("UMRoleModuleRelation", "UM_ROLE_ID"),umRoleID,QueryConstants.EQUAL);
            Criteria umRoleModIdCrit2 = new Criteria(Column.getColumn("UMModule", "DC_MODULE_ID"),TOOLS_RDS_MOD_IDS,QueryConstants.IN);
            Column dcModuIDDCol = Column.getColumn("UMRoleModuleRelation", "UM_MODULE_ID");
            Column dcModuIDDCol1 = Column.getColumn("UMModule", "UM_MODULE_ID");
            Column dcModuIDDCol2 = Column.getColumn("UMModule", "DC_MODULE_ID");
            query.addSelectColumn(dcModuIDDCol);
            query.addSelectColumn(dcModuIDDCol1);
            query.addSelectColumn(dcModuIDDCol2);
            query.setCriteria(umRoleModIdCrit);
            query.setDistinct(true);

            DataObject umModIdDO = SyMUtil.getPersistence().get(query);
            // The generated SQL is logged only at FINEST level, for tracing.
            String querygot = RelationalAPI.getInstance().getSelectSQL(query);
            log.log(Level.FINEST,"querygot - "+querygot);
            if(!umModIdDO.isEmpty()){
                Iterator it = umModIdDO.getRows("UMModule", umRoleModIdCrit2);
                while(it.hasNext())
                {
                    Row meetingRow = (Row) it.next();
                    Long umModuleID = (Long)meetingRow.get("DC_MODULE_ID");
                    umModuleSet.add(umModuleID);
                }
            }
    }catch(Exception ex)
    {
      log.log(Level.WARNING,"Exception in getModulesList - ",ex);
    }
        return umModuleSet;
    }
    
    /**
     * Reads two request parameters. "navigateNext" has the form prefix_N, where N is the page
     * number, and "navigationClick" is "navNext" or "navPrev". The method returns the array with a
     * paging object holding totalIndex, isNextEnabled and isPrevEnabled, followed by the events
     * for the chosen page.
     */
    public JSONArray getToolsEventModuleList( HttpServletRequest request, boolean isAdmin, String[] modulesList)
    {
        int rangeVal = 1;
        int next_nav_ind = 1;
        int totalRowsCount = 0;
        int totalPageIndex = 0;
        int remainderVal = 0;
        SelectQuery selQuery = null;
        JSONArray moduleEventsJSONArray = new JSONArray();
        // Only EventCode rows whose EVENT_MODULE is in the allowed list are kept, together with
        // the license criteria whenever EventLogUtil supplies any.
        Criteria toolsModuleCriteria = new Criteria(Column.getColumn("EventCode", "EVENT_MODULE"), modulesList, QueryConstants.IN);
        Criteria cri = EventLogUtil.getInstance().getLicenseCriteriaForEventCode();
        if (cri != null) {
            toolsModuleCriteria = toolsModuleCriteria.and(cri);
        }
        selQuery = getEventCodeSelectQuery(toolsModuleCriteria);
        String navigateNext = request.getParameter("navigateNext");
        String[] navNextPageNum = {};
        if(navigateNext != null)
       {
           // The token after the first underscore is taken as the page number. For example,
           // "page_3" gives 3. Without the parameter the page stays 1.
           navNextPageNum = navigateNext.split("_");
           next_nav_ind = Integer.valueOf(navNextPageNum[1]);
       }
        selQuery = getEventCodeSelQueryForModuleCrit(selQuery, request, isAdmin);
        try{
            int stopRange = next_nav_ind;
            // This fetch serves only to test for at least one row; the counting and the page rows
            // come from separate executions of the same query.
            DataObject dataObj = SyMUtil.getPersistence().get(selQuery);
            JSONObject jsonObj = new JSONObject();
            if(!dataObj.isEmpty()) {
                // The count runs before setRange, so it covers every matching row. For example, 12
                // rows gives 12 / 5 = 2 remainder 2, so totalIndex is 3.
                totalRowsCount = getTotalCount(selQuery);
                remainderVal = totalRowsCount%ACTIVITY_FEED_COUNT;
                totalPageIndex = totalRowsCount/ACTIVITY_FEED_COUNT;
                if(remainderVal > 0){
                    totalPageIndex = totalPageIndex+1;
                    }
            }
            jsonObj.put("totalIndex", totalPageIndex);
            int startRange = 1;
            boolean enableNext = false;
            boolean enablePrev = false;
            String isClickNextPrev = request.getParameter("navigationClick");
            // On navNext, Next stays enabled only while rows remain past the current page. For
            // example, page 2 of 12 rows gives 12 > 10, so Next is enabled. Page 3 gives 12 > 15,
            // which is false, so Next is disabled.
            if(isClickNextPrev.equalsIgnoreCase("navNext"))
            {
                if(totalRowsCount > stopRange*ACTIVITY_FEED_COUNT)
                {
                    enableNext = true;
                    jsonObj.put("isNextEnabled", enableNext);
                    if(stopRange > 1) {
                        enablePrev = true;
                        // Pages are 1-based, and so are the row positions. For page 3 the first
                        // row is 5 * 2 + 1 = 11, so the range covers rows 11 to 15.
                        startRange = (ACTIVITY_FEED_COUNT*(stopRange - 1))+1;
                        rangeVal = startRange;
                    } else {
                        enablePrev = false;
                        startRange = 1;
                    }
                        jsonObj.put("isPrevEnabled", enablePrev);
                    }
                else
                {
                    enableNext = false;
                    jsonObj.put("isNextEnabled", enableNext);
                    if(stopRange > 1) {
                        enablePrev = true;
                        startRange = (ACTIVITY_FEED_COUNT*(stopRange - 1))+1;
                        rangeVal = startRange;
                    } else {
                        enablePrev = false;
                        startRange = 1;
                    }
                        jsonObj.put("isPrevEnabled", enablePrev);
                    }
            }
            else if(isClickNextPrev.equalsIgnoreCase("navPrev"))
            {
                // On navPrev, Next is always enabled, because moving back always leaves a later
                // page.
                enableNext = true;
                    jsonObj.put("isNextEnabled", enableNext);
                    if(stopRange > 1) {
                        enablePrev = true;
                        startRange = (ACTIVITY_FEED_COUNT*(stopRange - 1))+1;
                        rangeVal = startRange;
                    } else {
                        enablePrev = false;
                        startRange = 1;
                    }
                        jsonObj.put("isPrevEnabled", enablePrev);
            }
            // rangeVal stays at 1 unless a page greater than 1 was handled above, so any other
            // navigationClick value shows the first five rows.
            Range range = new Range(rangeVal, ACTIVITY_FEED_COUNT);
            selQuery.setRange(range);
            moduleEventsJSONArray.put(jsonObj);
        }
        catch(Exception ex) {
            log.log(Level.WARNING,"Exception in getEventCodeSelQueryForModuleCrit - ", ex);
        }
        // This runs even if the paging block threw. In that case no paging object precedes the
        // events, and the query may have no row range.
        moduleEventsJSONArray = getToolsEventJSON(selQuery, request, moduleEventsJSONArray);
        return moduleEventsJSONArray;
    }
    
    /**
     * A null criteria leaves the query unfiltered; the only caller always passes a non-null one.
     */
    private SelectQuery getEventCodeSelectQuery(Criteria licenseToolsModCrit) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("EventCode"));
        if(licenseToolsModCrit != null) {
                query.setCriteria(licenseToolsModCrit);
        }
        return query;
    }
    
    /**
     * Changes the passed query in place and also returns it. Each added restriction is ANDed with
     * the existing criteria rather than replacing them. On an exception partway through, the query
     * comes back with only the joins and columns added so far.
     */
    private SelectQuery getEventCodeSelQueryForModuleCrit(SelectQuery toolsEventQuery, HttpServletRequest request, boolean isAdmin) {
        try {
            if(!isAdmin)
            {
                String loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                // Non-admins see only events logged under their own login name. The criteria names
                // EventLog before the join below adds it; the join only has to be in place before
                // the query runs.
                Criteria userCriteria = new Criteria(Column.getColumn("EventLog", "LOGON_USER_NAME"),loginUser,QueryConstants.EQUAL,false);
                Criteria existingCrit = toolsEventQuery.getCriteria();
                if(existingCrit != null) {
                    userCriteria = userCriteria.and(existingCrit);
                    }
                    toolsEventQuery.setCriteria(userCriteria);
                }
        String baseColumn[] = {"EVENT_ID"};
        String refColumn[] = {"EVENT_ID"};
        Join eventIDJoin = new Join("EventCode", "EventLog", baseColumn, refColumn, Join.INNER_JOIN);
        toolsEventQuery.addJoin(eventIDJoin);
            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if (isMSP) {
                // In MSP mode, events are tied to a customer through CustomerEventLog, and only
                // the customer taken from the request is kept.
                Long customerID = MSPWebClientUtil.getCustomerID(request);
                String custBaseColumn[] = {"EVENT_LOG_ID"};
                String custRefColumn[] = {"EVENT_LOG_ID"};
                toolsEventQuery.addJoin(new Join("EventLog", "CustomerEventLog", custBaseColumn, custRefColumn, Join.INNER_JOIN));
                Criteria custCrit = new Criteria(Column.getColumn("CustomerEventLog", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
                Criteria existingCrit = toolsEventQuery.getCriteria();
                if (existingCrit != null) {
                custCrit = custCrit.and(existingCrit);
                }
                toolsEventQuery.setCriteria(custCrit);
            }
            Column eventIDCol = Column.getColumn("EventCode", "EVENT_ID");
            Column eventModCol = Column.getColumn("EventCode", "EVENT_MODULE");
            Column eventModLabelCol = Column.getColumn("EventCode", "EVENT_MODULE_LABEL");
            Column eventType = Column.getColumn("EventCode", "EVENT_TYPE");
            Column eventRemarks = Column.getColumn("EventLog", "EVENT_REMARKS");
            Column remarksArgs = Column.getColumn("EventLog", "EVENT_REMARKS_ARGS");
            Column eventTimeStamp = Column.getColumn("EventLog", "EVENT_TIMESTAMP");
            Column userName = Column.getColumn("EventLog", "LOGON_USER_NAME");
       
        toolsEventQuery.addSelectColumn(eventIDCol);
        toolsEventQuery.addSelectColumn(eventModCol);
        toolsEventQuery.addSelectColumn(eventModLabelCol);
        toolsEventQuery.addSelectColumn(eventType);
        toolsEventQuery.addSelectColumn(eventRemarks);
        toolsEventQuery.addSelectColumn(eventTimeStamp);
        toolsEventQuery.addSelectColumn(remarksArgs);
        toolsEventQuery.addSelectColumn(userName);
            // Passing false sorts by timestamp descending, so the newest events fill page 1.
            SortColumn sortCol = new SortColumn(eventTimeStamp, false);
            toolsEventQuery.addSortColumn(sortCol);
        }
        catch(Exception ex) {
        log.log(Level.WARNING,"Exception in getEventCodeSelQueryForModuleCrit - ", ex);
    }
        return toolsEventQuery;
    }
    
    /**
     * Counts rows by walking the whole result set on its own connection. On failure it logs and
     * returns the count reached so far. The data set and the connection are closed in finally on
     * both paths.
     */
    private int getTotalCount(SelectQuery selectQuery) {
        Connection con = null;
        DataSet computerDataSet = null;
        int recordCount = 0;
    try {
        con = RelationalAPI.getInstance().getConnection();
            computerDataSet = RelationalAPI.getInstance().executeQuery(selectQuery, con);
            while (computerDataSet.next()) {
                recordCount++;
            }
        } catch (Exception ex) {
            log.log(Level.WARNING, "Exception in getTotalCount", ex);
            return recordCount;
        } finally {
            if (computerDataSet != null) {
                try {
                    computerDataSet.close();
                } catch (SQLException ex) {
                    log.log(Level.WARNING, "Exception in  computerDataSet.close()", ex);
                } finally {
                    log.log(Level.INFO, "Finally in toolsEventDataList.close()");
        }
    }
            
            closeConnection(con); 
        }
        return recordCount;
    }

    /**
     * Appends one object per result row to the given array and returns that same array. If a row
     * fails, the objects already added are kept and the rest are skipped. The data set and
     * connection are always closed.
     */
    public JSONArray getToolsEventJSON(SelectQuery selectQuery, HttpServletRequest request,JSONArray jsonArray) {
        Connection con = null;
        DataSet toolsEventDataList = null;
        try {
            con =RelationalAPI.getInstance().getConnection();
            toolsEventDataList = RelationalAPI.getInstance().executeQuery(selectQuery, con);
            while (toolsEventDataList.next()) {
                JSONObject jsonObj = new JSONObject();
                String eventModule = (String)toolsEventDataList.getValue("EVENT_MODULE");
                jsonObj.put("MODULE_NAME", eventModule);
                String userEvent = (String) toolsEventDataList.getValue("LOGON_USER_NAME");
                jsonObj.put("USER_NAME", userEvent);
                Integer eventTypeVal =(Integer) toolsEventDataList.getValue("EVENT_TYPE");
                jsonObj.put("EVENT_TYPE", eventTypeVal);
                String i18nName =
            (String)toolsEventDataList.getValue("EVENT_MODULE_LABEL");
                jsonObj.put("EVENT_MODULE_LABEL", i18nName);
                Long eventTimeVal = (Long)toolsEventDataList.getValue("EVENT_TIMESTAMP");
                // The relative time text, such as minutes or days ago, is worded in the session
                // user's locale and measured against the current time.
                Locale locale = I18NUtil.getUserLocaleFromSession();
                PrettyTime ptime = new PrettyTime(locale);
                Date dateObj = new Date(eventTimeVal);
                jsonObj.put("EVENT_TIME_AGO", ptime.format(dateObj));
                String eventRemarks = (String)toolsEventDataList.getValue("EVENT_REMARKS");
                String remarksArgs = (String)toolsEventDataList.getValue("EVENT_REMARKS_ARGS");
                // Remarks are rewritten by I18NUtil using their stored arguments. The raw
                // arguments are still sent separately under EVENT_REMARKS_ARGS.
                eventRemarks = I18NUtil.transformRemarks(eventRemarks,remarksArgs);
                jsonObj.put("EVENT_REMARKS",eventRemarks);
                jsonObj.put("EVENT_REMARKS_ARGS",remarksArgs);
                jsonArray.put(jsonObj);
            }
        } catch (Exception ex) {
            log.log(Level.WARNING, "Exception in getToolsEventJSON", ex);
            return jsonArray;
        } finally {
            if (toolsEventDataList != null) {
                try {
                    toolsEventDataList.close();
                } catch (SQLException ex) {
                    log.log(Level.WARNING, "Exception in  toolsEventDataList.close()", ex);
                } finally {
                    log.log(Level.INFO, "Finally in toolsEventDataList.close()");
                }
            }
            
            closeConnection(con); 
        }
        return jsonArray;
        }
    
           /**
            * A null connection is skipped, and a failure while closing is logged rather than
            * thrown, so callers can use this inside finally blocks.
            */
           public void closeConnection(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        }
        catch (Exception ex) {
            log.log(Level.WARNING, "Exception occoured in closeConnection....", ex);
        }
           }
   }
