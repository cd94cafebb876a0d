/*
 * Builds the row filter for a table view of Apple DEP devices, keeping only devices that lack an
 * enrollment request or an assigned user, scoped to the request's customer. Request parameters can
 * narrow it further by CSV export, status code, device model and token. The combined criteria are
 * set on the query before the parent's setCriteria runs. The customer-filter skip flag is set on
 * the thread first and set back to "false" only on the failure path, where the exception is
 * rethrown as a RuntimeException.
 */
package com.adventnet.sym.webclient.mdm.enroll.adep;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.mdm.util.MDMStringUtils;
import com.adventnet.sym.webclient.mdm.MDMTableRetrieverAction;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * Only setCriteria is overridden; query execution is left to MDMTableRetrieverAction.
 */
public class AppleDEPTRAction extends MDMTableRetrieverAction {
    @Override
    public void setCriteria(SelectQuery query, ViewContext viewCtx){
        try{
            // Set before any parsing, so it is already in effect if a parse below throws.
            CustomerInfoThreadLocal.setSkipCustomerFilter("true");
            HttpServletRequest request = viewCtx.getRequest();
            // A null customer ID adds no customer criterion, leaving only the request and user
            // tests.
            Long customerID =MSPWebClientUtil.getCustomerID(request); //To get current customer ID
            String selectedStatus = request.getParameter("selectedStatus");
            String selectedModel = request.getParameter("selectedModel");
        	Long tokenID = null;
        	if(request.getParameter("tokenID")!=null){
        		tokenID = Long.parseLong(request.getParameter("tokenID"));
        	}
            
            // Comparator 0 is equality and 1 is inequality; compared with null they test for null / not null
            Criteria criteria = null;
            if(customerID!=null) {
                criteria = new Criteria(new Column("DeviceForEnrollment", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            }
            // The base rule keeps a device when either its enrollment request ID or its managed
            // user ID is null.
            Criteria enrollReqCriteria=new Criteria(Column.getColumn("DeviceEnrollmentRequest", "ENROLLMENT_REQUEST_ID"),null,QueryConstants.EQUAL);
            Criteria userAssignCriteria=new Criteria(Column.getColumn("ManagedUser", "MANAGED_USER_ID"),null,QueryConstants.EQUAL);

            if(criteria==null){
                criteria=enrollReqCriteria.or(userAssignCriteria);
            }else{
                criteria=criteria.and(enrollReqCriteria.or(userAssignCriteria));
            }
            String isCSVExport = request.getParameter("isCSVExport");
            // Matched case-insensitively; an export also requires DeviceEnrollmentToUser to have
            // no managed user.
            if(isCSVExport!=null && (isCSVExport.equalsIgnoreCase("true"))){
                Criteria cUser = new Criteria(new Column("DeviceEnrollmentToUser", "MANAGED_USER_ID"), null, QueryConstants.EQUAL);
                criteria = criteria.and(cUser);
            }
                

            if(!MDMStringUtils.isEmpty(selectedStatus)){
                request.setAttribute("selectedStatus", selectedStatus);
                // A non-numeric status throws and lands in the catch below, which fails the
                // request. Values other than 1, 2 or 3 add no filter.
                int selectedStatusInt= Integer.valueOf(selectedStatus);
                Criteria statusCriteria = null;
                // Status 1 keeps rows with a request but no user, 2 rows with a user but no
                // request, and 3 rows with neither.
                if(selectedStatusInt == 1) {
                    statusCriteria = new Criteria(new Column("DeviceEnrollmentToUser", "MANAGED_USER_ID"), null, QueryConstants.EQUAL)
                                        .and(new Criteria(new Column("DeviceEnrollmentToRequest", "ENROLLMENT_REQUEST_ID"), null, QueryConstants.NOT_EQUAL));
                }
                else if(selectedStatusInt == 2) {
                    statusCriteria = new Criteria(new Column("DeviceEnrollmentToUser", "MANAGED_USER_ID"), null, QueryConstants.NOT_EQUAL)
                                        .and(new Criteria(new Column("DeviceEnrollmentToRequest", "ENROLLMENT_REQUEST_ID"), null, QueryConstants.EQUAL));
                }
                else if(selectedStatusInt == 3) {
                    statusCriteria = new Criteria(new Column("DeviceEnrollmentToUser", "MANAGED_USER_ID"), null, QueryConstants.EQUAL)
                                        .and(new Criteria(new Column("DeviceEnrollmentToRequest", "ENROLLMENT_REQUEST_ID"), null, QueryConstants.EQUAL));
                }
                if(statusCriteria != null)
                    criteria = criteria.and(statusCriteria);
            }
            // Skipped when absent, "null" or "-1" in any case; otherwise parsed as an integer, so
            // "5" filters on DEVICE_MODEL = 5 and a non-numeric value throws.
            if(selectedModel != null && (!selectedModel.equalsIgnoreCase("null") && !selectedModel.equalsIgnoreCase("-1"))){
                request.setAttribute("selectedModel", selectedModel);
                Criteria modelCriteria = new Criteria(new Column("AppleDEPDeviceForEnrollment", "DEVICE_MODEL"), Integer.valueOf(selectedModel), QueryConstants.EQUAL);
                if(modelCriteria != null)
                    criteria = criteria.and(modelCriteria);
            }
            // Restricts rows to the given DEP token; with no tokenID, devices of every token are
            // kept.
            if(tokenID!=null){
                criteria=criteria.and(new Criteria(new Column("AppleDEPDeviceForEnrollment", "DEP_TOKEN_ID"), tokenID, QueryConstants.EQUAL));
            }
            if (criteria != null){
                query.setCriteria(criteria);
            }
            // The parent is called after the query criteria are set; if any parsing above throws,
            // the request fails instead of listing unfiltered rows.
            super.setCriteria(query, viewCtx);
        }catch(Exception ex){
            // Flag reset and stack trace happen before the wrapped exception propagates and fails
            // the request.
            CustomerInfoThreadLocal.setSkipCustomerFilter("false");
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }
}
