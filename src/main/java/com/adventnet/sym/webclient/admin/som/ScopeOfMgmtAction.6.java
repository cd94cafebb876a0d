package com.adventnet.sym.webclient.admin.som;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.msi.MSTLogHandler;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.alerts.AlertMailGeneratorUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ScopeOfMgmtAction extends DispatchAction {

    String className = ScopeOfMgmtAction.class.getName();
	private Logger somLogger = Logger.getLogger("SoMLogger");
	private Logger agentInstallLogger = Logger.getLogger("AgentInstallerLogger");
	private static Logger mstCreationLogger = Logger.getLogger("MSTCreationLogger");

    public ActionForward getSoMComputersCountByStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String domainAndBranchOffice = request.getParameter("domainName");
            String osName = request.getParameter("osName");
            String cgId = request.getParameter("customGroupId");
            String liveStatus = request.getParameter("liveStatus");
            Long loginId;
            boolean isAdmin = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("Settings_Write");
            if(isAdmin)  loginId = null;
            else     loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            String domainName = null,os_name = null;
            Long branchId = null,customGroupId = null;
            Integer liveStatusInt = null;
            if(domainAndBranchOffice != null && !domainAndBranchOffice.equals("")){
                String[] env = domainAndBranchOffice.split(":DC:");
                String type = env[0];
                String name = env[1];
                if(type.equals("DN")) {
                    domainName = name;
                }
                else {
                    String branchOffice = name;
                    if(branchOffice != null && !branchOffice.equals("")) {
                        branchId  = new Long(branchOffice);
                    }
                }
            }
            if(osName != null && !osName.equals("")){
                os_name =  osName;
            }
            if(cgId != null && !cgId.equals("")) {
                customGroupId = Long.parseLong(cgId);
            }
            if(liveStatus != null && !liveStatus.equals("")){
                liveStatusInt = Integer.parseInt(liveStatus);
            }
            Properties computersCount = SoMUtil.getInstance().getInstallStatusSummary(null,domainName,branchId,os_name,loginId,customGroupId,liveStatusInt);
            SYMClientUtil.createXMLObject("SoMComputersCount", computersCount, response);
        } catch (Exception ex) {
			this.somLogger.log(Level.WARNING, "Exception while getting SoM computers count by status", ex);
        }
        return null;
    }

	public static boolean configureFirewallAndDCOMSettings(String firewallAndDCOMStatus) {
		return SoMUtil.getInstance().configureFireWallAndDCoMSettings(firewallAndDCOMStatus);
    }

	public ActionForward configureFirewallAndDCOMSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		this.somLogger.log(Level.INFO, "configureFirewallAndDCOMSettings start...");
        try {
            String firewallAndDCOMStatus = SyMUtil.getSyMParameter("FIREWALL_AND_DCOM_STATUS");
            boolean configureStatus = Boolean.FALSE;
            if (firewallAndDCOMStatus != null && !firewallAndDCOMStatus.equals("")) {
                configureStatus = configureFirewallAndDCOMSettings(firewallAndDCOMStatus);
            }
            response.getWriter().print(configureStatus);
        } catch (Exception ex) {
			this.somLogger.log(Level.WARNING, "Exception while configuring the firewall and DCOM settings :", ex);
        }
		this.somLogger.log(Level.INFO, "configureFirewallAndDCOMSettings end...");
        return null;
    }

	public ActionForward getFirewallAndDCOMStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		this.somLogger.log(Level.INFO, "getFirewallAndDCOMSettings start...");
        try {
			String isDSEnabled = request.getParameter("DS");
			String isWANEnabled = request.getParameter("WAN");
			int firewallAndDCOMStatus = SoMUtil.getInstance().getFirewallAndDCoMStatus();
			if (isDSEnabled == null && isWANEnabled == null) {
				response.getWriter().write(String.valueOf(firewallAndDCOMStatus));
			} else {
				// translation parameters for the response message
				final String DIST_SERVER = "Distribution Server";
				final String WAN_AGENTS = "WAN Agents";

				JSONObject outputJSON = new JSONObject();
				if(firewallAndDCOMStatus != -1) {
					outputJSON.put("isSuccess", false);
					outputJSON.put("isDCoMDisabled", true);
					String key = null;
					final JSONArray responseArr = new JSONArray();
					String i18NParam = DIST_SERVER;
					// check for respective message
					if(Boolean.parseBoolean(isDSEnabled) == false && Boolean.parseBoolean(isWANEnabled) == true) {
						i18NParam = WAN_AGENTS;
					}
					// forming response message
					responseArr.add(i18NParam);
					switch (firewallAndDCOMStatus) {
						case 1:
							key = "dc.som.cfrmDSInstall.PORT_BLOCK_SERVER";
							responseArr.add(ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort());
							break;
						case 2:
							key = "dc.som.cfrmDSInstall.PORT_DCOM_Disabled";
							responseArr.add(ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort());
							break;
						case 0:
							key = "dc.som.cfrmDSInstall.DCOM_disabled";
							break;
					}
					if(key != null) {
						outputJSON.put("resParams", responseArr);
						outputJSON.put("resMsg", key);
					}
				}
				else {
					outputJSON.put("isSuccess", true);
				}
				response.getWriter().println(outputJSON);
			}
			this.somLogger.log(Level.INFO, "firewallAndDCOMStatus :" + firewallAndDCOMStatus);
        } catch (Exception ex) {
			this.somLogger.log(Level.WARNING, "Exception in getFirewallAndDCOMSettings :", ex);
        }
		this.somLogger.log(Level.INFO, "getFirewallAndDCOMSettings end...");
        return null;
    }

	public ActionForward showEditServerIPPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
			String detectedIP = request.getParameter("DETECTED_IP");
			request.setAttribute("DETECTED_IP", detectedIP);
		} catch (Exception e) {
			this.somLogger.log(Level.WARNING, "Exception in showEditServerIPPage :", e);
        }
        return mapping.findForward("editServerIP");
    }

	public ActionForward saveServerIP(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
			Long customerId = MSPWebClientUtil.getCustomerID(request);
			String serverIP = request.getParameter("SERVER_IPADDR");
            AgentSettingsUtil.saveServerIP(serverIP);
            AgentUtil agentUtil = new AgentUtil();
			mstCreationLogger.log(Level.INFO, " %%%%%%%%%%%% SOM saveServerIP calling for Regenerate Agents  %%%%%%%%%%%% ");
			String source = "Saving ServerIP Address " + serverIP;
            MSTLogHandler.getInstance().setSource(source);
            agentUtil.regenerateAgents(customerId);
        } catch (Exception e) {
			this.somLogger.log(Level.WARNING, "Exception in saveServerIP :", e);
        }
        return null;
    }

	private int getCount(Long userID, String key) throws Exception {
        int count = 0;
        String sucessCountStr = SyMUtil.getUserParameter(userID, key);
        if (sucessCountStr != null) {
            count = Integer.parseInt(sucessCountStr);
        }
        return count;
    }

	public ActionForward checkMoveAgentStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		this.agentInstallLogger.log(Level.FINE, "checkMoveAgentStatus function starts...");
        try {
            SYMClientUtil.getCurrentlyLoggedInUserID(request);
            Boolean status = RemoteResourceUtil.getInstance().getAgentMoveStatus();
            if (!status) {
                request.getLocale();
                int failedComputerSize = RemoteResourceUtil.getInstance().getAgentFailureCount();
                int sucessCount = RemoteResourceUtil.getInstance().getAgentSuccessCount();
                String i18n = "";
                String message = "4:::test";
                if (sucessCount == 0 && failedComputerSize > 0) {
					i18n = I18N.getMsg("desktopcentral.admin.som.move_to.remote_office.all_failed_status", new Object[0]);
                    message = "3:::" + i18n;
                } else if (sucessCount > 0 && failedComputerSize == 0) {
					i18n = I18N.getMsg("desktopcentral.admin.som.move_to.remote_office.comp_status", new Object[] { (sucessCount) });
                    message = "1:::" + i18n;
                } else if (sucessCount > 0 && failedComputerSize > 0) {
					i18n = I18N.getMsg("desktopcentral.admin.som.move_to.remote_office.partial_failed_status", new Object[] { (sucessCount), (failedComputerSize) });
                    message = "2:::" + i18n;
                }
                response.getWriter().write(message);
                cleanAgentMoveCacheValues();
            } else {
                response.getWriter().write(String.valueOf(status));
            }
        } catch (Exception ex) {
			this.agentInstallLogger.log(Level.SEVERE, "Exception in checkMoveAgentStatus of SoM", ex);
        }
        return null;
    }

    private void cleanAgentMoveCacheValues() {
        String move_status = "MOVE_AGENT_STATUS";
        String sucess_count = "AGENT_MOVE_SUCCESS_COUNT";
        String failure_count = "AGENT_MOVE_FAILURE_COUNT";
        ApiFactory.getCacheAccessAPI().removeCache(move_status);
        ApiFactory.getCacheAccessAPI().removeCache(sucess_count);
        ApiFactory.getCacheAccessAPI().removeCache(failure_count);
        this.agentInstallLogger.logp(Level.FINE, className, "reserDefaultValues", "Cache value for agent move is removed");
    }

	public ActionForward validateTargetRomoteOffice(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String resID = request.getParameter("selectedComputer");
            String targetRemoteOffice = request.getParameter("targetRemoteOffice");
            Long branchId = new Long(targetRemoteOffice);
            String[] resIDs = resID.split(",");
			int targetBranchCompCount = SoMUtil.getSameTargetBranchComputerCount(resIDs, branchId);
			int agentNotInstalledCount = 0;
			if (!CustomerInfoUtil.getInstance().isMSP() || !CustomerInfoUtil.getInstance().isSAS()) {
				Criteria cri = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resIDs, 8);
				cri = cri.and(new Criteria(Column.getColumn("ManagedComputer", "INSTALLATION_STATUS"), 22, 1));
				agentNotInstalledCount = DBUtil.getRecordActualCount("ManagedComputer", "RESOURCE_ID", cri);
			}
            JSONObject outputJSON = new JSONObject();
            outputJSON.put("targetBranchCompCount", targetBranchCompCount);
			outputJSON.put("notInstalledCompCount", agentNotInstalledCount);
			outputJSON.put("isMSP", CustomerInfoUtil.getInstance().isMSP());
            response.getWriter().print(outputJSON);
        } catch (Exception ex) {
			this.agentInstallLogger.log(Level.SEVERE, "Exception in MoveAgentToRemoteOffice of SoM", ex);
        }
        return null;
    }
	public ActionForward stopMoveAgent(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
         MoveComputerBean moveComputer = (MoveComputerBean) request.getSession().getAttribute("moveComputer");
         List  resourceList = moveComputer.getResourceList();
         cleanAgentMoveCacheValues();
         try{
				WANHandler.getInstance().clearResourceOperations(5, resourceList);
				String loginName = SYMClientUtil.getCurrentlyLoggedInUserName(request);
				DCEventLogUtil.getInstance()
						.addEvent(216, loginName, null, "dc.admin.som.event_logs.move_agent_workflow_stop_log", null,
										false, MSPWebClientUtil.getCustomerID(request));
         }catch(Exception ex){
             this.agentInstallLogger.log(Level.SEVERE, " Exception while stopping agent move", ex);
         }
         return null;
     }
	public ActionForward showSoMAdSync(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        setSelectTabParam(request);
        Long custId = MSPWebClientUtil.getCustomerID(request);
        try{
            Row policyRow = DBUtil.getRowFromDB("SoMPolicyCustRel", "CUSTOMER_ID", custId);
            if(policyRow != null){
                return viewSyncData(mapping, form, request, response);
            }
        }catch(Exception ex){
			this.somLogger.log(Level.SEVERE, "Exception in showSoMAdSync ", ex);
        }
        return viewSyncSetting(mapping, form, request, response);
    }
    
	public ActionForward viewSyncSetting(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try{
                request.setAttribute("selectedTreeElem","SoMPolicy");
                setSelectTabParam(request);
                request.setAttribute("setInnerTab","AdSoMSync");
                Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
			request.setAttribute("defaultCustomerId", customerId);
                setMSTCreationStatus(request);		
                if(ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured()){
                    request.setAttribute("MAIL_SERVER_CONFIGURED_STATUS", "true");
                    MessageProvider.getInstance().hideMessage("MAIL_SERVER_NOT_CONFIGURED");
                }else{
                    request.setAttribute("MAIL_SERVER_CONFIGURED_STATUS", "false");
                    MessageProvider.getInstance().unhideMessage("MAIL_SERVER_NOT_CONFIGURED");
                }					
                boolean isIPScopeConfigured = DBUtil.getRecordCount("BranchOfficeBoundaryInfo", "BOUNDARY_ID",null)>0;				
                request.setAttribute("NO_IP_SCOPE_CONFIGURED",!isIPScopeConfigured);
                MessageProvider msgPro = MessageProvider.getInstance();			
                msgPro.isAutoCloseCountFromBackEnd = false ;
                Properties msgProperty=msgPro.getPropertiesList("SOM_POLICY_MSG",null,customerId,request);
                msgPro.isAutoCloseCountFromBackEnd = true;
                request.setAttribute("messageProperties", msgProperty);
                request.setAttribute("adSyncSetting",true);
                BranchOfficeConf branchOffice = new BranchOfficeConf();
				branchOffice.getAllBranches(request);
                Long custId = MSPWebClientUtil.getCustomerID(request);
                try{
					AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
					Long customerID = MSPWebClientUtil.getCustomerID(request);
					request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerID));
					if(agentSettingsUtil.getMacSettingsfromCache(customerID).equals("true")||agentSettingsUtil.getLinuxSettingsfromCache(customerID).equals("true")){
					SoMUtil.getInstance(); 
					SoMUtil.updateOsPlatformDetails(request);
					}
					request.setAttribute("isLinuxEnabled", agentSettingsUtil.getLinuxSettingsfromCache(customerID));
				}catch(Exception ex){
					this.somLogger.log(Level.WARNING, "Exception while gettind mac enable details "+ex);
                }
                Row relRow = DBUtil.getRowFromDB("SoMPolicyCustRel", "CUSTOMER_ID", custId);
                if(relRow != null){
                    Long policyId = (Long) relRow.get("SOM_POLICY_ID");
                    Row policyRow = DBUtil.getRowFromDB("SoMPolicyDetails", "SOM_POLICY_ID", policyId);
                    if(policyRow != null){
                        request.setAttribute("SYNC_TIME", policyRow.get("SYNC_TIME"));
                        request.setAttribute("DELETE_INACTIVE_COMP", policyRow.get("DELETE_INACTIVE_COMP"));
                        request.setAttribute("DELETE_INTERVAL", policyRow.get("DELETE_INTERVAL"));
                        request.setAttribute("ALERT_INACTIVE_COMP", policyRow.get("ALERT_INACTIVE_COMP"));
                        request.setAttribute("ALERT_INTERVAL", policyRow.get("ALERT_INTERVAL"));
                    }
                }
                Boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
                if(!isMsp){
                    Row syncRow = DBUtil.getRowFromDB("SoMAdSyncDetails", "CUSTOMER_ID", custId);
                    if(syncRow != null){
                        request.setAttribute("ADD_ENABLED", syncRow.get("ADD_ENABLED"));
                        request.setAttribute("AUTOMATIC_AD_COMP_ADD", syncRow.get("AUTOMATIC_AD_COMP_ADD"));					
                        request.setAttribute("DELETE_ENABLED", syncRow.get("DELETE_ENABLED"));
                        request.setAttribute("AUTOMATIC_AD_COMP_DEL", syncRow.get("AUTOMATIC_AD_COMP_DEL"));
                    }
								}
                int selectedOuCount = DBUtil.getRecordCount("SoMADSelectedOu", "SOM_AD_OU_ID", null);	
                request.setAttribute("OuSelectedCount",selectedOuCount);
								AlertMailGeneratorUtil mailGenerator = new AlertMailGeneratorUtil(this.somLogger);
                String email = mailGenerator.getCustomerEMailAddress(custId, "SoM");
                request.setAttribute("EMAIL_ADDR", email);
                String date = Utils.getServerTimeInString(System.currentTimeMillis());
                request.setAttribute("currentTime", date);
                Row policyRow = DBUtil.getRowFromDB("SoMPolicyCustRel", "CUSTOMER_ID", custId);
                String isConfigured = "true";
                if(policyRow == null){
                    isConfigured = "false";
                }
                request.setAttribute("isConfigured", isConfigured);
        }catch(Exception e){
            this.somLogger.log(Level.INFO, " Exception while getting the som ad settings details",e);
        }
        if(!request.isUserInRole("Common_Write")){
			request.setAttribute("setFooter", Boolean.FALSE);
			return mapping.findForward("notAuthorized");
        }
		return mapping.findForward("somAdSynchSetting");
    }

}
