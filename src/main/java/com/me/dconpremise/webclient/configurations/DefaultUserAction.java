/*
 * Lists, adds and deletes inactive users and sets the inactive-user policy as Struts dispatch
 * methods. showDefaultUser puts the policy settings and per-type counts into request attributes,
 * builds the inactive-user query (optionally filtered by POLICY_TYPE) and hands it to the table
 * navigator for display. The add, delete and policy methods change data through
 * InactiveUserHandler or SyMUtil parameters. They then forward to showDefaultUser, leaving a
 * userTab attribute that selects the tab to show. Failures are wrapped as SyMException 1002 and
 * routed to "configFailure".
 */
package com.me.dconpremise.webclient.configurations;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.dconpremise.server.status.InactiveUserHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class DefaultUserAction extends DispatchAction {

	private static Logger logger = Logger.getLogger(DefaultUserAction.class
			.getName());

	public DefaultUserAction() {

	}

	public ActionForward showDefaultUser(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			String tabSelection = request.getParameter("userTab");

			String noOfDays = SyMUtil.getSyMParameter("noOfDaysToBeInactive");
			request.setAttribute("noOfDaysToBeInactive", noOfDays);

			String enableInactiveUserPolicy = SyMUtil
					.getSyMParameter("ENABLE_INACTIVE_USER_POLICY");
			request.setAttribute("ENABLE_INACTIVE_USER_POLICY",
					enableInactiveUserPolicy);
			request.setAttribute("toolID", "42");
		
			ActionForward actionForward = null;
			SelectQuery query = InactiveUserHandler
					.getInactiveUserDetailsQuery(null);
			String policyType = request.getParameter("POLICY_TYPE");
			request.setAttribute("POLICY_TYPE", policyType);

			// An empty or "Total" policy type shows all inactive users; any other value adds an
			// equality test on ADInactiveUser.POLICY_TYPE, ANDed with any criteria the base query
			// already has.
			if ((policyType != null) && (!policyType.equals(""))
					&& (!policyType.equals("Total"))) {
				Criteria crit = new Criteria(Column.getColumn("ADInactiveUser",
						"POLICY_TYPE"), policyType, QueryConstants.EQUAL);
				if (query.getCriteria() != null) {
					crit = crit.and(query.getCriteria());
				}
				query.setCriteria(crit);
			}

			// Tab precedence: the userTab parameter, then a userTab attribute left by a forwarding
			// action, then "addUser" as the default.
			if ((tabSelection != null) && (!tabSelection.equals(""))) {
				request.setAttribute("userTab", tabSelection);
			} else {
				tabSelection = (String) request.getAttribute("userTab");
				if ((tabSelection != null) && (!tabSelection.equals(""))) {
					request.setAttribute("userTab", tabSelection);
				} else {
					request.setAttribute("userTab", "addUser");
				}
			}

			Hashtable userCount = InactiveUserHandler.getInactiveUserCount();
			request.setAttribute("inactiveUserCount", userCount);

			Properties properties = SYMReportUtil.setADUpdateOperationAndTime();
			SYMClientUtil.convertPropertiesToRequestInfo(properties, request);
			request.setAttribute("toolID", String.valueOf(42));

			String selectedTab = request.getParameter("selectedTab");
			// Only selectedTab "NonAdmin" uses the "defaultUser" view; any other value, including
			// none, uses "inactiveUser". Both paths mark the session tab as "Admin".
			if ((selectedTab == null) || (!selectedTab.equals("NonAdmin"))) {
				actionForward = SYMClientUtil.submitTableNavigatorModel(
						mapping, request, query, "NAME", "inactiveUser",
						"inactiveUser");
				request.getSession().setAttribute("selectedTab", "Admin");
				request.setAttribute("selectedTreeElem", "InactiveUser");
				return actionForward;
			}

			actionForward = SYMClientUtil.submitTableNavigatorModel(mapping,
					request, query, "NAME", "inactiveUser", "defaultUser");
			request.getSession().setAttribute("selectedTab", "Admin");
			request.setAttribute("selectedTreeElem", "InactiveUser");
			return actionForward;
		} catch (SyMException exp) {
			logger.log(Level.WARNING,
					"Exception occurred while getting inactive users...", exp);
			return SYMClientUtil.handleException(exp, request, mapping,
					"configFailure");
		} catch (Exception exp) {
			logger.log(Level.WARNING,
					"Exception occurred while getting inactive users...", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp),
					request, mapping, "configFailure");
		}
	}

	public ActionForward addDefaultUser(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String userName = null;
		try {
			// The inner catch means a SyMException from adding names does not abort the request;
			// its message is kept as addInactiveUserStatus and flow goes on to the forward. Names
			// after the failing one are not added.
			try {
				userName = request.getParameter("userNameText");
				logger.log(Level.FINEST, "UserNames  :", userName);
				// Names are split on comma plus space, so "a, b" adds two users; a missing
				// parameter raises an exception that the outer catch sends to "configFailure".
				String[] userNames = userName.split(", ");
				for (int i = 0; i < userNames.length; i++) {
					String userName1 = userNames[i];
					InactiveUserHandler.addInactiveUser(userName1);
					logger.log(Level.FINEST, "userName " + userName1
							+ " has been added successfully...");
				}
			} catch (SyMException ex) {
				logger.log(Level.WARNING,
						"Exception occurred while adding inactive user :", ex);
				request.setAttribute("addInactiveUserStatus", ex.getMessage());
			}
			String fromExecutionStatus = request
					.getParameter("fromExecutionStatus");
			// When called from the execution status page, control returns there with collectionID,
			// chartPage and executionStatus echoed back from the request.
			if ((fromExecutionStatus != null)
					&& fromExecutionStatus.equals("true"))
				return new ActionForward(
						"/configUtilAction.do?actionToCall=showStatusDetails&collectionID="
								+ request.getParameter("collectionID")
								+ "&chartPage="
								+ request.getParameter("chartPage")
								+ "&executionStatus="
								+ request.getParameter("executionStatus"));
		} catch (Exception exp) {
			logger.log(Level.WARNING,
					"Exception occurred while adding inactive users...", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp),
					request, mapping, "configFailure");
		}

		// The forward keeps this request, so showDefaultUser sees this attribute and reopens the
		// add tab.
		request.setAttribute("userTab", "addUser");
		return new ActionForward("/defaultUser.do?actionToCall=showDefaultUser");
	}

	public ActionForward deleteDefaultUser(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String userName = null;
		try {
			userName = request.getParameter("userName");
			// Any failure, including one on a missing userName, goes to "configFailure" instead of
			// back to the list.
			InactiveUserHandler.deleteInactiveUser(userName);
		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"Exception occurred while deleting inactive user "
							+ userName + " :", ex);
			return SYMClientUtil.handleException(new SyMException(1002, ex),
					request, mapping, "configFailure");
		}
		return new ActionForward("/defaultUser.do?actionToCall=showDefaultUser");
	}

	public ActionForward updateInactiveUserPolicy(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			String policy = request.getParameter("inactivePolicy");
			// No policy value disables the policy; "timeexpired" stores the day count and enables
			// it. Any other value changes nothing but still returns to the policy tab.
			if (policy == null) {
				SyMUtil.updateSyMParameter("ENABLE_INACTIVE_USER_POLICY",
						"false");
			} else if (policy.equals("timeexpired")) {
				String noOfDays = request.getParameter("noOfDaysToBeInactive");
				logger.log(Level.FINEST, "noOfDaysToBeInactive :", noOfDays);
				SyMUtil.updateSyMParameter("noOfDaysToBeInactive", noOfDays);
				SyMUtil.updateSyMParameter("ENABLE_INACTIVE_USER_POLICY",
						"true");
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"Exception occurred while updating inactive users :", ex);
			return SYMClientUtil.handleException(new SyMException(1002, ex),
					request, mapping, "configFailure");
		}

		request.setAttribute("userTab", "setPolicy");
		return new ActionForward("/defaultUser.do?actionToCall=showDefaultUser");
	}
}
