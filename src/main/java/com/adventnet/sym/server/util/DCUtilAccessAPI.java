/*
 * Declares the contract for a wide set of server utility operations: install and tracking
 * properties, firewall and NAT port settings, home-page messages, mail configuration through
 * Struts form beans, backup-directory checks, patch database settings and agent upgrade counts.
 * Only the signatures are shown here, so what each operation does depends on the implementing
 * class.
 */
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Criteria;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.json.JSONObject;

public interface DCUtilAccessAPI {

    public Properties getTrackingProps();

    public void analyseFSMCorruption();

    public void writeInstallPropsInFile();
    
    /**
     * Returns the port details as an array of Struts DynaActionForm beans, one bean per entry, for
     * direct use by a view.
     */
    public DynaActionForm[] getFirewallPortDetails() throws SyMException;

    public void changeSchedulerStatusForMDM(Boolean status) throws SyMException;
    
    public void updateNATSettingsHttpsPort(Integer port) throws Exception;

    public Properties webServerLocationReachableProps();

    public void setHomePageMsgs();

    public void printMemoryDetails();

    /**
     * Takes a Properties object and returns a Properties object, so callers should use the
     * returned value rather than assume the argument was changed in place.
     */
    public Properties handleHomePageMsgs(Properties properties) throws Exception;

    public Map getSecureSettings(Long customerID) throws Exception;
    
    public Long getCounterInstanceId();

    public String getDCTempDirectory()throws Exception;

    public int getNioWebServerPort();

    public void writeInstallProps(Properties installProps);

    public boolean isRemote(String hostAddress);

    /**
     * Builds a query Criteria from the given JSON object for selecting patch database settings.
     */
    public Criteria getPatchDBSettingsCrit(JSONObject obj);

    public void removePatchDBSettingsNotSuppDomains();
    /**
     * Follows the Struts action style: it receives the form and mapping and returns the form to
     * render.
     */
    public DynaActionForm showMailConfig(DynaActionForm aForm, ActionMapping ae) throws SyMException;
    public void setProductInfo(HttpSession session);

    public boolean isEqualToScheduleBackupDir(String backUpLocation) throws IOException;

    public String getExternalServerHome(String serverName);

    public String getDaysToGoAuthenticated() throws Exception;
    
    public int getNonUpgradedAgentsCount() throws Exception;
    
    public int getNonUpgradedDSCount() throws Exception;
    
    public String getAgentVersionsToDisplay();
    
}
