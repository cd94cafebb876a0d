/*
 * Serves the billing admin screens: each public method handles one request that Struts'
 * DispatchAction routes to it by method name, and most answer by writing plain text or JSON
 * straight to the response and returning null, while the others forward to a named JSP view.
 * Nearly every handler first calls initialiseServicePlanAction, which fills shared request
 * attributes and refreshes the mail-server flag that associateServicePlan reads later. The
 * persistence work is delegated to a ServicePlanManagementHandler instance and to helper classes
 * for invoices, other amounts and computer counts. Customer ids from the client are passed through
 * MSPWebClientUtil ownership checks before bills are sent, customers are disassociated, or details
 * are fetched.
 */
package com.adventnet.sym.server.admin.billing;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Returning null from a handler tells Struts not to forward, so the client reads whatever was
 * printed to the response writer.
 */
public class ServicePlanManagementAction extends DispatchAction {
    
    private static Logger logger = Logger.getLogger(ServicePlanManagementAction.class.getName());
    /**
     * One handler instance is reused by every handler here except showServicePlanDetails and
     * addServicePlanForm, which build their own.
     */
    private ServicePlanManagementHandler servicePlanManagementHandler = new ServicePlanManagementHandler();
    /**
     * Holds the value read by the most recent initialiseServicePlanAction call;
     * associateServicePlan reads it only after making that call itself.
     */
    private boolean isMailServerConfigured;
    
