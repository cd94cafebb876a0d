/*
 * Implements the DCUtilAccessAPI contract for the on-premise server by forwarding most calls to
 * existing helpers such as SyMUtil, SYMClientUtil, DCHomePageUtil, DomainValidatorUtil and
 * AgentMstAccessUtil. Only a few methods compute anything themselves. The counter instance id is
 * fixed and the external server home is passed through. The remaining days of an authentication
 * window are derived from a stored installation time, and the versions of each present agent
 * platform are joined into one string.
 */
package com.me.dconpremise.server.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.sym.server.util.DCUtilAccessAPI;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dconpremise.server.admin.DMApplnHandlerForProductChange;
import com.me.dconpremise.server.authentication.util.AgentMstAccessUtil;
import com.me.dconpremise.server.home.DCHomePageUtil;
import com.me.dconpremise.webclient.admin.DCOnPremiseSecuritySettingsAction;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.onpremise.server.settings.nat.NATHandler;
import com.me.devicemanagement.onpremise.server.util.DomainValidatorUtil;
import com.me.devicemanagement.onpremise.server.util.ScheduleDBBackupUtil;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.webclient.settings.SettingsUtil;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.json.JSONObject;

public class DCUtilAccessImpl implements DCUtilAccessAPI {

    private static int httpPort = -1;
    private static Logger logger = Logger.getLogger(DCUtilAccessImpl.class.getName());

    public DCUtilAccessImpl() {
    }

    @Override
    public Properties getTrackingProps() {
        return SyMUtil.getTrackingProps();
    }

    @Override
    public void analyseFSMCorruption() {
        SyMUtil.analyseFSMCorruption();
    }

    @Override
    public void writeInstallPropsInFile() {
        SyMUtil.writeInstallPropsInFile();
    }

    @Override
    public DynaActionForm[] getFirewallPortDetails() throws SyMException {
        // Uses the com.adventnet.sym.webclient.common SYMClientUtil imported above; the other
        // SYMClientUtil calls in this class go to the onpremise webclient class, named in full.
        return SYMClientUtil.getFirewallPortDetails();
    }

    @Override
    public void changeSchedulerStatusForMDM(Boolean dcStatus) throws SyMException {
        DMApplnHandlerForProductChange.changeSchedulerStatusForMDM(dcStatus);
    }

    @Override
    public void updateNATSettingsHttpsPort(Integer https_port) throws Exception {
        NATHandler.updateNATSettingsHttpsPort(https_port);
    }

    @Override
    public Properties webServerLocationReachableProps() {
        return com.me.devicemanagement.onpremise.webclient.common.SYMClientUtil.webServerLocationReachableProps();
    }

    @Override
    public void setHomePageMsgs() {
        DCHomePageUtil.getInstance().setHomePageMsgs();
    }

    @Override
    public void printMemoryDetails() {
        SyMUtil.printCacheMemoryDetails();
        SyMUtil.printHashMemoryDetails();
    }

    @Override
    public Properties handleHomePageMsgs(Properties requestProperties) throws Exception {
        // The request properties are handed to the DCHomePageUtil singleton, and its result is
        // returned as is.
        return DCHomePageUtil.getInstance().handleHomePageMsgs(requestProperties);
    }

    @Override
    public Map getSecureSettings(Long customerId) throws Exception {
        // A new DCOnPremiseSecuritySettingsAction is created on each call only to read the given
        // customer's secure settings.
        return new DCOnPremiseSecuritySettingsAction().getSecureSettings(customerId);
    }

    @Override
    public Long getCounterInstanceId() {
        // A fixed id; nothing in this class varies it.
        return 1L;
    }

    @Override
    public String getDCTempDirectory() throws Exception {
        return SyMUtil.getDCTempDirectory();
    }

    @Override
    public int getNioWebServerPort() {
        return SyMUtil.getNioWebServerPort();
    }

    @Override
    public void writeInstallProps(Properties props) {
        SyMUtil.writeInstallProps(props);
    }

    @Override
    public boolean isRemote(String serverURL) {
        return com.me.devicemanagement.onpremise.webclient.common.SYMClientUtil.isRemote(serverURL);
    }

    @Override
    public Criteria getPatchDBSettingsCrit(JSONObject json) {
        return DomainValidatorUtil.getInstance().getPatchDBSettingsCrit(json);
    }

