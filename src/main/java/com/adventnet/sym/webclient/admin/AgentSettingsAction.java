/*
 * Serves the agent settings admin screens and saves changes made on them, one public method per
 * action that Struts' DispatchAction picks from a request parameter named in the action mapping.
 * The show methods copy stored settings into request attributes and forward to a named page. The
 * update methods read request parameters, store them through AgentSettingsUtil, ask AgentUtil to
 * regenerate agents for the customer, and write a localized success or failure text straight into
 * the response. They return null, so the caller reads that text instead of getting a forward.
 * regenerateAgent sets the "mst_creation_inprogress" parameter to "true" before it starts
 * regeneration, and getMsiCreationStatus writes that same parameter back, so a page can poll the
 * progress of a run it started.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.msi.MSTLogHandler;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchDBHandler;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Keeps no per-request state; each method works only on its own request and response, plus the
 * shared singletons it calls.
 */
public class AgentSettingsAction extends DispatchAction {

    /**
     * Logger for page loading and the general settings update. The Mac and Linux updates log their
     * failures to mstCreationLogger instead.
     */
    private Logger logger = Logger.getLogger(AgentSettingsAction.class.getName());
    /**
     * Shared named logger that receives every agent-regeneration trigger in this class, so those
     * entries collect under one logger name.
     */
    private static Logger mstCreationLogger = Logger.getLogger("MSTCreationLogger");
    private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
    
    
    /**
     * This method will be used to show the <code>configured agent
     * settings</code> for the selected customer.
     * 
     * @param mapping
     *            ActionMapping object.
     * @param form
     *            ActionForm object.
     * @param request
     *            HttpServletRequest object.
     * @param response
     *            HttpServletResponse object.
     * @return <code>ActionForward</code>
     */
    public ActionForward showSettingsPage(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        // Set before the try, so these attributes are present even when the catch sends the
        // request to the failure forward.
        request.setAttribute("selectedTreeElem", "agentSettings");
        request.setAttribute("selectedTab", "Admin");
        String setTab = request.getParameter("setTab");
        // Copied only when the parameter is sent, so the page sees no "setTab" attribute
        // otherwise.
        if (null != setTab) {
            request.setAttribute("setTab", setTab);
        }
        try {
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            // A null or zero id skips every settings lookup and marks customerAdded "false". The
            // message handling after this block still runs for every caller.
            if (customerId != null && !customerId.equals(new Long(0))) {  // Agent settings are loaded only for a real customer id
                logger.log(Level.FINEST, "Inside showSettingsPage customerId :" + customerId);
                Properties props = AgentSettingsUtil.getAgentSettings(customerId);
                if (props != null) {
                    Boolean showAgentTrayIcon = (Boolean) props.get("SHOW_AGENT_TRAYICON");
                    Boolean showSendReqMenu = (Boolean) props.get("SHOW_SEND_REQ_MENU");
                    // Requires the settings to hold Boolean values under both keys. A missing key
                    // makes toString or the unboxing below throw, and the catch then returns the
                    // configFailure forward.
                    request.setAttribute("SHOW_SEND_REQ_MENU", showSendReqMenu.toString());
                    // Example: tray icon false and send-request menu true sets
                    // SHOW_HELP_DESK_ERR_MSG to "true". The other three combinations leave that
                    // attribute unset.
                    if(!showAgentTrayIcon && showSendReqMenu){
                        request.setAttribute("SHOW_HELP_DESK_ERR_MSG", "true");
                    }
                    request.setAttribute("SHOW_AGENT_TRAYICON", props.get("SHOW_AGENT_TRAYICON"));
                    request.setAttribute("SHOW_WELCOME_MESSAGE", props.get("SHOW_WELCOME_MESSAGE"));
                    request.setAttribute("SHOW_PATCH_MENU", props.get("SHOW_PATCH_MENU"));
                    request.setAttribute("SHOW_INV_MENU", props.get("SHOW_INV_MENU"));
                    request.setAttribute("SHOW_CONFIG_MENU", props.get("SHOW_CONFIG_MENU"));
                    request.setAttribute("SHOW_BALLOON", props.get("SHOW_BALLOON"));
                    request.setAttribute("SHOW_SSP_MENU", props.get("SHOW_SSP_MENU"));
                    request.setAttribute("LAUNCH_SDP", props.get("LAUNCH_SDP"));
                    // The whole Properties object is also exposed, so the page can read keys that
                    // are not copied into attributes one by one.
                    request.setAttribute("AGENT_SETTINGS",props);
                }
                 DCLicenseHandler.getInstance().checkLicense(request);

                //SERVER_IP_ADDRESS
                String serverIP = RemoteResourceUtil.getInstance().getServerIP();
                request.setAttribute("SERVER_IP_ADDRESS", serverIP);
                // The three SettingsUtil calls fill the request directly; the same Mac and Linux
                // loaders back the separate Mac and Linux pages further down.
                SettingsUtil.getAgentPostInstallSettings(request);
                SettingsUtil.getMacAgentSettings(request);
                SettingsUtil.getLinuxAgentSettings(request);
                request.setAttribute("customerAdded", "true");
                Properties instProps = AgentSettingsUtil.getAgentPostInstSettings(customerId);
                // Non-null post-install settings mean settings exist for this customer, so that
                // customer's NO_AGENT_SETTINGS_CUSTOMIZED message is hidden. This method never
                // unhides it.
                if (instProps != null) {
                    // Hiding the message for this customer
                    MessageProvider.getInstance().hideMessage("NO_AGENT_SETTINGS_CUSTOMIZED", customerId);
                }
            }
            else{
                request.setAttribute("customerAdded", "false");
            }
            
            MessageProvider msgPro=MessageProvider.getInstance();
            // SOM_NOT_DEFINED is hidden or unhidden on every load, so it follows the current SoM
            // state rather than an earlier one.
            if(SoMUtil.getInstance().isSoMDefined()){
                msgPro.hideMessage("SOM_NOT_DEFINED");
            }
            else{
                msgPro.unhideMessage("SOM_NOT_DEFINED");
            }
            // Hidden first, then unhidden only for an MSP setup with zero customers. Example: an
            // MSP with 3 customers keeps it hidden, and a non-MSP setup always keeps it hidden.
            msgPro.hideMessage("CUSTOMER_NOT_ADDED");
            CustomerInfoUtil custUtil = CustomerInfoUtil.getInstance();
            if(custUtil.isMSP() && (custUtil.getCustomers().length==0)){
                msgPro.unhideMessage("CUSTOMER_NOT_ADDED");
            }
            // This id comes from CustomerInfoUtil, not from the request, and it alone is passed to
            // the message lookup below.
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            String msgPageName;
            // RAP installs read their messages from a separate message page name.
            if(CustomerInfoUtil.getInstance().isRAP()){
                msgPageName="AGENT_SETTING_MSG_RAP";
            }
            else{
                msgPageName="AGENT_SETTING_MSG";
            }
            // The flag lives on the shared MessageProvider instance. It is switched off only
            // around this one lookup and set back to true right after.
            msgPro.isAutoCloseCountFromBackEnd = false;
            Properties msgProperty = msgPro.getPropertiesList(msgPageName, null, customerID,  request);
            msgPro.isAutoCloseCountFromBackEnd = true;
            request.setAttribute("messageProperties",msgProperty);
            SWPackageUtil.getInstance().setEnterpriseEditionParameters(request);
            logger.log(Level.INFO, "Msg proprty "+ msgProperty.toString());
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while loading Agent Settings page :", ex);
            // Wraps the failure with error code 1002 and lets the common handler choose the
            // response, using the configFailure forward.
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping,"configFailure");
        }
            // Reached only on success, because the catch returns. For PMP products it overrides
            // the "Admin" tab set at the start.
            if(CustomerInfoUtil.isPMPProduct()){
                request.setAttribute("selectedTab", "Home");
            }
        return mapping.findForward("agentSettingsPage");
    }

    
    /**
     * This method will be used to <code> add</code> and <code>update</code> the
     * configured <code> agent settings
     * </code>.
     * 
     * @param mapping
     *            ActionMapping object.
     * @param form
     *            ActionForm object.
     * @param request
     *            HttpServletRequest object.
     * @param response
     *            HttpServletResponse object.
     * @return <code>ActionForward</code>
     */
    public ActionForward updateSettings(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        // Prefix for this method's log lines.
        final String sourceMethod = "AgentSettingsAction::updateSettings";
        request.setAttribute("selectedTreeElem", "agentSettings");
        request.setAttribute("selectedTab", "Admin");
        try {
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            logger.log(Level.INFO, sourceMethod + " customerId :" + customerId);
            String showTrayIcon = request.getParameter("SHOW_TRAY_ICON");
            String showPatchMenu = request.getParameter("SHOW_PATCH_MENU");
            String showInvMenu = request.getParameter("SHOW_INV_MENU");
            String showConfMenu = request.getParameter("SHOW_CONFIG_MENU");
            String showSdpLaunch = request.getParameter("LAUNCH_SDP");
            String showWelcomeMsg = request.getParameter("SHOW_WELCOME_MSG");
            String showBalloon = request.getParameter("SHOW_BALLOON");
            String serverIPFromUI = request.getParameter("SERVER_IP_ADDRESS");
            String showSSPMenu = request.getParameter("SHOW_SSP_MENU");
            logger.log(Level.INFO,"SERVER_IP_ADDRESS from UI :"+ serverIPFromUI);

            // The server IP is saved before the other settings are built, so it stays stored even
            // if a later step fails.
            AgentSettingsUtil.saveServerIP(serverIPFromUI);
            Properties props = new Properties();
            // Properties.setProperty throws on a null value, so every one of these eight
            // parameters must be sent. A missing one ends in the failure message, with nothing
            // after the IP save stored.
            props.setProperty("SHOW_AGENT_TRAYICON", showTrayIcon);
            props.setProperty("SHOW_WELCOME_MESSAGE", showWelcomeMsg);
            props.setProperty("SHOW_CONFIG_MENU", showConfMenu);
            props.setProperty("LAUNCH_SDP", showSdpLaunch);
            props.setProperty("SHOW_PATCH_MENU", showPatchMenu);
            props.setProperty("SHOW_INV_MENU", showInvMenu);
            props.setProperty("SHOW_BALLOON", showBalloon);
            props.setProperty("SHOW_SSP_MENU", showSSPMenu);
            // The customer id is stored as a Long, not a string, and only when the request
            // resolved one.
            if (customerId != null) {
                props.put("CUSTOMER_ID", customerId);
            }
            DCLicenseHandler dclh = DCLicenseHandler.getInstance();
            String productType = dclh.getProductType();
            // "Standard" must match exactly, while "TOOLSADDON" ignores case. Example:
            // "toolsaddon" is adjusted but "standard" is not. The returned Properties replace the
            // one built above.
            if (productType.equals("Standard") || productType.equalsIgnoreCase("TOOLSADDON")) {
                props = AgentSettingsUtil.getAgentTrayIconSettings(productType, props);
            }
            // Runs after the product-type adjustment, so a setup that matches both gets both
            // changes in this order.
            if (CustomerInfoUtil.isPMP()) {
                props = AgentSettingsUtil.getAgentTrayIconSettingsForPMP(props);
            }
            // Settings are stored first, then post-install settings from the request, and only
            // then are agents regenerated, so regeneration reads the new values.
            AgentSettingsUtil.addOrUpdateAgentSettings(props);
            SettingsUtil.saveAgentPostInstallSettings(request);
            AgentUtil agentUtil = new AgentUtil();
            mstCreationLogger.log(Level.INFO," %%%%%%%%%%%% Agent Settings calling for Regenerate Agents  %%%%%%%%%%%% ");
            // Tags the regeneration that follows with the reason it was started.
            MSTLogHandler.getInstance().setSource("AgentSettings Updated");
            mstCreationLogger.info(" Update Agent Settings Called. ");
            agentUtil.regenerateAgents(false, customerId);
            // Plain text reply; the null return below means Struts does no forward and the caller
            // shows this text.
            response.getWriter().write(I18N.getMsg("dc.admin.agentSettings.Agent_Setting_updated_successfully", new Object[0]));
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Problem while updating agent settings in AgentSettingsAction :", e);
            // Writing can fail as well, so it has its own catch. Only a log line then marks the
            // failure.
            try {
                response.getWriter().write(I18N.getMsg("dc.admin.agentSettings.Failed_to_update_Agent_Settings", new Object[0]));
            }
            catch (Exception ex) {
                logger.log(Level.WARNING, "Exception while writing in the response in updateSettings", ex);
            }
        }
        return null;
    }
    
     /**
      * Loads only the Mac settings into the request. An error is logged and the page is still
      * forwarded, possibly without those attributes.
      */
     public ActionForward showMacAgentSettings(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        try{
            request.setAttribute("layout", true);
            SettingsUtil.getMacAgentSettings(request);
            
        }catch(Exception ex){
            logger.log(Level.SEVERE, "Exception in showing mac agent settings" , ex);
        }  
        return mapping.findForward("macAgentSettingsPage");
    }
    /**
     * Linux counterpart of the Mac page. It also forwards even after an error.
     */
    public ActionForward showLinuxAgentSettings(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        try{
            request.setAttribute("layout", true);
            SettingsUtil.getLinuxAgentSettings(request);
            
        }catch(Exception ex){
            logger.log(Level.SEVERE, "Exception in showing mac agent settings" , ex);
        }  
        return mapping.findForward("linuxAgentSettingsPage");
    }
    
    public ActionForward updateMacAgentSettings(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        final String sourceMethod = "AgentSettingsAction::updateSettings";
        request.setAttribute("selectedTreeElem", "agentSettings");
        request.setAttribute("selectedTab", "Admin");
        try {
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            // Stored as 1 or 0. Only the exact string "true" gives 1, so "TRUE" or any other value
            // gives 0.
            int isMacEnableInt=0;
            logger.log(Level.INFO, sourceMethod + " customerId :" + customerId);
            String isMacEnable = request.getParameter("ENABLE_MAC");
            String customMacDomain = request.getParameter("MAC_DOMAIN");
            Properties props = new Properties();
            // A missing ENABLE_MAC parameter throws here, and the caller gets the failure text.
            if(isMacEnable.equals("true")){
                isMacEnableInt=1;
            }
             // Stored as an Integer object, not as a string.
             props.put("IS_MAC_ENABLED",isMacEnableInt);
              props.setProperty("MAC_DOMAIN", customMacDomain);
              // Unlike updateSettings, the customer id is added without a null check. Properties
              // rejects null values, so an unresolved id ends in the failure text.
              props.put("CUSTOMER_ID", customerId);
              String macCredentialID = request.getParameter("MAC_CREDENTIAL_ID");
              // A missing credential id is stored as "-1".
              props.setProperty("CREDENTIAL_ID",(macCredentialID==null)? "-1":macCredentialID);
             AgentSettingsUtil agentSettingsUtil=new AgentSettingsUtil();
             agentSettingsUtil.addOrUpdateMacAgentSettings(props);
             AgentUtil agentUtil = new AgentUtil();
             mstCreationLogger.log(Level.INFO,
                    " %%%%%%%%%%%%MAC Agent Settings changed. Regenerate Agents Called.  %%%%%%%%%%%% ");
            MSTLogHandler.getInstance().setSource("MACAgentSettings Updated");
             agentUtil.regenerateAgents(false, customerId);
            // Success is written before the patch DB update and count refresh. If those throw, the
            // catch appends the failure text after the success text in the same response.
            response.getWriter().write(I18N.getMsg("dc.admin.agentSettings.Agent_Setting_updated_successfully", new Object[0]));
            if (isMacEnable.equals("true")) {
                // The patch DB setting receives the same enable state as a Boolean.
                PatchDBHandler.getInstance().updatePatchDBSettings(2, Boolean.TRUE);
            } else {
                PatchDBHandler.getInstance().updatePatchDBSettings(2, Boolean.FALSE);
            }
            // Counts are refreshed after the patch DB setting change, so the stored totals take
            // the newly enabled or disabled state into account.
            PatchSummaryUtil.getInstance().updatePatchReportDetails("NEW_PATCHES_COUNT", EPMPatchUtil.getInstance().getNewPatchesCount());
            PatchSummaryUtil.getInstance().updatePatchReportDetails("ALL_PATCHES_COUNT", EPMPatchUtil.getInstance().getAllPatchesCount());
        }
        catch (Exception e) {
            mstCreationLogger.log(Level.WARNING, "Problem while updating agent settings in AgentSettingsAction :", e);
            try {
                response.getWriter().write(I18N.getMsg("dc.admin.agentSettings.Failed_to_update_Agent_Settings", new Object[0]));
            }
            catch (Exception ex) {
                mstCreationLogger.log(Level.WARNING, "Exception while writing the failed message in the response in updateSettings", ex);
            }
        }
        return null;
    }
    
    public ActionForward updateLinuxAgentSettings(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        final String sourceMethod = "AgentSettingsAction::updateLinuxAgentSettings";
        request.setAttribute("selectedTreeElem", "agentSettings");
        request.setAttribute("selectedTab", "Admin");
        try {
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            int isLinuxEnableInt=0;
            logger.log(Level.INFO, sourceMethod + " customerId :" + customerId);
            String isLinuxEnable = request.getParameter("ENABLE_LINUX");
            String currentLinuxDomain = request.getParameter("LINUX_DOMAIN_NAME");
            Properties props = new Properties();
            // Same rule as the Mac update: only the exact string "true" gives 1, and a missing
            // parameter ends in the failure text.
            if(isLinuxEnable.equals("true")){
                isLinuxEnableInt=1;
            }
             props.put("IS_LINUX_ENABLED",isLinuxEnableInt);
              props.setProperty("LINUX_DOMAIN",currentLinuxDomain);
              // Added without a null check, so an unresolved customer id fails here, as in the Mac
              // update.
              props.put("CUSTOMER_ID", customerId);
              String linuxCredentialID = request.getParameter("LINUX_CREDENTIAL_ID");
              // A missing credential id is stored as "-1", as for Mac.
              props.setProperty("CREDENTIAL_ID",(linuxCredentialID==null)? "-1":linuxCredentialID);
             AgentSettingsUtil agentSettingsUtil=new AgentSettingsUtil();
             agentSettingsUtil.addOrUpdateLinuxAgentSettings(props);
             AgentUtil agentUtil = new AgentUtil();
             mstCreationLogger.log(Level.INFO,
                    " %%%%%%%%%%%%Linux Agent Settings changed. Regenerate Agents Called.  %%%%%%%%%%%% ");
            MSTLogHandler.getInstance().setSource("LinuxAgentSettings Updated");
             agentUtil.regenerateAgents(false, customerId);
            // As in the Mac update, success is written before the patch DB and count updates. A
            // failure in those adds the failure text after it.
            response.getWriter().write(I18N.getMsg("dc.admin.agentSettings.Agent_Setting_updated_successfully", new Object[0]));
            if (isLinuxEnable.equals("true")) {
                PatchDBHandler.getInstance().updatePatchDBSettings(3, Boolean.TRUE);
            } else {
                PatchDBHandler.getInstance().updatePatchDBSettings(3, Boolean.FALSE);
            }
            PatchSummaryUtil.getInstance().updatePatchReportDetails("NEW_PATCHES_COUNT", EPMPatchUtil.getInstance().getNewPatchesCount());
            PatchSummaryUtil.getInstance().updatePatchReportDetails("ALL_PATCHES_COUNT", EPMPatchUtil.getInstance().getAllPatchesCount());
        }
        catch (Exception e) {
            mstCreationLogger.log(Level.WARNING, "Problem while updating linux agent settings in AgentSettingsAction :", e);
            try {
                response.getWriter().write(I18N.getMsg("dc.admin.agentSettings.Failed_to_update_Agent_Settings", new Object[0]));
            }
            catch (Exception ex) {
                mstCreationLogger.log(Level.WARNING, "Exception while writing the failed message in the response in updateSettings", ex);
            }
        }
        return null;
    }

    /**
     * Marks MST creation as in progress and regenerates agents for the
     * customer's failed branches.
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws SyMException
     */
    public ActionForward regenerateAgent(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws SyMException {
        // The flag is set before regeneration starts, so a poll through getMsiCreationStatus sees
        // "true" while this runs. Nothing in this class sets it back.
        WANHandler.getInstance().updateAgentMSTParameter("mst_creation_inprogress", "true");
        Long customerId = MSPWebClientUtil.getCustomerID(request);
        mstCreationLogger.info(" Trying out mst creation, From the message box ");
        new WANHandler().regenerateAgentsForCustomerFailedBranches(false,customerId);
        // Nothing is written to the response; callers learn the outcome by polling
        // getMsiCreationStatus.
        return null;
    }

    /**
     * Writes the MST creation status to the response
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws SyMException
     * @throws IOException
     */
    public ActionForward getMsiCreationStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws SyMException, IOException {
        // Writes back the value regenerateAgent stores under this key, as a raw string with no
        // wrapping.
        String mstStatus = (String) WANHandler.getInstance().getAgentMSTParameter("mst_creation_inprogress");
        response.getWriter().write(mstStatus);
        return null;
    }
    public ActionForward setComponentFlag(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws SyMException, IOException {
        try {

            // Missing parameters fall back to "0" for the id and "2" for the flag; both are passed
            // on as strings.
            String componentID = getParameter(request, "id", "0");
            String componentFlag = getParameter(request, "enable", "2");
            
            AgentUtil agentutil = new AgentUtil();
            agentutil.updateComponentSettings(componentID, componentFlag);

        } catch (Exception ex) {
            // Failures are only logged; the caller gets no error text.
            logger.log(Level.SEVERE, " Exception while updating agent component : ", ex);
        }
        return mapping.findForward(null);
    }
    
    /**
     * Only a missing parameter gets the default. An empty value such as "id=" is returned as the
     * empty string.
     */
    private String getParameter(HttpServletRequest request, String parameterName ,String defaultValue) {
         String value = request.getParameter(parameterName);
        return value == null ? defaultValue:value;
     }

    
}
