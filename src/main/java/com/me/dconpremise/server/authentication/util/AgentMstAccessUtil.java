/*
 * Turns the DAO results into counts and into show or hide decisions for four home-page messages.
 * Each message is shown only when the global auth_msg_display security parameter is "true",
 * out-of-date agents or distribution servers exist, its warning or block flag is "true", and the
 * user has not closed it; otherwise it is hidden.
 */
package com.me.dconpremise.server.authentication.util;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.util.SecurityUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dconpremise.server.authentication.dao.AgentMstAccessDao;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.logging.Logger;

public class AgentMstAccessUtil {

	private static Logger logger = Logger.getLogger(AgentMstAccessUtil.class.getName());

	/**
	 * Reads BUILD_DETECTED_AT from the DCServerBuildHistory row whose BUILD_NUMBER equals the
	 * agent_communication_upgrade server parameter.
	 */
	public static Long getAuthPPMInstallationTime() throws Exception {
		Long installedDate = (Long) DBUtil.getValueFromDB("DCServerBuildHistory", "BUILD_NUMBER",
				SyMUtil.getServerParameter("agent_communication_upgrade"), "BUILD_DETECTED_AT");
		return installedDate;
	}

	/**
	 * Returns the number of DisServerDetails rows from the DAO, or 0 when the result is null or
	 * empty.
	 */
	public static int getNonUpgradedDistributionServersCount() throws Exception {
		DataObject nonUpgradedDistributionServersDO = AgentMstAccessDao.getInstance()
				.getNonUpgradedDistributionServersDO();
		if (nonUpgradedDistributionServersDO != null && !nonUpgradedDistributionServersDO.isEmpty()
				&& nonUpgradedDistributionServersDO.size("DisServerDetails") > 0) {
			return nonUpgradedDistributionServersDO.size("DisServerDetails");
		}
		return 0;
	}

	/**
	 * Returns the number of ManagedComputer rows from the DAO, or 0 when it is null or empty; the
	 * call also refreshes the per-platform agent flags.
	 */
	public static int getNonUpgradedAgentsCount() throws Exception {

		DataObject nonUpgradedAgentsDO = AgentMstAccessDao.getInstance().getNonUpgradedAgentsDO();
		if (nonUpgradedAgentsDO != null && !nonUpgradedAgentsDO.isEmpty()
				&& nonUpgradedAgentsDO.size("ManagedComputer") > 0) {
			return nonUpgradedAgentsDO.size("ManagedComputer");
		}
		return 0;
	}

	public static void handleAgentServerAuthenticationMessage() throws Exception {
		String isAgentWarningMessageTaskExecuted = SyMUtil
				.getServerParameter("agent_mst_access_warning");
		String isDSWarningMessageTaskExecuted = SyMUtil
				.getServerParameter("ds_mst_access_warning");
		String isAgentBlockMessageTaskExecuted = SyMUtil.getServerParameter("agent_comm_access_block");
		String isDSBlockMessageTaskExecuted = SyMUtil.getServerParameter("ds_comm_access_block");
		String isMsgHandlingRequired = SecurityUtil.getSecurityParameter("auth_msg_display");

		// Both lookups run before any check, so they run even when message display is switched
		// off. Each result is shared by the warning and the block message of its kind.
		DataObject nonUpgradedAgentDO = AgentMstAccessDao.getInstance().getNonUpgradedAgentsDO();
		DataObject nonUpgradedDsDO = AgentMstAccessDao.getInstance().getNonUpgradedDistributionServersDO();
		// The condition is evaluated again on every call, so a message is hidden again as soon as
		// any condition stops holding, for example when all agents are upgraded.
		if (isNotNullTrueCheck(isMsgHandlingRequired) && isNonUpgradedAgentPresent(nonUpgradedAgentDO)
				&& isNotNullTrueCheck(isAgentWarningMessageTaskExecuted)
				&& isUserClosedMessage("AGENT_AUTH_NOT_UPGRADED") != true) {
			MessageProvider.getInstance().unhideMessage("AGENT_AUTH_NOT_UPGRADED");
		} else {
			MessageProvider.getInstance().hideMessage("AGENT_AUTH_NOT_UPGRADED");
		}
		if (isNotNullTrueCheck(isMsgHandlingRequired) && isNonUpgradedDsPresent(nonUpgradedDsDO)
				&& isNotNullTrueCheck(isDSWarningMessageTaskExecuted)
				&& isUserClosedMessage("DS_AUTH_NOT_UPGRADED") != true) {
			MessageProvider.getInstance().unhideMessage("DS_AUTH_NOT_UPGRADED");
		} else {
			MessageProvider.getInstance().hideMessage("DS_AUTH_NOT_UPGRADED");
		}
		if (isNotNullTrueCheck(isMsgHandlingRequired) && isNonUpgradedAgentPresent(nonUpgradedAgentDO)
				&& isNotNullTrueCheck(isAgentBlockMessageTaskExecuted)
				&& isUserClosedMessage("AGENT_UPGRADE_BELOW_VERSION") != true) {
			MessageProvider.getInstance().unhideMessage("AGENT_UPGRADE_BELOW_VERSION");
		} else {
			MessageProvider.getInstance().hideMessage("AGENT_UPGRADE_BELOW_VERSION");
		}
		if (isNotNullTrueCheck(isMsgHandlingRequired) && isNonUpgradedDsPresent(nonUpgradedDsDO)
				&& isNotNullTrueCheck(isDSBlockMessageTaskExecuted)
				&& isUserClosedMessage("DS_UPGRADE_BELOW_VERSION") != true) {
			MessageProvider.getInstance().unhideMessage("DS_UPGRADE_BELOW_VERSION");
		} else {
			MessageProvider.getInstance().hideMessage("DS_UPGRADE_BELOW_VERSION");
		}
	}

	private static boolean isNonUpgradedAgentPresent(DataObject nonUpgradedAgentDO) {
		return (nonUpgradedAgentDO != null && !nonUpgradedAgentDO.isEmpty()
				&& nonUpgradedAgentDO.size("ManagedComputer") > 0);
	}

	private static boolean isNonUpgradedDsPresent(DataObject nonUpgradedDsDO) {
		return (nonUpgradedDsDO != null && !nonUpgradedDsDO.isEmpty()
				&& nonUpgradedDsDO.size("DisServerDetails") > 0);
	}

	/**
	 * Looks up the closed state of the message within the DC_HOMEPAGE_MSG group.
	 */
	private static boolean isUserClosedMessage(String messageName) throws Exception {
		return MessageProvider.getInstance().isUserClosedMessage(messageName,
				"DC_HOMEPAGE_MSG");
	}

	/**
	 * Matches "true" in any case; null and any other value give false.
	 */
	private static boolean isNotNullTrueCheck(String parameter) {
		return (parameter != null && parameter.equalsIgnoreCase("true"));
	}

}