    @Override
    public void removePatchDBSettingsNotSuppDomains() {
        DomainValidatorUtil.getInstance().removePatchDBSettingsNotSuppDomains();
    }

    @Override
    public DynaActionForm showMailConfig(DynaActionForm actionForm, ActionMapping actionMapping) throws SyMException {
        // After SettingsUtil.showSmtpConfig has received the form and mapping, the same form
        // object passed in is returned.
        SettingsUtil.showSmtpConfig(actionForm, actionMapping);
        return actionForm;
    }

    @Override
    public void setProductInfo(HttpSession session) {
        com.me.devicemanagement.onpremise.webclient.common.SYMClientUtil.setProductInfo(session);

    }

    @Override
    public boolean isEqualToScheduleBackupDir(String backupDirLoc) throws IOException {
        return ScheduleDBBackupUtil.isEqualToScheduleBackupDir(backupDirLoc);
    }

    @Override
    public String getExternalServerHome(String externalServerHome) {
        // Returns its argument unchanged.
        return externalServerHome;
    }

    @Override
    public String getDaysToGoAuthenticated() throws Exception {
        // The stored time is treated as epoch milliseconds, since it is subtracted from
        // System.currentTimeMillis().
        Long lastPPMInstallationTime = AgentMstAccessUtil.getAuthPPMInstallationTime();
        Long currentTime = System.currentTimeMillis();
        if (lastPPMInstallationTime != null) {
            // Elapsed days are truncated to whole days, so an install 30 days and 5 hours ago
            // gives 90 - 30 = "60". Past 90 days the result turns negative; for example, 100 days
            // gives "-10".
            return String.valueOf(90 - TimeUnit.MILLISECONDS.toDays(currentTime - lastPPMInstallationTime));
        } else {
            // With no recorded installation time, the result is "0" days.
            return "0";
        }
    }

    @Override
    public int getNonUpgradedAgentsCount() throws Exception {
        return AgentMstAccessUtil.getNonUpgradedAgentsCount();
    }

    @Override
    public int getNonUpgradedDSCount() throws Exception {
        return AgentMstAccessUtil.getNonUpgradedDistributionServersCount();
    }

    @Override
    public String getAgentVersionsToDisplay() {
        // Versions are appended in Windows, Linux, Mac order, with a comma before each one except
        // the first. For example, Windows and Mac present gives w_agent_version + "," +
        // m_agent_version, and no platform present gives an empty string.
        String agentVersionsToDisplay = "";

        // These flags come from the com.adventnet.sym.server.util SyMUtil, named in full because
        // the imported SyMUtil is the onpremise one. A flag counts only when it equals true,
        // ignoring case.
        String isWindowsAgentPresent = com.adventnet.sym.server.util.SyMUtil.getServerParameter("isWindowsAgentPresent");
        String isLinuxAgentPresent = com.adventnet.sym.server.util.SyMUtil.getServerParameter("isLinuxAgentPresent");
        String isMacAgentPresent = com.adventnet.sym.server.util.SyMUtil.getServerParameter("isMacAgentPresent");

        if (isWindowsAgentPresent != null && isWindowsAgentPresent.equalsIgnoreCase("true")) {
            agentVersionsToDisplay += (agentVersionsToDisplay.equals("") ? com.adventnet.sym.server.util.SyMUtil.getServerParameter("w_agent_version") : "," + com.adventnet.sym.server.util.SyMUtil.getServerParameter("w_agent_version"));
        }
        if (isLinuxAgentPresent != null && isLinuxAgentPresent.equalsIgnoreCase("true")) {
            agentVersionsToDisplay += (agentVersionsToDisplay.equals("") ? com.adventnet.sym.server.util.SyMUtil.getServerParameter("l_agent_version") : "," + com.adventnet.sym.server.util.SyMUtil.getServerParameter("l_agent_version"));
        }

        if (isMacAgentPresent != null && isMacAgentPresent.equalsIgnoreCase("true")) {
            agentVersionsToDisplay += (agentVersionsToDisplay.equals("") ? com.adventnet.sym.server.util.SyMUtil.getServerParameter("m_agent_version") : "," + com.adventnet.sym.server.util.SyMUtil.getServerParameter("m_agent_version"));
        }

        return agentVersionsToDisplay;
    }
}