    /**
     * Sets page attributes used by the views and stores the mail-server state both in the field
     * and on the request, so a handler can read either one.
     */
    public void initialiseServicePlanAction(HttpServletRequest request) {
        request.setAttribute("customersegmentation", "false");
        request.setAttribute("disablecustomerfilter", true);
        request.setAttribute("isDemoMode", ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
        isMailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
        request.setAttribute("MAIL_SERVER_CONFIGURED", isMailServerConfigured);
    }
    
    /**
     * Both this handler and emailBill run the same shared routine; the actionToCall parameter, not
     * the dispatched method name, decides whether a PDF is downloaded or a mail is sent.
     */
    public ActionForward downloadBill(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        initialiseServicePlanAction(request);
        return downloadOrEmailBill(mapping, form, request, response);
    }
    
    public ActionForward emailBill(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        initialiseServicePlanAction(request);
        return downloadOrEmailBill(mapping, form, request, response);
    }
    
    /**
     * Checks a set of bills before a bulk action and answers with a prefix the client parses:
     * "Fail:<message>", "Confirm:<id or message>", "CustomerId:<id>" or "Success". For example,
     * three selected bills for one customer where only two have started produce "Confirm:"
     * followed by that customer id.
     */
    public ActionForward validateSelection(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        initialiseServicePlanAction(request);
        logger.log(Level.INFO, "Start of ServicePlanManagementAction - validateSelection...");
        // The billingIds parameter is a comma-separated list; an entry that is not a number makes
        // Long.parseLong throw, and that exception leaves the method.
        String[] billingIdsList = request.getParameter("billingIds").split(",");
        String actionToPerform = request.getParameter("actionToPerform");
        int billingIdsLength = billingIdsList.length;
        // The set collects distinct customer ids, so several bills of one customer count once;
        // customerId keeps -1 when no mapping rows come back.
        Set customerIds = new HashSet();
        Long customerId = -1L;
        Long[] billingIds = new Long[billingIdsLength];
        for (int i = 0; i < billingIdsLength; i++) {
            billingIds[i] = Long.parseLong(billingIdsList[i]);
        }
        String responseMsg;
        // Download and email are restricted to bills of one customer that have already started;
        // any other action value is treated as a paid or unpaid marking and goes to the end-date
        // check below.
        if (actionToPerform.equalsIgnoreCase("downloadBill") || actionToPerform.equalsIgnoreCase("emailBill")) {
            Criteria criteria = new Criteria(new Column("CustomerBillingDetails", "CUSTOMER_BILLING_ID"), (Object)billingIds, 8);
            SelectQuery selectQuery = this.servicePlanManagementHandler.getCustomerBillingQuery(criteria);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            // Every CustomerPlanMapping row joined to the selected bills adds its customer, so a
            // set larger than one means the selection spans customers.
            if (dataObject != null && !dataObject.isEmpty()) {
                final Iterator iterator = dataObject.getRows("CustomerPlanMapping");
                while (iterator.hasNext()) {
                    final Row row = (Row) iterator.next();
                    customerId = (Long) row.get("CUSTOMER_ID");
                    customerIds.add(customerId);
                }
            }
            String i18n;
            // With at most one distinct customer on the other path, customerId holds that
            // customer's id, or -1 when no rows were found.
            if (customerIds.size() > 1) {
                i18n = "dc.msp.billing.selected_customers_should_be_same";
                responseMsg = "Fail:" + I18N.getMsg(i18n, new Object[0]);
            }
            else {
                // The same query is run again, this time narrowed by START_DATE against the
                // current time, and its row count is compared with the number of selected ids.
                criteria = criteria.and(new Criteria(new Column("CustomerBillingDetails", "START_DATE"), (Object)System.currentTimeMillis(), 6));
                selectQuery.setCriteria(criteria);
                dataObject = SyMUtil.getPersistence().get(selectQuery);
                int recordCount = DBUtil.getDOSize(dataObject, "CustomerBillingDetails");
                // Zero remaining rows means no selected bill qualifies, while a count below the
                // selection size asks the user to confirm acting on the subset only.
                if (recordCount < 1) {
                    i18n = "dc.msp.billing.customer_bill_not_started";
                    responseMsg = "Fail:" + I18N.getMsg(i18n, new Object[0]);
                }
                else if (recordCount != billingIds.length) {
                    responseMsg = "Confirm:" + customerId;
                }
                else {
                    responseMsg = "CustomerId:" + customerId;
                }
            }
        }
        else {
            // Filters the selected bills by END_DATE against -1 to see which of them have ended.
            Criteria criteria = new Criteria(new Column("CustomerBillingDetails", "END_DATE"), (Object)Long.valueOf(-1L), 1);
            criteria = criteria.and(new Criteria(new Column("CustomerBillingDetails", "CUSTOMER_BILLING_ID"), (Object)billingIds, 8));
            DataObject dataObject = SyMUtil.getPersistence().get("CustomerBillingDetails", criteria);
            String i18n;
            // An empty result means none of the selected bills matched; a partial match triggers a
            // confirmation with the message for the requested action.
            if (dataObject != null && dataObject.isEmpty()) {
                i18n = "dc.msp.billing.select_ended_bill_customers";
                responseMsg = "Fail:" + I18N.getMsg(i18n, new Object[0]);
            }
            else if (billingIdsList.length != DBUtil.getDOSize(dataObject, "CustomerBillingDetails")) {
                if (actionToPerform.equalsIgnoreCase("markBillAsPaid")) {
                    i18n = "dc.msp.billing.paid_customer_bill_not_ended";
                }
                else {
                    i18n = "dc.msp.billing.unpaid_customer_bill_not_ended";
                }
                responseMsg = "Confirm:" + I18N.getMsg(i18n, new Object[0]);
            }
            else {
                responseMsg = "Success";
            }
        }
        response.getWriter().println(responseMsg);
        logger.log(Level.INFO, "ServicePlanManagementAction - validateSelection : response : " + responseMsg);
        return null;
    }

    /**
     * Paid and unpaid marking share one routine; the actionToCall parameter chooses which message
     * is reported.
     */
    public ActionForward markBillAsPaid(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        initialiseServicePlanAction(request);
        return markBillAsPaidOrUnpaid(mapping, form, request, response);
    }
    
    public ActionForward markBillAsUnPaid(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        initialiseServicePlanAction(request);
        return markBillAsPaidOrUnpaid(mapping, form, request, response);
    }
    
    /**
     * Chooses between the getting-started page and the main billing page, and within the main page
     * between the plan tab and the billing tab.
     */
    public ActionForward showServicePlanDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        initialiseServicePlanAction(request);
        request.setAttribute("selectedTab", "Admin");
        request.setAttribute("selectedTreeElem", "billing");
        logger.log(Level.INFO, "Start of ServicePlanManagementAction - showServicePlanDetails...");
        final Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        final ServicePlanManagementHandler handler = new ServicePlanManagementHandler();
        final String parameter = request.getParameter("action");
        // An action value not matched by any case below falls through to the main page, as does
        // "gettingStartedAction" after storing the requested type.
        if (parameter != null) {
            switch (parameter) {
                case "gettingStartedAction": {
                    request.setAttribute(parameter, (Object)request.getParameter("type"));
                    break;
                }
                // Storing this user parameter stops the getting-started page from appearing
                // automatically on later visits, because the null-parameter branch below checks
                // it.
                case "okay": {
                    SyMUtil.updateUserParameter(userId, "BillingGettingStartedClose", "done");
                    break;
                }
                // An explicit request always shows the getting-started page, even after the user
                // has dismissed it.
                case "gettingStarted": {
                    handler.setGettingStartedPageAttributes(request);
                    return mapping.findForward("customerServicePlanManagementGettingStarted");
                }
            }
        }
        else if (SyMUtil.getUserParameter(userId, "BillingGettingStartedClose") == null) {
            handler.setGettingStartedPageAttributes(request);
            return mapping.findForward("customerServicePlanManagementGettingStarted");
        }
        final Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        request.setAttribute("isLoggedInUserAdmin", (Object)DCCoreUserHandler.isUserInAdminRole(loginId));
        ArrayList list = CustomerInfoUtil.getInstance().getCustomersForLoginUser(loginId);
        String pageTo = "servicePlan";
        request.setAttribute("customerList", (Object)list);
        request.setAttribute("noOfCustomer", (Object)list.size());
        // The handler is asked whether any customer billing row matches an END_DATE test against
        // -1; a match switches the landing tab from "servicePlan" to "billing".
        Criteria criteria = new Criteria(new Column("CustomerBillingDetails", "END_DATE"), (Object)(-1), 0);
        final Boolean isCustomerAssociated = handler.hasPlanAssociatedToCustomer(criteria);
        // After a getting-started action the plan tab is kept, so the user lands on the page that
        // action leads to.
        if (isCustomerAssociated && (parameter == null || !parameter.equals("gettingStartedAction"))) {
            pageTo = "billing";
        }
        request.setAttribute("pageTo", (Object)pageTo);
        return mapping.findForward("customerServicePlanManagement");
    }
    
