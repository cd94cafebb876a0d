/*
 * Struts dispatch actions that suspend, deploy or resume one configuration collection, plus a
 * lightweight expiry check, all keyed by the collectionID request parameter. Each state-changing
 * method first loads the collection and sends the user to an empty page if it has no rows.
 * Otherwise it hands a Properties bag to ConfigRequestHandler.handleRequest with a fixed request
 * code per method and uses the returned collectionName for the on-screen info message. It then
 * redirects through getForwardURL and returns null, because the response has already been written.
 * Errors go to the "configFailure" forward, with any non-SyMException wrapped as code 1002.
 */
package com.adventnet.sym.webclient.configurations;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class StatusConfigAction extends DispatchAction {

	String className = StatusConfigAction.class.getName();
	Logger out = Logger.getLogger(className);
	private Logger agentReqLogger = Logger.getLogger("AgentReqProcessor");
	/**
	 * Used only by deployConfig, to record that an alert scheduler was created.
	 */
	private static Logger configLogger = Logger.getLogger("ConfigLogger");

	/**
	 * Audit log of who asked to suspend or resume which collection; the login name is read from
	 * the auth API at call time.
	 */
	private static Logger configActionLog = Logger.getLogger("ConfigActionLogger");

	/**
	 * Suspends the collection without checking its current status, logs a success event and
	 * suspends its Wake-on-LAN tasks. It also drops any pending agent request for the collection,
	 * so a queued request does not go out for a suspended configuration.
	 */
	public ActionForward suspendConfig(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
		try {
			// A missing or non-numeric parameter makes Long.valueOf throw, which the generic catch
			// turns into a code 1002 failure page.
			final Long collectionID = Long.valueOf(request.getParameter("collectionID"));
			configActionLog.log(Level.INFO, "Configuration Details :: Going to suspend below collection id :: " + collectionID + ", username :: "
			        + ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
			DataObject dataObject = CollectionUtil.getCollection(collectionID);
			// An empty DataObject means no collection row exists for this ID; PMP builds get their
			// own empty-page forward.
			if (dataObject.isEmpty()) {
				this.out.log(Level.WARNING, "No Such Collection / Configuration data in DB...");
				if (CustomerInfoUtil.isPMP()) {
					return mapping.findForward("emptyPage_PMP");
				}
				return mapping.findForward("emptyPage");
			}

			final Properties props = new Properties();
			props.put("collectionId", collectionID);
			final Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
			props.put("userID", userId);

			final ConfigRequestHandler crh = new ConfigRequestHandler();
			// Request code 7 goes to the handler; the returned Properties are expected to carry
			// collectionName for the event log and the message.
			final Properties returnedProp = crh.handleRequest(7, props);
			final String collectionName = returnedProp.getProperty("collectionName");
			final Long customerId = MSPWebClientUtil.getCustomerID(request);
			final String userName = SYMClientUtil.getUserNameforUserID(userId);
			DCEventLogUtil.getInstance().addEvent(EventConstant.CONFIG_SUSPEND_SUCCESS, userName, null, "dc.conf.confutil.suspend", collectionName, false, customerId);
			SYMConfigUtil.setInfoMessage(collectionName, "dc.db.config.status.suspended", -1, request);

			WakeOnLanDataUpdator.getInstance().suspendWOLTasks(collectionID);

			// The key must match the form the agent request store uses, e.g. collection 42 gives
			// "Collection:42".
			final String reqKey = "Collection:" + collectionID;
			AgentRequestHandler.getInstance().removeRequest(reqKey);

			final String forwardToURL = this.getForwardURL(request, collectionID);
			// The redirect is issued directly, so returning null stops Struts from forwarding a
			// second time.
			QuickLoadUtil.redirectURL(forwardToURL, request, response);
			return null;

		}
		catch (final SyMException exp) {
			this.out.log(Level.WARNING, "SyMException while suspending a configuration...", exp);
			return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
		} catch (final Exception exp) {
			this.out.log(Level.WARNING, "Exception while suspending a configuration...", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
		}
	}

	/**
	 * Deploys only when the collection status is 1 or 15; any other status skips straight to the
	 * redirect with no message and no state change.
	 */
	public ActionForward deployConfig(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
		Long collectionID = null;
		try {
			collectionID = Long.valueOf(request.getParameter("collectionID"));
			DataObject dataObject = CollectionUtil.getCollection(collectionID);

			if (dataObject.isEmpty()) {
				this.out.log(Level.WARNING, "No Such Collection / Configuration data in DB...");
				if (CustomerInfoUtil.isPMP()) {
					return mapping.findForward("emptyPage_PMP");
				}
				return mapping.findForward("emptyPage");
			}

			int status = CollectionUtil.getCollectionStatus(collectionID);
			if ((status == 1) || (status == 15)) {
				final Properties props = new Properties();
				props.put("collectionId", collectionID);
				int configurationId = -1;
				
				final String configID = request.getParameter("configID");
				// A missing or empty configID leaves -1, so no type flag is set; a non-numeric
				// value throws and ends in the 1002 failure page.
				if (configID != null && !configID.equals("")) {
					configurationId = Integer.parseInt(configID);
				}
				if (configurationId != -1) {
					// Marks the request with its configuration type so the handler can treat
					// software, patch and SP deployments differently; an ID outside these values
					// adds no flag.
					if (configurationId == 124) {
						props.put("isSWConfig", Boolean.TRUE);
					}
					if ((configurationId == 151) || (configurationId == 401) || (configurationId == 153) || (configurationId == 800)) {
						props.put("isPatchConfig", Boolean.TRUE);
					}
					if (configurationId == 152) {
						props.put("isSPConfig", Boolean.TRUE);
					}
				}
				props.put("userName", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
				// Collection and target versions are updated before the deploy request is handed
				// over, so the handler works with the refreshed version values.
				ConfigHandler.getInstance().updateCollectionVersion(collectionID, Boolean.FALSE);
				ConfigHandler.getInstance().updateTargetVersion(collectionID, Boolean.FALSE, Boolean.FALSE);
				final ConfigRequestHandler crh = new ConfigRequestHandler();
				final Properties returnedProp = crh.handleRequest(5, props);
				final String collectionName = returnedProp.getProperty("collectionName");
				SYMConfigUtil.setInfoMessage(collectionName, "dc.common.DEPLOYED", -1, request);
				// Adding Alert Scheduler Details
				final AlertsUtil alertUtil = new AlertsUtil();
				final String emailAddr = alertUtil.getAlertEmailAddress("config-alert", collectionID);
				// An alert schedule is considered only when an alert email address is configured
				// for this collection.
				if ((emailAddr != null) && !emailAddr.isEmpty()) {
					final int periodicTime = alertUtil.getAlertDurTime(collectionID, "config-alert");
					final int emailDays = alertUtil.getAlertEmailEnabledDays("config-alert", collectionID);

					Long userId = SYMClientUtil.getCurrentlyLoggedInUserID(request);
					final String userName = DCCoreUserHandler.getDCUser(userId);
					Long customerID = null;
					// A customer ID returned by the handler takes precedence; the request's
					// customer ID is the fallback.
					if (returnedProp.get("CUSTOMER_ID") == null) {
						customerID = MSPWebClientUtil.getCustomerID(request);
					} else {
						customerID = (Long) returnedProp.get("CUSTOMER_ID");
					}
					// Both values must be positive, e.g. periodicTime 24 and emailDays 3 create a
					// schedule logged as running every 24 hrs for 3 days; zero in either skips it.
					if ((periodicTime > 0) && (emailDays > 0)) {
						final SchedulerUtil schUtil = new SchedulerUtil();
						schUtil.addNotificationScheduler("config-alert", collectionID, periodicTime, emailDays, emailAddr, customerID, userId, userName);
						configLogger.log(Level.INFO, "Alert scheduler has been created for collection id " + collectionID + " to execute every " + periodicTime
						        + " hrs for " + emailDays + " days.");
					}
				}
			}
			final String forwardToURL = this.getForwardURL(request, collectionID);
			QuickLoadUtil.redirectURL(forwardToURL, request, response);
			return null;

		}
		catch (final SyMException exp) {
			return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
		} catch (final Exception exp) {
			this.out.log(Level.WARNING, "Exception while deploying a configuration...", exp);

			return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
		}
	}

	/**
	 * Resumes only a collection whose status is 5, yet always resumes its Wake-on-LAN tasks and
	 * re-runs expiry processing. If the collection has already expired, the user therefore gets an
	 * expired message instead.
	 */
	public ActionForward resumeConfig(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
		// Initialised to empty so the expiry message below still has a value when the resume
		// branch did not run.
		String collectionName = "";
		try {
			final Long collectionID = Long.valueOf(request.getParameter("collectionID"));
			configActionLog.log(Level.INFO, "Configuration Details :: Going to Resume below collection id :: " + collectionID + ", username :: "
			        + ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
			DataObject dataObject = CollectionUtil.getCollection(collectionID);
			if (dataObject.isEmpty()) {
				this.out.log(Level.WARNING, "No Such Collection / Configuration data in DB...");
				return mapping.findForward("emptyPage");
			}
			int status = CollectionUtil.getCollectionStatus(collectionID);
			if (status == 5) {
				final Properties props = new Properties();
				props.put("collectionId", collectionID);
				final Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
				props.put("userID", userId);
				final ConfigRequestHandler crh = new ConfigRequestHandler();
				final Properties returnedProp = crh.handleRequest(8, props);
				final Long customerId = MSPWebClientUtil.getCustomerID(request);
				collectionName = returnedProp.getProperty("collectionName");
				final String userName = SYMClientUtil.getUserNameforUserID(userId);
				DCEventLogUtil.getInstance().addEvent(EventConstant.CONFIG_RESUME_SUCCESS, userName, null, "dc.conf.confutil.resumed_msg", collectionName, false,
				        customerId);
				SYMConfigUtil.setInfoMessage(collectionName, "dc.conf.conf_util.resumed", -1, request);
			}

			WakeOnLanDataUpdator.getInstance().resumeWOLTasks(collectionID);

			// Expiry processing runs before status is read again, so a resumed collection whose
			// active period has ended is caught in this same request.
			ConfigHandler.getInstance().processForExpiredCollections();

			status = CollectionUtil.getCollectionStatus(collectionID);
			// Status 75 after expiry processing replaces the message with the expired one.
			if (status == 75) {
				SYMConfigUtil.setInfoMessage(collectionName, "dc.common.EXPIRED", -1, request);
			}
			final String forwardToURL = this.getForwardURL(request, collectionID);
			QuickLoadUtil.redirectURL(forwardToURL, request, response);
			return null;

		}
		catch (final SyMException exp) {
			this.out.log(Level.WARNING, "SyMException while resuming a configuration...", exp);
			return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
		} catch (final Exception exp) {
			this.out.log(Level.WARNING, "Exception while resuming a configuration...", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
		}
	}

	// Get the forward url based on the tab,module from the parameter value.

	private String getForwardURL(final HttpServletRequest request, final Long collectionID) {

		// Builds the redirect target from request parameters and copies paging, sorting and tab
		// state into request and session attributes so the next page keeps them.
		String forwardToURL = "";
		final String returnToDetail = request.getParameter("returnToDetail");
		final String swDepTab = request.getParameter("SW_TAB");
		final String patchTab = request.getParameter("PATCH_TAB");
		String rowID = request.getParameter("rowID");

		if (rowID != null && !rowID.equals("")) {
			request.setAttribute("rowID", rowID);
		}

		final String showTabView = request.getParameter("showTabView");
		// With no showTabView parameter the summary tab is chosen by default.
		if (showTabView == null || showTabView.equals("")) {
			request.setAttribute("showTabView", "summaryTab");
		}
		
		
		// With returnToDetail "true", the user goes back to the collection's status detail page.
		// dc_user_id must then be numeric, or the exception reaches the calling action's catch. A
		// missing rowID is appended as the text null.
		if (returnToDetail != null && returnToDetail.equals("true")) {
			final Long dc_user_id = Long.valueOf(request.getParameter("dc_user_id"));
			forwardToURL = "/configUtilAction.do?actionToCall=showStatusDetails&showTabView=summaryTab&collectionID=" + collectionID + "&selectedTreeElem=" + "All" + "&dc_user_id=" + dc_user_id
			        + "&rowID=" + rowID;

		} else {
			// The list URL already has a query string, so the tab suffixes below can be appended
			// with "&", e.g. "/configList.do?ascending=false&SW_TAB=true".
			forwardToURL = "/configList.do?ascending=false";
		}

		// SW_TAB is checked first, so when both tab parameters are present only the
		// software-deployment tab is kept.
		if (swDepTab != null && !swDepTab.equals("")) {

			forwardToURL += "&SW_TAB=true";
			request.setAttribute("SW_TAB", "true");
			request.getSession().setAttribute("selectedTab", "SWDeploy");

		} else if (patchTab != null && !patchTab.equals("")) {

			forwardToURL += "&PATCH_TAB=true";
			request.setAttribute("PATCH_TAB", "true");
			request.getSession().setAttribute("selectedTab", "PatchMgmt");

		}


		// The next sort column and direction are passed on as attributes only when non-empty.
		final String columnNameNext = request.getParameter("columnNameNext");
		if (columnNameNext != null && !columnNameNext.equals("")) {
			request.setAttribute("columnNameNext", columnNameNext);
		}
		final String ascendingNext = request.getParameter("ascendingNext");
		if (ascendingNext != null && !ascendingNext.equals("")) {
			request.setAttribute("ascendingNext", ascendingNext);
		}
		return forwardToURL;

	}

	/**
	 * Writes "valid", "expired" or "error" as the whole response body and returns null, so no
	 * Struts forward follows.
	 */
	public ActionForward checkForExpiry(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
		String action = "valid";
		try {
			final Long collectionID = Long.valueOf(request.getParameter("collectionID"));
			final DataObject collnActivePeriod = CollectionUtil.getCollnActivePeriod(collectionID);
			if (!collnActivePeriod.isEmpty()) {
				final Long endTime = (Long) collnActivePeriod.getFirstValue("CollnActivePeriod", "END_TIME");
				// An END_TIME of -1 means no end, so the collection stays valid.
				if ((endTime.longValue() != -1)) {
					// Current time plus 10800000 ms (three hours), divided into seconds. For
					// example, now = 1,000,000,000 ms gives 1,010,800; an END_TIME of 1,010,000 is
					// smaller and reports "expired". A collection ending within the next three
					// hours therefore already counts as expired.
					long systemTime = (System.currentTimeMillis() + 10800000L) / 1000;
					if (endTime < systemTime) {
						action = "expired";
					}
				}
			}
			response.getWriter().write(action);
		} catch (final Exception exp) {
			this.out.log(Level.WARNING, "Exception while check for expiry...", exp);
			try {
				response.getWriter().write("error");
			} catch (final Exception ex) {
				this.out.log(Level.WARNING, "Exception while write on response...", exp);
			}
		}
		return null;
	}
}
