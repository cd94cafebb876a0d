/*
 * Serves the inventory file scan rules screens: a list page, an add/edit form, a save call and a
 * bulk change call. Every handler reads the customer from the request through MSPWebClientUtil,
 * and that customer scopes the rule lookups, the event log entries and the scheduler name. The two
 * page handlers fill request attributes and forward to a view. The save and bulk change handlers
 * write the message string from InvFileScanRulesUtil straight into the response body and return
 * null, so Struts forwards nowhere. The list page also gets the file scan scheduler status from
 * setScanScheduledInfo.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvFileScanRulesUtil;
import com.adventnet.sym.server.inventory.InvFileScanUtil;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import com.adventnet.sym.server.util.EventConstant;

public class InventoryFileScanRulesAction extends DispatchAction {

	static String className = InventoryFileScanRulesAction.class.getName();
	static Logger logger = Logger.getLogger(className);

	/**
	 * Sets the flag that tells the list page whether a file scan schedule exists for this customer
	 * and technician. If the lookup throws DataAccessException, the flag stays unset and the page
	 * still forwards.
	 */
	public ActionForward ShowFileScanRulesPage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		logger.info("Landed on File Scan Rules Page");
		request.setAttribute("selectedTab", "Inventory");
		request.setAttribute("selectedTreeElem", "FileScanRules");
		request.setAttribute("showTopExportLink", "false");
		long techID = SYMClientUtil.getLoginId(request);
		long customerID = MSPWebClientUtil.getCustomerID(request);
		try {
			request.setAttribute("IS_FILE_SCAN_SCHEDULE_CONFIGURED",
					InvFileScanUtil.getInstance().isFileScanScheduleConfiguredForCustomer(customerID, techID));

		} catch (DataAccessException e) {
			logger.log(Level.SEVERE, "Data Access Exception occurred in File Scan rules action");
		}
		setScanScheduledInfo(request);
		return mapping.findForward("showFileSCanRulesPage");
	}

	/**
	 * A mode of "new" loads the customer's existing rules and extensions for a blank form. Any
	 * other mode is handled as an update and needs a numeric ruleID, which keys the two-argument
	 * lookups and the rule details.
	 */
	public ActionForward showAddRulesPage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                          HttpServletResponse response) throws DataAccessException
    {
        try {
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            request.setAttribute("selectedTab","Inventory");
            request.setAttribute("selectedTreeElem","FileScanRules");
            request.setAttribute("showTopExportLink","false");
            String mode = request.getParameter("mode");
            // The comparison ignores case, so "NEW" and "New" also take this branch.
            if(mode.equalsIgnoreCase("new")){
                ArrayList rules = InvFileScanRulesUtil.getInstance().getExistingRules(customerID);
                request.setAttribute("rulesList",rules);
                ArrayList Extensions = InvFileScanRulesUtil.getInstance().getExisistingExtensionList(customerID);
                request.setAttribute("ExtensionList",Extensions);
                request.setAttribute("mode","new");
            }
            else {
                // A missing or non-numeric ruleID throws NumberFormatException here, and the catch
                // below handles it.
                Long ruleID = Long.valueOf(request.getParameter("ruleID"));
                ArrayList ExistingRules = InvFileScanRulesUtil.getInstance().getExistingRules(customerID, ruleID);
                request.setAttribute("rulesList", ExistingRules);
                ArrayList ExistingExtensions = InvFileScanRulesUtil.getInstance().getExisistingExtensionList(customerID, ruleID);
                request.setAttribute("ExtensionList", ExistingExtensions);
                Hashtable RuleDetails = InvFileScanRulesUtil.getInstance().getRulesDetails(ruleID);
                request.setAttribute("mode", "update");
                request.setAttribute("rulesDetails", RuleDetails);
            }
        }

        catch (Exception e){
            logger.log(Level.SEVERE, "Exception Occurred in showaddrulespage method");
        }
        return mapping.findForward("showAddFileScanRulesPage");
    }


    /**
     * The "update" and "new" checks are separate ifs, and at most one of them can match. A mode
     * that is neither gets an empty response body with no database write and no event log entry.
     */
    public ActionForward addOrEditRule(ActionMapping mapping, ActionForm form, HttpServletRequest request,
									   HttpServletResponse response) throws Exception {
		request.setAttribute("selectedTab","Inventory");
		request.setAttribute("selectedTreeElem","FileScanRules");
		request.setAttribute("showTopExportLink","false");
		String mode= request.getParameter("mode");
		String RuleName = request.getParameter("ruleName");
		String fileExtension = request.getParameter("fileExtension");
		// Removes every dot from the extension before saving. For example ".txt" becomes "txt" and
		// "tar.gz" becomes "targz".
		fileExtension=fileExtension.replaceAll("\\.","");
		String HandlerName=  SYMClientUtil.getCurrentlyLoggedInUserName(request);
		Long customerID= MSPWebClientUtil.getCustomerID(request);
		if(mode.equalsIgnoreCase("update")){
			Long RuleId= Long.valueOf(request.getParameter("ruleID"));
			String message = InvFileScanRulesUtil.UpdateRuletoDB(RuleId,mode,RuleName,fileExtension,HandlerName);
             String remarksArgs=RuleName+" rule is modified.";
             // Records the change in the event log for this customer, passing the same text as
             // both remark arguments.
             InvUtil.addEventLog(EventConstant.FILE_SCAN_RULE_MODIFIED, customerID, remarksArgs, remarksArgs);
            response.getWriter().write(message);
        }

		if(mode.equalsIgnoreCase("new")){
			String message = InvFileScanRulesUtil.addRuletoDB(customerID,mode,RuleName,fileExtension,HandlerName);
                String remarksArgs="New file scan rule created with rulename : "+RuleName;
                InvUtil.addEventLog(EventConstant.FILE_SCAN_RULE_ADDED, customerID, remarksArgs, remarksArgs);
			response.getWriter().write(message);
		}
		return null;
	}



	/**
	 * Runs one action, taken from the "action" parameter, on several rules at once. The rule IDs
	 * arrive as one comma-separated string, and the result message is written back to the
	 * response.
	 */
	public ActionForward ModifyRule(ActionMapping mapping, ActionForm form, HttpServletRequest request,
									   HttpServletResponse response) throws Exception {
		request.setAttribute("selectedTab","Inventory");
		request.setAttribute("selectedTreeElem","FileScanRules");
		request.setAttribute("showTopExportLink","false");
		String Action = request.getParameter("action");
		String selectedRule = request.getParameter("selectedRule");
		// Whitespace is stripped first so that the trailing-comma pattern also matches a comma
		// followed by spaces. For example " 12, 15 ,20, " becomes "12,15,20," and then "12,15,20",
		// which splits into the IDs 12, 15 and 20.
		selectedRule=selectedRule.replaceAll("\\s+","");
		selectedRule=selectedRule.replaceAll(",$","");
		String[] selectedRuleArray = selectedRule.split(",");
		String handlerName = SYMClientUtil.getCurrentlyLoggedInUserName(request);
		int length = selectedRuleArray.length;
		Long[] RulesArray= new Long[length];
		for(int i=0;i<length;i++){
			// A blank or non-numeric entry throws NumberFormatException, and it leaves this method
			// because the method declares Exception.
			RulesArray[i]=Long.parseLong(selectedRuleArray[i]);
		}
		String message = InvFileScanRulesUtil.modifyRule(RulesArray,Action,handlerName, SYMClientUtil.getLoginId(request),MSPWebClientUtil.getCustomerID(request));
            response.getWriter().write(message);
		return null;
	}

    /**
     * Sets two attributes for the list page: the next scan run or a disabled notice as
     * invFileSchedulerMsg, and whether to show the schedule configure link.
     */
    private void setScanScheduledInfo(HttpServletRequest request)
    {
        try
        {
            String invFileSchedulerMsg = "";
            long customerID = MSPWebClientUtil.getCustomerID(request);
            // The scheduler is looked up by a name that ends with the customer ID, so each
            // customer's file scan schedule is checked on its own.
            boolean invScanDisabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("InvFileScanTaskScheduler_" + customerID);
            if(invScanDisabled){
                invFileSchedulerMsg = I18N.getMsg("dc.wc.inv.common.Scan_scheduler_has_been_disabled");
            }
            else{
                String nextScheduledTime;
                Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule("InvFileScanTaskScheduler_" + customerID);
                // A null or -1 next execution time is shown as "--" after the localized prefix.
                if (nextExecTime != null && nextExecTime != -1) {
                    nextScheduledTime = Utils.getEventTime(nextExecTime);
                } else {
                    nextScheduledTime = "--";
                }
                invFileSchedulerMsg = I18N.getMsg("dc.wc.inv.common.Scheduled_scan_will_be_executed") + nextScheduledTime;
            }
            Long technicianID = SYMClientUtil.getLoginId(request);
            // Configuring is allowed for a user who manages all computers and has Inventory_Write,
            // for a user with CA_Write, or for the super admin checked on the next line.
            Boolean isAdmin = (DCCoreUserHandler.isUserManagingAllComputers(technicianID) && DCCoreUserHandler.isUserInRole(technicianID, "Inventory_Write")) || DCCoreUserHandler.isUserInRole(technicianID, "CA_Write");
            Boolean isDCAdmin = DCCoreUserHandler.isSuperAdminLoginID(technicianID);
            request.setAttribute("invFileSchedulerMsg", invFileSchedulerMsg);
            request.setAttribute("SHOW_SCHEDULED_SCAN_CONFIGURE", isAdmin||isDCAdmin);
        }
        catch(DataAccessException ex){
            logger.log(Level.WARNING, "Inventory Management : DataAccessException while setting scheduler info to request : "+ex);
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Inventory Management : Exception while setting scheduler info to request : "+ex);
        }
    }



}
