/*
 * Narrows the USB detail report query using filters from the HTTP request, ANDing each one onto
 * whatever criteria the query already carries. Filtering only happens when the view's unique id is
 * USBReportDetailsView, ignoring case. The query's criteria are always written back, the SQL is
 * logged, and the superclass setCriteria runs last. An exception while building filters is logged
 * and not rethrown, so the superclass step still runs.
 */
package com.adventnet.sym.webclient.usb;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class USBDetailReportTRAction extends DCTableRetrieverAction {
    private static Logger logger = Logger.getLogger("USBReportLogger");
    /**
     * Each filter follows the same rule: if the criteria so far are null it becomes the criteria,
     * otherwise it is ANDed on, so the filters can arrive in any combination.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        logger.log(Level.FINE, "Entered into USBDetailReportTRAction.setCriteria()");
        try {
            HttpServletRequest request = viewCtx.getRequest();
            String viewUnique = viewCtx.getUniqueId();
            // May be null when the view defines no base criteria.
            Criteria criteria = selectQuery.getCriteria();
            if(viewUnique.equalsIgnoreCase("USBReportDetailsView")){
                String deviceTypeForDPO = request.getParameter("deviceFilterForDPO");
                // Only the exact lowercase "true" limits the report to DiskDrive devices through
                // an IN criterion. This is separate from the deviceFilter check below, so both
                // device criteria can be ANDed together.
                if(deviceTypeForDPO != null && "true".equals(deviceTypeForDPO)){
                    String[] deviceTypes = {"DiskDrive"};
                    Criteria deviceCrit = new Criteria(Column.getColumn("InvUSBDeviceTypes", "DEVICE_TYPE"), deviceTypes, QueryConstants.IN);
                    if(criteria != null){
                        criteria = criteria.and(deviceCrit);
                    } else {
                        criteria = deviceCrit;
                    }
                }
                String deviceType = request.getParameter("deviceFilter");
                // A missing value or "all" (case-sensitive) leaves device type unfiltered.
                if(deviceType != null && !"all".equals(deviceType)){
                    Criteria deviceCrit = new Criteria(Column.getColumn("InvUSBDeviceTypes", "DEVICE_TYPE"), deviceType, QueryConstants.EQUAL);
                    if(criteria != null){
                        criteria = criteria.and(deviceCrit);
                    } else {
                        criteria = deviceCrit;
                    }
                }
                String manuType = request.getParameter("manufacturerFilter");
                if(manuType != null && !"all".equals(manuType)){
                    Criteria manufactCrit = new Criteria(Column.getColumn("InvUSBDeviceDetails", "DEVICE_MANUFACTURER"), manuType, QueryConstants.EQUAL);
                    if(criteria != null){
                        criteria = criteria.and(manufactCrit);
                    } else {
                        criteria = manufactCrit;
                    }
                }
                String fromDateValue = request.getParameter("fromDate");
                String toDateValue = request.getParameter("toDate");
                // Both bounds must be present, and neither may be the text "null" or "all" in any
                // case; otherwise no date range is applied.
                if(((fromDateValue != null) && (toDateValue != null)) && !fromDateValue.equalsIgnoreCase("null") && !toDateValue.equalsIgnoreCase("null") 
                		&& !fromDateValue.equalsIgnoreCase("all") && !toDateValue.equalsIgnoreCase("all")) {
                    // The bounds are passed to BETWEEN as the raw request strings, without
                    // parsing.
                    String[] durationdate = {fromDateValue.toString(), toDateValue.toString()};
                    
                    Criteria fromcrit = new Criteria(Column.getColumn("InvUSBDeviceEvents", "DEVICE_INSERTED_TIME"), durationdate, QueryConstants.BETWEEN);
                    if(criteria != null){
                    	criteria = criteria.and(fromcrit);
                    } else {
                        criteria = fromcrit;
                    }
                }
                
                String domainName = request.getParameter("domainName");
                
                // A missing or empty domain name adds no domain criterion.
                if(domainName != null && !domainName.equals("")){
                	Column dnCol = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");                	
                    Criteria domainCrit = new Criteria(dnCol, domainName, QueryConstants.EQUAL , false);
                    
                    if(criteria != null){
                        criteria = criteria.and(domainCrit);
                    } else {
                        criteria = domainCrit;
                    }
                }
                
                String customGroup = request.getParameter("customGPId");
                if(customGroup != null && !"all".equals(customGroup)){
                    // A non-numeric id throws NumberFormatException here, before the join is
                    // added; the catch below then skips setCriteria, so none of the filters built
                    // in this call reach the query.
                    Long customGroupID = new Long(customGroup);
                    // The left join from Resource to CustomGroupMemberRel, matching RESOURCE_ID to
                    // MEMBER_RESOURCE_ID, gives access to GROUP_RESOURCE_ID for the filter that
                    // follows.
                    selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[] { "RESOURCE_ID" }, new String[] { "MEMBER_RESOURCE_ID" },
                            Join.LEFT_JOIN));
                	Criteria customGpCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL , false);
                    if(criteria != null) {
                    	if(customGpCriteria != null) {
                    		criteria = criteria.and(customGpCriteria);
                    	}
                    } else {
                    	criteria = customGpCriteria;
                    }
                }
            }

            // Runs for every view; for views other than USBReportDetailsView it just sets the
            // original criteria back.
            selectQuery.setCriteria(criteria);
            // The SQL is rendered only so it can be logged.
            String querytest = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.FINE, "Inventory Computer Details : Software report Query : " + querytest);

            logger.log(Level.FINE, "Finished Executing InvComputerDetailsTRAction.setCriteria()");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured while setting criteria for inventory software detail report  ", ex);
        }
        // Sits outside the try, so it runs even after a filter-building failure.
        super.setCriteria(selectQuery, viewCtx);
    }
}
