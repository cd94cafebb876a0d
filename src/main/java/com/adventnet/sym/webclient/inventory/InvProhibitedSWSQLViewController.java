/*
 * Supplies SQL fragments for three prohibited-software table views. getVariableValue starts from
 * the framework's value for the variable. For SCRITERIA it adds filters built from request
 * parameters: software id, resource id, domain, architecture and approval status. For ID_JOIN it
 * returns a join to UserResourceMapping. Users without the All_Managed_Computer role get both that
 * join and a LOGIN_ID filter, so the two variables must be resolved consistently, because the
 * filter names columns of the joined table. Other views and variables keep the value from super.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InvProhibitedSWSQLViewController extends DCSqlViewController
{
	static String className = InvProhibitedSWSQLViewController.class.getName();
	static Logger logger = Logger.getLogger(className);

	// Request values that are placed into SQL criteria as numbers
	private static boolean isNumeric(String value) {
		// Accepts one or more digits with an optional leading minus. "12" and "-7" pass, while "",
		// "1.0" and "1 or 1" fail. The value must not be null, and every caller checks for null
		// first.
		return value.matches("-?\\d+");
	}

	public String getVariableValue(ViewContext viewCtx, String variableName) {
		// Filters are appended with " and " to this base criteria, so it is expected to already
		// hold a condition.
		String scrit = super.getVariableValue(viewCtx, variableName);
		String uniqueID = viewCtx.getUniqueId();
		HttpServletRequest request = viewCtx.getRequest();
		Long loginID = SYMClientUtil.getLoginId(request);
		logger.log(Level.INFO,"Inventory Management : ViewName : " + uniqueID);
		if (("InvCompByProhbSWView").equals(uniqueID)) {
			if (variableName.equals("SCRITERIA")) {
				String swIDStr = viewCtx.getRequest().getParameter("swID");
				// A swID that is not numeric is ignored without any error, which leaves the view
				// without a software filter.
				if (swIDStr != null && isNumeric(swIDStr)) {
					scrit = scrit + " and InvComputerToManagedSWRel.MANAGED_SW_ID = " + swIDStr;
				}
				String domain = viewCtx.getRequest().getParameter("domain");
				if (domain != null && !"all".equals(domain)) {
					// A missing domain or "all" adds no domain filter. Single quotes are doubled
					// to stay inside the SQL literal, so O'Brien becomes 'O''Brien'.
					scrit = scrit + " and Resource.DOMAIN_NETBIOS_NAME = '" + domain.replace("'", "''") + "'";
				}
				// Users who manage all computers see every row. Other users are limited to their
				// own mapped resources. When the criteria is null or blank, the user filter
				// becomes the whole criteria, so the result never starts with " and ".
				if (!DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer")) {
					String userCrit = "UserResourceMapping.LOGIN_ID = " + loginID;
					if (scrit != null && !scrit.trim().trim().equalsIgnoreCase(""))
						scrit = scrit + " and " + userCrit;
					else {
						scrit = userCrit;
					}
				}
			}
			if (variableName.equals("ID_JOIN")) {
				String userJoin = "";
				boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
				if (!isAdmin) {
					// Supplies the UserResourceMapping table that the LOGIN_ID criteria refers to.
					// This branch returns early, skipping the log at the end.
					userJoin = "inner join UserResourceMapping on ManagedComputer.RESOURCE_ID = UserResourceMapping.RESOURCE_ID";
				}
				return userJoin;
			}
		} else if (("InvCompByProhbSWDetailView").equals(uniqueID)) {
			if (variableName.equals("SCRITERIA")) {
				String swIDStr = viewCtx.getRequest().getParameter("swID");
				if (swIDStr != null && isNumeric(swIDStr)) {
					// Same steps as the view above, except the software filter is on InvManagedSW
					// and there is an extra architecture filter.
					scrit = scrit + " and InvManagedSW.MANAGED_SW_ID = " + swIDStr;
				}
				String architecture = viewCtx.getRequest().getParameter("architecture");
				if (architecture != null && !"all".equals(architecture)) {
					scrit = scrit + " and InvSWExtn.ARCHITECTURE = '" + architecture.replace("'", "''") + "'";
				}
				String domain = viewCtx.getRequest().getParameter("domain");
				if (domain != null && !"all".equals(domain)) {
					scrit = scrit + " and Resource.DOMAIN_NETBIOS_NAME = '" + domain.replace("'", "''") + "'";
				}
				if (!DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer")) {
					String userCrit = "UserResourceMapping.LOGIN_ID = " + loginID;
					if (scrit != null && !scrit.trim().trim().equalsIgnoreCase(""))
						scrit = scrit + " and " + userCrit;
					else {
						scrit = userCrit;
					}
				}
			}
			if (variableName.equals("ID_JOIN")) {
				String userJoin = "";
				boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
				if (!isAdmin)
					userJoin = "inner join UserResourceMapping on ManagedComputer.RESOURCE_ID = UserResourceMapping.RESOURCE_ID";
				return userJoin;
			}
		}
		else if (("InvProhSWForCompDetail").equals(uniqueID)) {
			if (variableName.equals("SCRITERIA")) {
				String resIDStr = viewCtx.getRequest().getParameter("resID");
				String approvalCondition = viewCtx.getRequest().getParameter("approvalStatus");
				if (resIDStr != null && isNumeric(resIDStr)) {
					// The resource filter and the IS_USAGE_PROHIBITED condition are added
					// together, and only when resID is numeric.
					scrit = scrit + " and ManagedComputer.RESOURCE_ID "+" = " + resIDStr;
					scrit = scrit + " and InvSW.IS_USAGE_PROHIBITED  = 2"; 
				}
				String architecture = viewCtx.getRequest().getParameter("architecture");
				if (architecture != null && !"all".equals(architecture)) {
					scrit = scrit + " and InvSWExtn.ARCHITECTURE = '" + architecture.replace("'", "''") + "'";
				}
				if (approvalCondition != null) {
					try {
					// The order matters because "Not Requested" contains "Requested", so it has to
					// be tested first. "Not Requested" or "null" gives "is null", "Requested" or
					// "notnull" gives "is not null", "3" gives "= 3", and any other value adds
					// nothing.
					if(approvalCondition.contains("Not Requested") || approvalCondition.equalsIgnoreCase("null"))
							scrit = scrit + " and InvSWProhibitedExcReq.PSW_APPROVAL_STATUS is null ";
					else if (approvalCondition.contains("Requested") || approvalCondition.equalsIgnoreCase("notnull"))
						scrit = scrit + " and InvSWProhibitedExcReq.PSW_APPROVAL_STATUS is not null ";
					else if (isNumeric(approvalCondition))
					scrit = scrit + " and InvSWProhibitedExcReq.PSW_APPROVAL_STATUS  = " + approvalCondition;
					}
					catch(Exception e) {
						// Any exception while building the approval filter is logged, and the
						// criteria built so far is kept.
						logger.log(Level.WARNING,"Inventory Management : Exception in Prohibited SW View Controller: ", e);
					}
				}
				if (!DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer")) {
					String userCrit = "UserResourceMapping.LOGIN_ID = " + loginID;
					if (scrit != null && !scrit.trim().trim().equalsIgnoreCase(""))
						scrit = scrit + " and " + userCrit;
					else {
						scrit = userCrit;
					}
				}
			}
			if (variableName.equals("ID_JOIN")) {
				String userJoin = "";
				boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
				if (!isAdmin)
					userJoin = "inner join UserResourceMapping on ManagedComputer.RESOURCE_ID = UserResourceMapping.RESOURCE_ID";
				return userJoin;
			}
		} 
		// Every path that reaches this point is logged, including SCRITERIA for any of the three
		// views and unmatched views, even though the message names one view.
		logger.log(Level.INFO,"Inventory Management : Criteria for InvProhSWForCompDetail view is: "+scrit);
		return scrit;
	}
}
