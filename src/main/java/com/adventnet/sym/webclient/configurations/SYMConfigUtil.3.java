package com.adventnet.sym.webclient.configurations;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.report.ViewDataProvider;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.config.ModuleConfig;

public class SYMConfigUtil extends com.me.devicemanagement.framework.server.config.SYMConfigUtil {
    
    private static Logger out = Logger.getLogger("ConfigLogger");
    
    /**
     * Fills session attributes with per-status configuration counts and the user and computer
     * counts by type. The status counts use statusInterval and the type counts use typeInterval.
     * Sets the request attribute showRTEHelpNote.
     */
    public static void getAndSetConfigCount(HttpServletRequest request, String statusInterval, String typeInterval,Properties userProperties) throws Exception 
    {

        int totalConfigCount = 0;
        Long startTime = null;
        Long endTime = null;
        Long userID = null;
        String viewType = null;
       
        HttpSession session = request.getSession();

        // An empty or null statusInterval leaves both bounds null. Any value other than the three
        // known ones sets endTime but leaves startTime null.
        if(statusInterval != null && !statusInterval.equals(""))
        { 
            long currentTime = System.currentTimeMillis();
            endTime = Long.valueOf(currentTime);
        
            // one week / thirty days in milliseconds
            if(statusInterval.equals("lastWeek"))
                startTime = Long.valueOf(currentTime - 604800000);
        
            else if(statusInterval.equals("lastMonth"))
                startTime = Long.valueOf(currentTime - 2592000000L);
        
            else if(statusInterval.equals("all"))
            {
                // "all" clears both bounds, so endTime is dropped as well.
                startTime = null;
                endTime = null;
            }
        }
        
        String selectcfgview = (String)session.getAttribute("selectcfgview");
        // Only "myview" narrows the counts to one user. Otherwise userID stays null.
        if (selectcfgview != null && selectcfgview.equals("myview")) {
            userID = (Long)session.getAttribute("USER_ID");
            try{
                // The logged-in user ID is cached in the session so later calls skip this lookup.
                // If the lookup throws, the error is printed and userID stays null.
                if(userID == null)
                {
                    userID = SyMUtil.getInstance().getLoggedInUserID();
                    session.setAttribute("USER_ID",userID );	
                }
            }catch (Exception exp){
                exp.printStackTrace();
            }
            
        }     
        
        String domainName = request.getParameter("domainName");
        
        boolean isSWConfig = false;
        String swTab = request.getParameter("SW_TAB");
        // A request parameter takes precedence over a request attribute of the same name. An empty
        // string counts as absent.
        if(swTab == null)
        {
            swTab = (String)request.getAttribute("SW_TAB");
        }
	if( swTab != null && !swTab.equals("") ){
		isSWConfig = true;
	}
        boolean isPatchConfig = false;
        String patchTab = request.getParameter("PATCH_TAB");
        if(patchTab == null)
        {
            patchTab = (String)request.getAttribute("PATCH_TAB");
        }
         if( patchTab != null && !patchTab.equals("") ){
                isPatchConfig = true;
        }

        String configName = (String) request.getAttribute("config_name");
        Integer configID = null;
        // The software tab is checked before the patch tab, so it wins when both are set.
        if(isSWConfig)
        {
            configID = Integer.valueOf(124);
        }
        else if(isPatchConfig)
        {
            configID = Integer.valueOf(151);
        }
        // A non-empty config_name overrides any ID chosen from the tabs above.
        if(configName != null && !configName.equals(""))
            configID = ConfigUtil.getConfigID(configName);
            
            String homeTabSelectView = request.getParameter("homeTabSelectView");    
            // Only "globalview" for a user without the All_Managed_Computer role switches viewType
            // to "scopetype". The same value is exposed to the page as selectViewTab.
            if (homeTabSelectView != null && homeTabSelectView.equals("globalview")){
                    boolean isadminorAllManageComp = (request.isUserInRole("All_Managed_Computer"))?true:false;
                    ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                    if (!isadminorAllManageComp){
                            viewType = "scopetype";
                            request.setAttribute("selectViewTab", viewType);
                    }
                }    
        // Every status count below shares these properties, so they all use the same interval,
        // user, domain and view filters.
        Properties configProperties = getConfigProperties(startTime, endTime,
                userID, domainName,null/*remoteOfficeID*/,
                null/*configType*/, null/*Category*/, configID,null/*platform*/,viewType);
            
            // Several status codes add up to the draft count. Reassigning count afterwards starts
            // each following total from zero.
            int count = ViewDataProvider.getCollectionCount(1,configProperties,userProperties);
            count = count+ ViewDataProvider.getCollectionCount(9,configProperties,userProperties);
            count = count+ ViewDataProvider.getCollectionCount(25,configProperties,userProperties);
            count=count + ViewDataProvider.getCollectionCount(15,configProperties,userProperties);
            count=count + ViewDataProvider.getCollectionCount(13,configProperties,userProperties);
            count=count + ViewDataProvider.getCollectionCount(14,configProperties,userProperties);
            
            request.getSession().setAttribute("draftCount",count);
            count = ViewDataProvider.getCollectionCount(2,configProperties ,userProperties);
            // Kept aside because count is reused below. It decides the help note at the end.
            int readyToExecuteCount = count;
            request.getSession().setAttribute("readyToExecuteCount", count);
            count = ViewDataProvider.getCollectionCount(3,configProperties,userProperties);
            count = ViewDataProvider.getCollectionCount(10,configProperties,userProperties) + count;
            request.getSession().setAttribute("inProgressCount",count);
            
            count = ViewDataProvider.getCollectionCount(4,configProperties,userProperties);
            count = ViewDataProvider.getCollectionCount(11,configProperties,userProperties) + count;
            request.getSession().setAttribute("executedCount", count);
            
            count = ViewDataProvider.getCollectionCount(5,configProperties,userProperties);
            request.getSession().setAttribute("suspendedCount", count);
            
            
            count = ViewDataProvider.getCollectionCount(75,configProperties,userProperties);
            request.getSession().setAttribute("expiredCount", count);
            
            count= ViewDataProvider.getCollectionCount(25,configProperties,userProperties);
            request.getSession().setAttribute("errorOccuredCount",count);
            
            count =ViewDataProvider.getCollectionCount(16,configProperties,userProperties);
            request.getSession().setAttribute("retryInProgressCount",count);
            
            count=ViewDataProvider.getCollectionCount(null,configProperties,userProperties);
            request.getSession().setAttribute("totalConfigCount", count);
        
    
            // The bounds are reset so the type counts get their own interval and never inherit the
            // status interval.
            startTime = null;
            endTime = null;
            if(typeInterval != null && !typeInterval.equals(""))
            { 
                long currentTime = System.currentTimeMillis();
                endTime = Long.valueOf(currentTime);
        
                if(typeInterval.equals("lastWeek"))
                    startTime = Long.valueOf(currentTime - 604800000);
        
                else if(typeInterval.equals("lastMonth"))
                    startTime = Long.valueOf(currentTime - 2592000000L);
        
                else if(typeInterval.equals("all"))
                {
                    startTime = null;
                    endTime = null;
                }

            }
    
            // These counts take userID and domainName directly. They are not affected by configID
            // or viewType.
            request.getSession().setAttribute("userConfigCount", ViewDataProvider.getCollectionCountByType(Integer.valueOf(2), startTime, endTime, userID, domainName));
            request.getSession().setAttribute("computerConfigCount", ViewDataProvider.getCollectionCountByType(Integer.valueOf(1), startTime, endTime, userID, domainName));
        
            if(readyToExecuteCount > 0)
                request.setAttribute("showRTEHelpNote", "true");
            else
                request.setAttribute("showRTEHelpNote", "false");
    }
    
    
     /**
      * Returns one map per security policy category, sorted by title key. Each map holds the raw
      * label key plus the translated title and category. A null type, or one other than "Computer"
      * or "User", adds no type filter.
      */
     public static ArrayList getSecPolicyCategory(String type) throws DataAccessException {

        Table table = Table.getTable("SecPolicyCategory");
        SelectQuery sq=new SelectQueryImpl(table);
        Column c1 = Column.getColumn("SecPolicyCategory", "CATEGORY_ID");
        Column c2 = Column.getColumn("SecPolicyCategory", "CATEGORY_LABEL");
        Column c3 = Column.getColumn("SecPolicyCategory", "CATEGORY_TITLE");

        ArrayList colList = new ArrayList();
        colList.add(c1);
        colList.add(c2);
        colList.add(c3);

        sq.addSelectColumns(colList);

        Criteria criteria = new Criteria(Column.getColumn("SecPolicyCategory", "CATEGORY_ID"), null, 1);

        if(type != null) {
            if(type.equals("Computer"))
                criteria = criteria.and(new Criteria(Column.getColumn("SecPolicyCategory", "CATEGORY_TYPE"), "COMPUTER", 0));
            else if(type.equals("User"))
                criteria = criteria.and(new Criteria(Column.getColumn("SecPolicyCategory", "CATEGORY_TYPE"), "USER", 0));
        }
        sq.setCriteria(criteria);

        // The sort runs on the stored title key, so the translated titles may not appear in
        // alphabetical order.
        SortColumn sortColumn = new SortColumn("SecPolicyCategory", "CATEGORY_TITLE", true);
        sq.addSortColumn(sortColumn);

        DataObject dataObject = SyMUtil.getPersistence().get(sq);

        ArrayList policyList = new ArrayList();
        HashMap hash = null;
        for(Iterator iterator=dataObject.getRows("SecPolicyCategory");iterator.hasNext();){
        // A failure on one row is logged and that row is skipped. The remaining rows are still
        // returned.
        try{
            Row row = (Row) iterator.next();
            String title = (String)row.get("CATEGORY_TITLE");
            String label = (String)row.get("CATEGORY_LABEL");
            hash = new HashMap();
            hash.put("labelkey", label);
            hash.put("title", I18N.getMsg(title));
            hash.put("category", I18N.getMsg(label));
            policyList.add(hash);
            }catch(Exception ex)
            {
                out.log(Level.WARNING,"Caught exception while populating"+"security policy...",ex);
            }
        }
        return policyList;
    }
    
    
    /**
     * Copies the stored reboot flag into the form. If no reboot data exists, the form field keeps
     * its current value.
     */
    public static void setToolsRebootValinForm(Long collectionID, DynaActionForm multipleConfigForm) throws Exception {
        //For Tools config  display the reboot option
        DataObject toolsRebootDO = CollectionUtil.getRebootDataObject(collectionID);
        if (!toolsRebootDO.isEmpty()) {
            Row rebootRow = toolsRebootDO.getRow("SystemToolCfgOptions");
            Integer dbRebootFlag = (Integer) rebootRow.get("REBOOT_FLAG");
            multipleConfigForm.set("REBOOT_CLIENT_COMPUTERS", dbRebootFlag);
        }
    }
    
    /**
     * Copies the stored execution option into the form. If there is no schedule row, the field
     * stays untouched.
     */
    public static void setscheduleExecSettingsinForm(
            Long collectionID, DynaActionForm multipleConfigForm) throws Exception 
    {
            DataObject scheduleExecutionDO = CollectionUtil.getScheduleExecutionData(collectionID);
            if (!scheduleExecutionDO.isEmpty()) {
                Row scheduleExeRow = scheduleExecutionDO.getRow("CollSchExecution");
                Integer exeOpt = (Integer) scheduleExeRow.get("EXECUTION_OPTION");

                multipleConfigForm.set("EXECUTION_OPTION", exeOpt);
        }
    }
    
    /**
     * Overload for Struts actions that passes the mapping's module configuration on to the
     * inherited method.
     */
    public static void populateConfigTemplateinForm(Long collectionID, boolean isSingleConfig, DynaActionForm multipleConfigForm,HttpServletRequest request, ActionMapping mapping) throws Exception 
    {
        ModuleConfig moduleConfig = mapping.getModuleConfig();
        populateConfigTemplateinForm(collectionID,isSingleConfig,multipleConfigForm,request,moduleConfig);
    }

}
