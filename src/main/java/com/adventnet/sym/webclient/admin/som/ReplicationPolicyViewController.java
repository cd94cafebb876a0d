/*
 * Supplies the values that the replication policy SQL view substitutes for its template variables.
 * REPPOLICYSCOPEJOIN and SCRITERIA are adjusted to the user's Common_Write role and MSP mode,
 * while every other variable keeps the superclass value. The login id and role check run on each
 * call, before the variable name is tested.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReplicationPolicyViewController extends DCSqlViewController {

	private Logger logger = Logger.getLogger("ReplicationPolicyViewController");

	@Override
	public String getVariableValue(ViewContext viewCtx, String variableName) {
		String criteriaValue = super.getVariableValue(viewCtx, variableName);
		Long loginID = null;
		try {
			// If the lookup fails, loginID stays null and is still passed to the role check and
			// the join text below.
			loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
		} catch (Exception e) {
			Logger.getLogger(ReplicationPolicyViewController.class.getName()).log(Level.SEVERE, "Exception occured in getting AuthUtilAPI", e);
		}
		boolean isAdmin = DMUserHandler.isUserInRole(loginID, "Common_Write");
		if (variableName.equalsIgnoreCase("REPPOLICYSCOPEJOIN")) {
			// Non-MSP users without Common_Write see only policies of remote offices mapped to
			// them; login 42 gives "... where USERREMOTEOFFICEMAPPING.LOGIN_ID=42". All other
			// users get an empty string, so no join or filter is added.
			if (!isAdmin && !CustomerInfoUtil.getInstance().isMSP()) {
				criteriaValue = " LEFT JOIN USERREMOTEOFFICEMAPPING ON USERREMOTEOFFICEMAPPING.BRANCH_OFFICE_ID = POLICYTOBRANCHOFFICEREL.BRANCH_OFFICE_ID where USERREMOTEOFFICEMAPPING.LOGIN_ID=" + loginID + " ";
			} else {
				criteriaValue = "";
			}
		} else if (variableName.equalsIgnoreCase("SCRITERIA")) {
			// SCRITERIA is changed only in MSP mode; otherwise the superclass value is returned.
			if (CustomerInfoUtil.getInstance().isMSP()) {
				Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
				// When a customer is selected, rows are restricted to that one customer whatever
				// the user's role.
				if (customerId != null) {
					criteriaValue = " CustomerInfo.CUSTOMER_ID=" + customerId + " ";
				} else {
					if (!isAdmin) {
						try {
							ArrayList customerIdList = CustomerInfoUtil.getInstance().getCustomerIdList();
							// With no selected customer, users without Common_Write get an IN list
							// of their customers; [3, 7] gives " CustomerInfo.CUSTOMER_ID in
							// (3,7)" and an empty list gives "in (NULL)", which matches no rows.
							// Users with Common_Write keep the superclass value.
							criteriaValue = " CustomerInfo.CUSTOMER_ID in (" + (customerIdList.isEmpty() ? "NULL)" : "");
							Long custId;

							for (int i = 0; i < customerIdList.size(); i++) {
								custId = (Long) customerIdList.get(i);
								criteriaValue += custId;
								// Closes the parenthesis after the last id and adds a comma after
								// each earlier one.
								criteriaValue += (i == customerIdList.size() - 1) ? ")" : ",";
							}
						} catch (Exception e) {
							logger.log(Level.SEVERE, "Exception while setting Customer ID Criteria", e);
						}
					} else if (!isAdmin) {
						try {
							ArrayList CustomerIDList = CustomerInfoUtil.getInstance().getCustomerIdList();
							criteriaValue = " CustomerInfo.CUSTOMER_ID in (";
							Long custId;

							for (int i = 0; i < CustomerIDList.size(); i++) {
								custId = (Long) CustomerIDList.get(i);
								criteriaValue += custId;
								criteriaValue += (i == CustomerIDList.size() - 1) ? ")" : ",";
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
		}
		return criteriaValue;
	}
}
