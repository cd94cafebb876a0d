/*
 * Struts dispatch action for the power history report pages, where each public method fills
 * request attributes and forwards to a named view. The page handlers gather the login's mapped
 * domains and custom groups, the view lists, filter parameters, the retention days and the server
 * time. saveSettings writes one localized line straight to the response and returns null. Every
 * handler first looks up the view name for report constant 12134 and runs globalViewTrim on it.
 * getLoginReport turns boot and shutdown rows into formatted times through generatePropertyList
 * and getTimeString, while settings are read from and written to the PowerHistoryHandler
 * singleton.
 */
package com.adventnet.sym.webclient.reports;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.report.PowerHistoryHandler;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class PowerReportAction extends DispatchAction {
    String className = PowerReportAction.class.getName();
    /**
     * Logger named after this class; the handlers that catch exceptions log them here at WARNING
     * and still return their result.
     */
    Logger out = Logger.getLogger(className);

    /**
     * Any exception is logged and the "PowerStatReport" forward is still returned, so the page
     * gets only the attributes set before the failure.
     */
    public ActionForward computerPowerHistory( ActionMapping mapping, ActionForm form , HttpServletRequest request , HttpServletResponse response ) 
    {
    	try{


                request.setAttribute("reportCategory", String.valueOf(12101));
    		request.setAttribute("selectedTreeElem",String.valueOf(12134));
    		request.setAttribute("selectedTab","Reports");

                Long loginID = SYMClientUtil.getLoginId(request);
                List domainList = DCCoreUserHandler.getUserMappingDomainName(loginID);
                // A null mapping is replaced by an empty list so the view always receives a list
                // for both domains and custom groups.
                domainList = (domainList==null) ? new ArrayList() : domainList;
                request.setAttribute("domainList" , domainList);
                List customGpList = DCCoreUserHandler.getUserMappingCG(loginID);
                customGpList = (customGpList==null) ? new ArrayList() : customGpList;
                request.setAttribute("customGroupList",customGpList);
		SYMReportUtil.setViewList(request);
                SYMReportUtil.setCRViewList(request);
            
                String isDefaultFilter = request.getParameter("isDefaultFilter");
                String reportType = String.valueOf(12134);
                // The same constant that marks the selected tree element is parsed back to an int
                // as the key for the view name lookup.
                int reportConst = Integer.parseInt(reportType);
                String viewName = ModifyMCColumnTrimUtils.getInstance().getViewName(reportConst);
                ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
                // Filter parameters are copied back only when the request says exactly "false"; a
                // missing or other value keeps the default filter.
                if(isDefaultFilter!=null && isDefaultFilter.equals("false")){
                    setFilter(request);
                }
                
                Properties settingsProp = PowerHistoryHandler.getInstance().getSettings();
                // The cast needs the stored value to be an Integer; any other type throws
                // ClassCastException, which the catch below logs.
                Integer historyMaintainDays = (Integer)settingsProp.get("HISTORY_MAINTAIN_DAYS");
                request.setAttribute("historyMaintainDays",historyMaintainDays);
                Calendar cal = Calendar.getInstance();
            long longTime = cal.getTimeInMillis();
            // Epoch milliseconds at request time, stored as a Long.
            request.setAttribute("serverTime",longTime);
                request.setAttribute("tempActionView","powerComputerHistory");
    	}
    	catch(Exception e){
    		out.log(Level.WARNING,"Exception ",e);
    	}		
    	return mapping.findForward("PowerStatReport");
    }
    /**
     * Sets the same lists as computerPowerHistory but always copies the filter parameters,
     * disables the customer filter, sets no serverTime and forwards to "PowerDateReport".
     */
    public ActionForward datePowerHistory( ActionMapping mapping, ActionForm form , HttpServletRequest request , HttpServletResponse response )
    {
    	try{
                String reportType = String.valueOf(12134);
                int reportConst = Integer.parseInt(reportType);
                String viewName = ModifyMCColumnTrimUtils.getInstance().getViewName(reportConst);
                ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
                request.setAttribute("disablecustomerfilter","true");
            request.setAttribute("reportCategory", String.valueOf(12101));
    		request.setAttribute("selectedTreeElem",String.valueOf(12134));
    		request.setAttribute("selectedTab","Reports");
                Long loginID = SYMClientUtil.getLoginId(request);
                List domainList = DCCoreUserHandler.getUserMappingDomainName(loginID);
                domainList = (domainList==null) ? new ArrayList() : domainList;
                request.setAttribute("domainList" , domainList);
                List customGpList = DCCoreUserHandler.getUserMappingCG(loginID);
                customGpList = (customGpList==null) ? new ArrayList() : customGpList;
                request.setAttribute("customGroupList",customGpList);
                
                SYMReportUtil.setViewList(request);
                SYMReportUtil.setCRViewList(request);
            
                setFilter(request);
                Properties settingsProp = PowerHistoryHandler.getInstance().getSettings();
                Integer historyMaintainDays = (Integer)settingsProp.get("HISTORY_MAINTAIN_DAYS");
                request.setAttribute("historyMaintainDays",historyMaintainDays);
                request.setAttribute("tempActionView","datePowerHistory");
    	}
    	catch(Exception e){
    		out.log(Level.WARNING,"Exception ",e);
    	}		
    	return mapping.findForward("PowerDateReport");
    }
    /**
     * This handler has no try block, so a bad number in resourceId, date, startTime or endTime
     * throws out of the method to the Struts caller.
     */
    public ActionForward getLoginReport( ActionMapping mapping, ActionForm form , HttpServletRequest request , HttpServletResponse response )
    {
        String reportType = String.valueOf(12134);
        int reportConst = Integer.parseInt(reportType);
        String viewName = ModifyMCColumnTrimUtils.getInstance().getViewName(reportConst);
        ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
        String tableName = request.getParameter("tableName");
        String resourceIdstr = request.getParameter("resourceId");
        String date = request.getParameter("date");
        String computerName = request.getParameter("computerName");
        String dateString = request.getParameter("dateString");
        String stTime = request.getParameter("startTime");
        String enTime = request.getParameter("endTime");
        // -1 stands for an absent time bound and is passed unchanged to getDetailForDate.
        long startTime = -1;
        long endTime = -1;
        out.log(Level.INFO,"tableName : "+tableName+" resourceId : "+resourceIdstr+" date : "+date+" dateString : "+dateString);
    	if(stTime!=null && !stTime.equals("")){
                startTime = getLongTime(stTime);
    	}
        if(enTime!=null && !enTime.equals("")){
                endTime = getLongTime(enTime);
    	}
    	// Detail rows are loaded only when resourceId, date and tableName are all present;
    	// otherwise "LoginReport" is not set at all.
    	if(resourceIdstr!=null && date!=null && tableName!=null)
    	{
    		Long resourceId = new Long(resourceIdstr);
    		// date must be a decimal long, or NumberFormatException is thrown.
    		long dateLong = Long.parseLong(date);
    		DataObject dataObj = PowerHistoryHandler.getInstance().getDetailForDate(resourceId, dateLong, tableName,startTime,endTime);
    		request.setAttribute("LoginReport",generatePropertyList(dataObj,tableName));
    	}
    	if(computerName!=null){
    		request.setAttribute("computerName",computerName);
    	}
    
    	if(dateString!=null){
    		request.setAttribute("dateString",dateString);
    	}
        Calendar cal = Calendar.getInstance();
	long longTime = cal.getTimeInMillis();
	request.setAttribute("serverTime",longTime);
    	return mapping.findForward("LoginReport");

    }
    
    /**
     * settingsProp is read before the try, so a failure in getSettings is not caught here.
     */
    public ActionForward openSettings( ActionMapping mapping, ActionForm form , HttpServletRequest request , HttpServletResponse response )
    {
        Properties settingsProp = PowerHistoryHandler.getInstance().getSettings();
        String reportType = String.valueOf(12134);
        int reportConst = Integer.parseInt(reportType);
        String viewName = ModifyMCColumnTrimUtils.getInstance().getViewName(reportConst);
        ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
        try{
            
            Integer considerHibernate = (Integer)settingsProp.get("CONSIDER_HIBERNATE");
            Integer historyMaintainDays = (Integer)settingsProp.get("HISTORY_MAINTAIN_DAYS");
            // A stored value of 1 gives "true" and any other value gives "false"; a missing value
            // throws inside the try, is logged, and the forward happens without these attributes.
            if(considerHibernate.equals(new Integer(1))){
                request.setAttribute("considerHibernate","true");
            }else{
                request.setAttribute("considerHibernate","false");
            }
            request.setAttribute("historyMaintainDays",historyMaintainDays);
        }catch(Exception e){
            out.log(Level.WARNING,"Exception ",e);
        }
        return mapping.findForward("settings");
    }
    /**
     * Returns null, so Struts does no forward and the only reply is the single message line
     * written to the response.
     */
    public ActionForward saveSettings( ActionMapping mapping, ActionForm form , HttpServletRequest request , HttpServletResponse response ) throws Exception
    {
    	PrintWriter outResponse = response.getWriter();
        String reportType = String.valueOf(12134);
        int reportConst = Integer.parseInt(reportType);
        String viewName = ModifyMCColumnTrimUtils.getInstance().getViewName(reportConst);
        ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
        try{
            
            String isHiberConsidrd = request.getParameter("isHiberConsidrd");
            String daysSet = request.getParameter("daysSet");
            // Defaults: hibernation is counted unless the parameter is exactly "false", and days
            // is 30 when daysSet is absent.
            Integer hbr = new Integer(1);
            Integer days = new Integer(30);
            if(isHiberConsidrd!=null && isHiberConsidrd.equals("false")){
                hbr = new Integer(0);
            }
            if(daysSet!=null){
                // A value such as "abc" throws NumberFormatException before putSettings, so
                // nothing is saved and the "days_in_digit" message is sent instead.
                days = new Integer(daysSet);
            }
            PowerHistoryHandler.getInstance().putSettings(days,hbr);
            outResponse.println(I18N.getMsg("dc.rep.PowerReportAction.saved", new Object[0]));
        }catch(NumberFormatException n){
            outResponse.println(I18N.getMsg("dc.rep.PowerReportAction.days_in_digit", new Object[0]));
            out.log(Level.WARNING,"Exception ",n);
        }catch(Exception e){
            outResponse.println(I18N.getMsg("dc.rep.PowerReportAction.error_while_saving", new Object[0]));
            out.log(Level.WARNING,"Exception ",e);
        }
        return null;
    }
    
    /**
     * Copies each listed parameter that is present into a request attribute of the same name so
     * the view can redisplay the filter; absent parameters leave attributes untouched.
     */
    private void setFilter( HttpServletRequest request )
    {

        String[] names = {"resourceId","domainName","endDate","endTime","startDate","startTime","resourceName","domainNetBios","viewName","predefinedDateHidden","daysSelect","inclExclHbr","isDefaultFilter","customGPId"};
    	String urlString="";
    	for(int i=0;i<names.length;i++){
	    	String property = request.getParameter(names[i]);
	    	if(property!=null){
                    request.setAttribute(names[i],property);
	    	}
    	}
    }

    /**
     * Builds one Properties per row of tableName, with bootTime, shutTime and diffTime strings; on
     * any exception it logs and returns the rows built so far.
     */
    private ArrayList generatePropertyList( DataObject dataObj, String tableName )
    {
    	ArrayList allPropertyArray = new ArrayList();
    	try{
            Iterator  allRows = dataObj.getRows(tableName);
            while( allRows.hasNext() )
            {
                Properties colProperty = new Properties();
                Row loginOfRow = (Row)allRows.next();
                // Both columns must hold non-null Long values; a null makes longValue throw and
                // ends the loop through the catch.
                long timeBoot = ((Long)loginOfRow.get("BOOTUP_TIME")).longValue();
                long timeShut = ((Long)loginOfRow.get("SHUTDOWN_TIME")).longValue();
                String shutTime = getTimeString(timeShut);
                String bootTime = getTimeString(timeBoot);
                // The duration is shutdown minus bootup, e.g. 9,000,000 ms apart gives " 02:30 ".
                String diffTime = getTimeString(timeShut-timeBoot);
                colProperty.put("bootTime",bootTime);
                colProperty.put("shutTime",shutTime);
                colProperty.put("diffTime",diffTime);
                allPropertyArray.add(colProperty);
            }
        }catch(Exception e){
            out.log(Level.WARNING,"Exception ",e);
        }
        return allPropertyArray;
    }
    // Formats a millisecond duration as " HH:MM "
    private String getTimeString(long time){
        // Seconds are dropped by integer division, and hours do not wrap at 24: 9,000,000 ms is
        // 150 min, giving " 02:30 ", and 90,000,000 ms is 1500 min, giving " 25:00 ".
        long min = time/(60*1000);
        long hrs = min/60;
        long remMins = min%60;
        String timeStr = " "+hrs;
        String minStr = remMins+" ";
        // Single digits get a leading zero, so 5 hours 7 minutes gives " 05:07 ".
        if(hrs<10){
            timeStr = " 0"+hrs;
        }
        if(remMins<10){
            minStr="0"+remMins+" ";
        }
        return timeStr+":"+minStr;
    }
    // Converts an "HH:MM" string to milliseconds
    private long getLongTime(String timeStr){
        // "09:15" gives 9*3,600,000 + 15*60,000 = 33,300,000; a string without a colon throws
        // ArrayIndexOutOfBoundsException and a non-digit part throws NumberFormatException, both
        // reaching getLoginReport's caller.
        String splitTime[] = timeStr.split(":");
        long hr = Long.parseLong(splitTime[0]);
        long min = Long.parseLong(splitTime[1]);
        long longTime = (hr*60*60*1000)+(min*60*1000);
        return longTime;
    }
}