    /**
     * Fills the association form with the user's customers and the available plans, and passes the
     * rebrand promo flag that updateRebrandPromoClick sets.
     */
    public ActionForward associateServicePlanForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        initialiseServicePlanAction(request);
        logger.log(Level.INFO, "Start of ServicePlanManagementAction - associateServicePlanForm...");
        Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        ArrayList customerList = CustomerInfoUtil.getInstance().getCustomersForLoginUser(userID);
        TreeMap servicePlanList = this.servicePlanManagementHandler.getAllServicePlanForLoggedInUser();
        request.setAttribute("customerList", (Object)customerList);
        request.setAttribute("servicePlanList", (Object)servicePlanList);
        request.setAttribute("rebrandPromoClicked", SoMUtil.getSoMParameter("rebrandPromoClicked"));
        return mapping.findForward("associateServicePlanForm");
    }
    
    /**
     * Parameters arrive as "id=name" pairs, for example servicePlan "12=Gold" gives plan id "12"
     * and name "Gold"; a value without '=' makes the index [1] lookup throw.
     */
    public ActionForward associateServicePlan(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        initialiseServicePlanAction(request);
        logger.log(Level.INFO, "Start of ServicePlanManagementAction - associateServicePlan...");
        Properties properties = new Properties();
        BillingDateTimeUtils billingDateTimeUtils = new BillingDateTimeUtils();
        String associatedPlan = request.getParameter("servicePlan");
        String planName = associatedPlan.split("=")[1];
        String associatedCustomer = request.getParameter("customerName");
        String customerName = associatedCustomer.split("=")[1];
        String customerId = associatedCustomer.split("=")[0];
        
        // A customer the logged-in user does not manage gets a "Failed:" message and nothing is
        // stored.
        if( MSPWebClientUtil.isCustomerManagedByLoggedInUser(customerId) == null) {
            response.getWriter().println("Failed:"+I18N.getMsg("dc.msp.billing.plan_associated_failed",new Object[]{planName,customerName}));
        }
        else{
            properties.setProperty("customer", customerId);
            properties.setProperty("servicePlan", associatedPlan.split("=")[0]);
            properties.setProperty("billingMailAddress", request.getParameter("billingMailAddress"));
            properties.setProperty("billingCycle", request.getParameter("billingCycle"));
            String oldPlan = request.getParameter("oldServicePlan");
            // When no previous plan is sent, the new plan id is also stored as the old one, so the
            // handler always receives both keys.
            if (oldPlan!= null && !oldPlan.isEmpty()) {
                properties.setProperty("oldServicePlan", oldPlan.split("=")[0]);
            }
            else {
                properties.setProperty("oldServicePlan", associatedPlan.split("=")[0]);
            }
            // Missing previous plan id and billing cycle become empty strings, because
            // Properties.setProperty does not accept null.
            String oldCustomerPlanID = (request.getParameter("oldCustomerPlanID") != null) ? request.getParameter("oldCustomerPlanID") : "";
            properties.setProperty("oldCustomerPlanID", oldCustomerPlanID);
            String oldBillingCycle = (request.getParameter("oldBillingCycle") != null) ? request.getParameter("oldBillingCycle") : "";
            properties.setProperty("oldBillingCycle", oldBillingCycle);
            
            // Start dates are converted with the customer's own time zone, so the same day value
            // can give a different epoch time for customers in different zones.
            TimeZone timezone = CustomerInfoUtil.getInstance().getCustomerTimeZone(Long.valueOf(customerId));
            String startDate = request.getParameter("billingStartDate");
            startDate = Long.toString(billingDateTimeUtils.getTimeFromDays(startDate, timezone));
            properties.setProperty("startDate", startDate);
            String oldStartDate = request.getParameter("oldBillingStartDate");
            // The old start date is converted separately only when it is present and differs from
            // the raw new value; otherwise it is set to the already converted new start date.
            if( oldStartDate != null && !oldStartDate.isEmpty() && !oldStartDate.equalsIgnoreCase(request.getParameter("billingStartDate"))) {
                properties.setProperty("oldStartDate", Long.toString(billingDateTimeUtils.getTimeFromDays(oldStartDate, timezone)));
            } else {
                properties.setProperty("oldStartDate", startDate);
            }
            
            properties.setProperty("dueDays", request.getParameter("dueDays"));
            // Before any customer has a plan, the billing history table is refreshed once through
            // ComputerManagedDetailsHandler; this step runs whether or not the mail server is
            // configured.
            if (!servicePlanManagementHandler.hasCustomerAssociated()) {
                ComputerManagedDetailsHandler cmdHandler = new ComputerManagedDetailsHandler();
                cmdHandler.updateBillingHistoryTable();
            }
            // The plan is associated, and a success message written, only when a mail server is
            // configured; otherwise no association is made and the response body stays empty.
            if (isMailServerConfigured) {
                servicePlanManagementHandler.associateServicePlan(properties);
                String i18n = "dc.msp.billing.plan_associated_successfully";
                String responseMsg = "Success: "+I18N.getMsg(i18n, new Object[] { planName, customerName});
                response.getWriter().println(responseMsg);
                logger.log(Level.INFO, "ServicePlanManagementAction - associateServicePlan : response : " + responseMsg);
                // Plan and customer names are joined with "@@@" as the event's argument string,
                // and the event is tied to the customer id.
                DCEventLogUtil.getInstance().addEvent(EventConstant.CUSTOMER_ASSOCIATED_SUCCESS, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, planName + "@@@" + customerName,false, Long.valueOf(customerId));
            }
        }
        return null;
    }
    
    /**
     * Answers with the handler's customer JSON, or with {"STATUS":"failed"} when the id part of
     * the "id=name" value is not a customer the user manages.
     */
    public ActionForward fetchCustomerDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        initialiseServicePlanAction(request);
        logger.log(Level.INFO, "Start of ServicePlanManagementAction - fetchCustomerDetails...");
        String associatedCustomer = request.getParameter("customerId");
        Long customerId;
        JSONObject customerDetails;
        if( (customerId = MSPWebClientUtil.isCustomerManagedByLoggedInUser(associatedCustomer.split("=")[0])) == null) {
            customerDetails = new JSONObject();
            customerDetails.put("STATUS","failed");
        }
        else{
            customerDetails = this.servicePlanManagementHandler.fetchCustomerDetails(customerId);
        }
        response.getWriter().write(customerDetails.toString());
        return null;
    }
    
    /**
     * Creates or edits a service plan: isAdd decides the mode, and Boolean.valueOf turns a missing
     * or non-"true" value into edit mode.
     */
    public ActionForward addServicePlan(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        initialiseServicePlanAction(request);
        logger.log(Level.INFO, "Start of ServicePlanManagementAction - addServicePlan...");
        Properties properties = new Properties();
        Boolean isAdd = Boolean.valueOf(request.getParameter("isAdd"));
        String servicePlanName = request.getParameter("servicePlanName");
        String description = request.getParameter("planDesc");
        String oldServicePlanName = request.getParameter("oldServicePlanName");
        Long servicePlanId = -1L;
        String successMsg = "";
        String i18n;
        // A blank description is stored as "--".
        if (description == null || description.equalsIgnoreCase("") || description.isEmpty()) {
            description = "--";
        }
        properties.setProperty("planName", servicePlanName);
        properties.setProperty("description", description);
        // Edit mode needs a numeric servicePlanId; add mode sends -1 as planId.
        if (!isAdd) {
            servicePlanId = Long.parseLong(request.getParameter("servicePlanId"));
        }
        properties.setProperty("planId",servicePlanId.toString());
        // The duplicate-name check runs for a new plan or a renamed one; names are compared
        // case-insensitively, so renaming "gold" to "Gold" skips the check.
        if ((isAdd || !oldServicePlanName.equalsIgnoreCase(servicePlanName)) && this.servicePlanManagementHandler.isServicePlanAlreadyExists(servicePlanName)) {
            i18n = "dc.msp.billing.service_plan_exists";
            response.getWriter().println("Error:" + I18N.getMsg(i18n, new Object[] { servicePlanName }));
            logger.log(Level.INFO, "ServicePlanManagementAction - addServicePlan : ServicePlan already exists : " + servicePlanName);
            return null;
        }
        properties.setProperty("costPerDevice", request.getParameter("costPerDevice"));
        String currency = request.getParameter("currency");
        properties.setProperty("currency", currency);
        // The save happens before the event is logged, so a failing save throws and no success
        // event is recorded.
        this.servicePlanManagementHandler.addOrUpdateServicePlan(properties);
        if (isAdd) {
            i18n = "dc.msp.billing.service_plan_added_successfully";
            successMsg = I18N.getMsg(i18n, new Object[] { servicePlanName });
            DCEventLogUtil.getInstance().addEvent(EventConstant.PLAN_ADDED_SUCCESS, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, servicePlanName, false);
        } else {
            i18n = "dc.msp.billing.service_plan_modified_successfully";
            successMsg = I18N.getMsg(i18n, new Object[] { servicePlanName });
            DCEventLogUtil.getInstance().addEvent(EventConstant.PLAN_MODIFIED_SUCCESS, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, servicePlanName, false);
        }
        response.getWriter().println("Success:" + successMsg);
        logger.log(Level.INFO, "ServicePlanManagementAction - addServicePlan : response : " + successMsg);
        return null;
    }
    
    /**
     * The handler returns the deleted plan's name, or null when deletion failed; both outcomes are
     * written to the event log.
     */
    public ActionForward deleteServicePlan(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        initialiseServicePlanAction(request);
        logger.log(Level.INFO, "Start of ServicePlanManagementAction - deleteServicePlan...");
        String servicePlanId = request.getParameter("servicePlanId");
        final String i18n = "dc.msp.billing.unable_to_delete_plan";
        final String plan = this.servicePlanManagementHandler.deleteServicePlan(servicePlanId);
        String responseMsg;
        if (plan != null) {
            responseMsg = "Success :" + I18N.getMsg("dc.msp.billing.service_plan_deleted_successfully", new Object[] { plan });
            DCEventLogUtil.getInstance().addEvent(EventConstant.PLAN_DELETED_SUCCESS, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, "dc.msp.billing.service_plan_deleted_successfully", plan, false);
        }
        else {
            responseMsg = "Fail:" + I18N.getMsg(i18n, new Object[0]);
            DCEventLogUtil.getInstance().addEvent(EventConstant.PLAN_DELETED_FAILURE, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, null, false);
        }
        response.getWriter().println(responseMsg);
        logger.log(Level.INFO, "ServicePlanManagementAction - deleteServicePlan : response : " + responseMsg);
        return null;
    }
    
    /**
     * Returns JSON describing plans that have associated customers, with hasServicePlan false and
     * no lists when none exist.
     */
    public ActionForward disassociateServicePlanForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        
        initialiseServicePlanAction(request);
        logger.log(Level.INFO, "Start of ServicePlanManagementAction - disassociateServicePlanForm...");
        
        // The handler returns a Properties object used as a map, with a Hashtable of plan ids to
        // names under "planIdList" and the customer data under "associatedCustomers".
        Properties properties = this.servicePlanManagementHandler.getAssociatedComputers();
        Hashtable<Long, String> servicePlanList = (Hashtable<Long, String>) properties.get("planIdList");
        Boolean hasServicePlan = !servicePlanList.isEmpty();
        JSONObject jsonObject = new JSONObject();
        if (hasServicePlan) {
            ObjectMapper mapper = new ObjectMapper();
            // Jackson turns the customer map into a JSON string, which is then put in as a string
            // value, so the client has to parse customersList a second time.
            String jsonFromMap = mapper.writeValueAsString(properties.get("associatedCustomers"));
            jsonObject.put("customersList", jsonFromMap);
            // Hashtable.toString gives a "{id=name, ...}" text rather than JSON, so the client
            // reads servicePlanList in that format.
            jsonObject.put("servicePlanList", servicePlanList.toString());
        }
        jsonObject.put("hasServicePlan", hasServicePlan);
        // Reads the demo flag that initialiseServicePlanAction placed on the request.
        jsonObject.put("isDemoMode", request.getAttribute("isDemoMode") );
        response.getWriter().println(jsonObject);
 
        return null;
        
    }
    
    /**
     * Ends billing for the listed customers on the given plan; the answer starts as the failure
     * message and is replaced only on success.
     */
    public ActionForward disassociateCustomer(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        initialiseServicePlanAction(request);
        logger.log(Level.INFO, "Start of ServicePlanManagementAction - disassociateCustomer...");
        String i18n = "dc.msp.billing.disassociated_customer_failed";
        String responseMsg = "Fail : "+I18N.getMsg(i18n, new Object[0]);
        Boolean isValid = true;
        ArrayList<Long> customerList ;

        // The customers parameter is a comma-separated id list; a null result from the ownership
        // check leaves the failure message without touching any bill.
        if((customerList = MSPWebClientUtil.areCustomersManagedByloginUser(request.getParameter("customers"),",")) == null){
            isValid = false;
        }
        if( isValid ) {
            Long[] longArrays = customerList.toArray(new Long[0]);
            Long servicePlanId = Long.valueOf(request.getParameter("servicePlanId"));
            // On success or failure of the handler a matching event is logged, but on a rejected
            // ownership check no event is logged.
            Boolean billEnded = this.servicePlanManagementHandler.endBillingProcess(longArrays, servicePlanId);
            if (billEnded) {
                i18n = "dc.msp.billing.disassociated_customer_successfully";
                responseMsg = "Success:" + I18N.getMsg(i18n, new Object[0]);
                DCEventLogUtil.getInstance().addEvent(EventConstant.CUSTOMER_DISASSOCIATED_SUCCESS, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, null, false);
            } else {
                DCEventLogUtil.getInstance().addEvent(EventConstant.CUSTOMER_DISASSOCIATED_FAILURE, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, null, false);
            }
        }
        response.getWriter().println(responseMsg);
        logger.log(Level.INFO, "ServicePlanManagementAction - disassociateCustomer : response : " + responseMsg);
        return null;
    }

    /**
     * Edit mode also needs a planId so that the form can list the customers already using that
     * plan.
     */
    public ActionForward addServicePlanForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        initialiseServicePlanAction(request);
        request.setAttribute("currencyListJson", (Object)new ServicePlanManagementHandler().getCurrencyList().toString());
        final Boolean isAdd = Boolean.valueOf(request.getParameter("isAdd"));
        if (!isAdd) {
            request.setAttribute("customersList", (Object)this.servicePlanManagementHandler.getCustomersAssociatedWithServicePlanId(Long.parseLong(request.getParameter("planId"))));
        }
        return mapping.findForward("addServicePlan");
    }
    
    /**
     * Prints "true" when no customer billing row links to the plan with the END_DATE test against
     * -1, meaning the plan may be deleted.
     */
    public ActionForward validatePlanDeletion(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        initialiseServicePlanAction(request);
        final String servicePlanId = request.getParameter("servicePlanId");
        Criteria criteria = new Criteria(new Column("CustomerPlanMapping", "PLAN_ID"), (Object)servicePlanId, 0);
        criteria = criteria.and(new Criteria(new Column("CustomerBillingDetails", "END_DATE"), (Object)(-1), 0));
        final Boolean isValid = !this.servicePlanManagementHandler.hasPlanAssociatedToCustomer(criteria);
        response.getWriter().print(isValid);
        return null;
    }
    
    /**
     * Here billingIds carries a single id; a comma-separated list would make Long.parseLong throw.
     */
    public ActionForward modifyOtherAmountsForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        initialiseServicePlanAction(request);
        final String billingId = request.getParameter("billingIds");
        request.setAttribute("billingId", (Object)billingId);
        request.setAttribute("customerCurrency", (Object)this.servicePlanManagementHandler.getCurrency(Long.parseLong(billingId)));
        final JSONArray otherAmounts = new BillingOtherAmountsHandler().getOtherAmountsforBillId(Long.parseLong(billingId));
        request.setAttribute("otherAmounts", (Object)otherAmounts);
        return mapping.findForward("modifyOtherAmounts");
    }
    
    /**
     * The action parameter must be "add", "update" or "delete"; any other value leaves result
     * false and reports "Failed", and a missing value makes the switch throw.
     */
    public ActionForward modifyOtherAmounts(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        initialiseServicePlanAction(request);
        String action = request.getParameter("action");
        JSONObject jsonData;
        final BillingOtherAmountsHandler billingOtherAmountsHandler = new BillingOtherAmountsHandler();
        jsonData = new JSONObject();
        boolean result = false;
        Long billOtherAmountId = -1L;
        switch (action) {
            case "add": {
                jsonData = billingOtherAmountsHandler.addOtherAmounts(new JSONObject(request.getParameter("addData")));
                // Add and update count as successful only when the handler returns a non-empty
                // JSON object.
                result = (jsonData.length() == 0) ? false : true;
                break;
            }
            case "update": {
                JSONObject updateData = new JSONObject(request.getParameter("updateData"));
                jsonData = billingOtherAmountsHandler.updateOtherAmount(updateData);
                result = (jsonData.length() == 0) ? false : true;
                break;
            }
            // Delete takes its success flag and message from the handler's result and echoes the
            // removed id as amount_id.
            case "delete": {
                billOtherAmountId = Long.parseLong(request.getParameter("billOtherAmountId"));
                JSONObject actionResult = billingOtherAmountsHandler.deleteOtherAmount(billOtherAmountId);
                result = (boolean) actionResult.get("result");
                jsonData.put("resultMsg", (String) actionResult.get("resultMsg"));
                jsonData.put("amount_id",billOtherAmountId);
                break;
            }
        }
        // The status and action keys are added last, so they overwrite any same-named keys in the
        // handler's returned JSON.
        if (result) {
            jsonData.put("status", "Success");
        }
        else {
            jsonData.put("status","Failed");
        }
        jsonData.put("action",action);
        response.getWriter().println(jsonData);
        return null;
    }
    
    /**
     * The time-zone map is sent as a JSON object of its entries.
     */
    public ActionForward getAvailableTimezone(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        initialiseServicePlanAction(request);
        LinkedHashMap timezones = SyMUtil.getAvailableTimeZone();
        response.getWriter().println(new JSONObject(timezones));
        return null;
    }
    
    /**
     * Verifies the customer first; an unmanaged customer gets "Failed" and neither PDF nor mail is
     * produced.
     */
    private ActionForward downloadOrEmailBill(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        logger.log(Level.INFO, "Start of ServicePlanManagementAction - downloadOrEmailBill...");
        String actionToCall = request.getParameter("actionToCall");
        String[] billingIdsList = request.getParameter("billingIds").split(",");
        int billingIdsLength = billingIdsList.length;
        Long customerId;
        if( (customerId = MSPWebClientUtil.isCustomerManagedByLoggedInUser(request.getParameter("customerId"))) == null) {
            response.getWriter().println("Failed");
        }
        else{
            Long[] billingIds = new Long[billingIdsLength];
            
            for (int i = 0; i < billingIdsLength; i++) {
                billingIds[i] = Long.parseLong(billingIdsList[i]);
            }
            // An actionToCall other than "downloadBill" or "emailBill" leaves the response empty.
            if (actionToCall.equalsIgnoreCase("downloadBill")) {
                InvoiceUtil invoiceUtil = new InvoiceUtil();
                invoiceUtil.downloadBillAsPDF(customerId, billingIds, response);
            } else if (actionToCall.equalsIgnoreCase("emailBill")) {
                // The billing mail address comes from the first CustomerPlanMapping row for the
                // customer, not from the request.
                Criteria criteria = new Criteria(new Column("CustomerPlanMapping", "CUSTOMER_ID"), (Object)customerId, 0);
                SelectQuery selectQuery = this.servicePlanManagementHandler.getCustomerBillingQuery(criteria);
                DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
                String billingMailAddress = "";
                if (dataObject != null && !dataObject.isEmpty()) {
                    billingMailAddress = (String) dataObject.getRow("CustomerPlanMapping").get("BILLING_MAIL_ADDRESS");
                    InvoiceUtil invoiceUtil = new InvoiceUtil();
                    invoiceUtil.sendInvoiceToCustomer(customerId, billingIds, billingMailAddress);
                }
                // The success message is written in both cases; when no mapping row exists no mail
                // is sent and the address in the message is empty.
                String responseMsg = "Success: " + I18N.getMsg("dc.msp.billing.invoice_sent_successfully", new Object[] { billingMailAddress });
                response.getWriter().println(responseMsg);
            }
        }
        return null;
    }
    
    /**
     * Updates the status of every listed bill in one handler call; actionToCall must be present,
     * because equalsIgnoreCase is called on it.
     */
    private ActionForward markBillAsPaidOrUnpaid(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String responseMsg;
        logger.log(Level.INFO, "Start of ServicePlanManagementAction - markBillAsPaidOrUnpaid...");
        String actionToCall = request.getParameter("actionToCall");
        String[] billingIdsList = request.getParameter("billingIds").split(",");
        Long[] billingIds = new Long[billingIdsList.length];
        // The unpaid message is the default, so any actionToCall other than "markBillAsPaid"
        // reports the unpaid text.
        responseMsg = I18N.getMsg("dc.msp.billing.unpaid_sucessfully", new Object[0]);
        for (int i = 0; i < billingIdsList.length; i++) {
            billingIds[i] = Long.parseLong(billingIdsList[i]);
        }
        this.servicePlanManagementHandler.markBillStatus(billingIds, actionToCall);
        if (actionToCall.equalsIgnoreCase("markBillAsPaid")) {
            responseMsg = I18N.getMsg("dc.msp.billing.paid_sucessfully", new Object[0]);
        }
        response.getWriter().println("Success :" + responseMsg);
        logger.log(Level.INFO, "ServicePlanManagementAction - markBillAsPaidOrUnpaid : response : Success :" + responseMsg);
        return null;
    }
    
    /**
     * Prints the handler's summary for one bill; a missing or non-numeric billingId makes
     * Long.valueOf throw.
     */
    public ActionForward getBillSummary(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        initialiseServicePlanAction(request);
        response.getWriter().println(this.servicePlanManagementHandler.getBillSummary(Long.valueOf(request.getParameter("billingId"))));
        return null;
    }
    
    /**
     * Exceptions are caught and logged here, so on failure nothing is written and the client gets
     * an empty body.
     */
    public ActionForward deleteInvoiceScheduleUpdater(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        initialiseServicePlanAction(request);
        try {
            // The ownership lookup result, which is null for a customer the user does not manage,
            // is passed directly to the handler.
            if (this.servicePlanManagementHandler.deleteScheduleUpdater(MSPWebClientUtil.isCustomerManagedByLoggedInUser(request.getParameter("customerId").split("=")[0]))) {
                response.getWriter().println("Success:");
            } else {
                response.getWriter().println("Failed:");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "ServicePlanManagementAction deleteInvoiceScheduleUpdater : ", e);
        }
        return null;
    }
    
    /**
     * Records that the rebrand promo was clicked; this is the flag associateServicePlanForm passes
     * to its view, and no initialisation or response text happens here.
     */
    public ActionForward updateRebrandPromoClick(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        SoMUtil.updateSoMParameter("rebrandPromoClicked", "true");
        return null;
    }
}
