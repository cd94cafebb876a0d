package com.adventnet.sym.webclient.admin.som;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.activedir.connect.ADConnectorUtil;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.AgentStatusTracker;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.simple.JSONObject;

public class ScopeOfMgmtAction extends DispatchAction {

    /** Logger Instance */
    Logger out = Logger.getLogger(className);
    private Logger somLogger = Logger.getLogger("SoMLogger");
	private Logger agentInstallLogger = Logger.getLogger("AgentInstallerLogger");

    /**
     * writeInstallProps method writes the agent install/uninstall progress of the user as XML to the response.
     * @param userID
     * @param response
     * @param operation
     * @param totalCount
     * @param completedCount
     */
    private void writeInstallProps(Long userID, HttpServletResponse response, String operation, int totalCount, int completedCount) throws DataAccessException, SyMException {

		// Reports progress in one of two modes. While the tracker holds an entry for the user,
		// live counts are reported. Once it does not, the final result is taken from the
		// "installationResultOnExit" cache.
		agentInstallLogger.log(Level.FINE, "**********************writeInstallProps method******************");
		Properties props      = new Properties();

		Object[] agentProps = AgentStatusTracker.getInstance().getAgentActionStatus(userID);
		agentInstallLogger.log(Level.FINEST, "agentProps :"+agentProps);

		// reading the Wan computer count from the cache.
		Map wanInstallRequests = (ConcurrentHashMap)ApiFactoryProvider.getCacheAccessAPI().getCache("WAN_INSTALL_REQUESTS", 2);
		int wanComputerCount = 0;
		if(wanInstallRequests != null && wanInstallRequests.containsKey(userID)) {
			wanComputerCount = (Integer)wanInstallRequests.get(userID);
		}
		somLogger.log(Level.INFO, " Wan Computer Count -> "+ wanComputerCount);

		boolean inProg        = false;
		boolean statusChanged = false;

		// A null tracker entry means no operation is running for this user, so the result is final
		// and "status_changed" is always true.
		if(agentProps == null) {
			agentInstallLogger.log(Level.INFO, "agentProps is null, hence providing the installation result to customer");
			inProg        = false;
			statusChanged = true;

			Hashtable installationResultOnExit = (Hashtable)ApiFactoryProvider.getCacheAccessAPI().getCache("installationResultOnExit", 2);
			agentInstallLogger.log(Level.INFO, "installationResultOnExit :"+installationResultOnExit);

			Properties instProperties = null;
			if(installationResultOnExit != null) {

				instProperties = (Properties)installationResultOnExit.get(userID);
				agentInstallLogger.log(Level.INFO, "instProperties :"+instProperties);

			}
			
			// Only "install" and "uninstall" are handled. Any other operation leaves the counts as
			// the caller passed them, apart from the WAN addition.
			if(operation.equals("install")) {

				agentInstallLogger.log(Level.INFO, "operation is install");
				
				props.put("agent_installation_inprogress", String.valueOf(inProg));

				String retry = SyMUtil.getUserParameter(userID, "retry_install_failed_comp");

				// The retry total is reported only when a retry was requested and the stored count
				// is positive. A non-numeric stored count throws NumberFormatException.
				if(retry != null && retry.equals("true")) {
					String instFailedTotalCompStr = SyMUtil.getUserParameter(userID, "retry_install_failed_comp_count");
					if(instFailedTotalCompStr != null) {
						int instFailedTotalComp = Integer.parseInt(instFailedTotalCompStr);
						if(instFailedTotalComp > 0) {
							props.put("retry_install_failed_total_count", instFailedTotalCompStr);
						}
						
					}
				}

				if(instProperties != null) {
					String failedcnt = instProperties.getProperty("FAILED");
					if(failedcnt != null) {
						int installFailed = Integer.parseInt(failedcnt);
						props.put("installFailedComputersCountNow", String.valueOf(installFailed));
					}
					String workFlowStopped = instProperties.getProperty("STOPPED");
					agentInstallLogger.log(Level.INFO, "workFlowStopped :"+workFlowStopped);
					
					if(workFlowStopped != null) {
						props.put("INSTALL_WORKFLOW_STOPPED", workFlowStopped);
					}

					// TOTAL and COMPLETED must both be present. A missing key becomes the string
					// "null", and parsing it throws NumberFormatException.
					totalCount     = Integer.parseInt(String.valueOf(instProperties.get("TOTAL")));
					completedCount = Integer.parseInt(String.valueOf(instProperties.get("COMPLETED")));
				}else{
					// With no cached result, the total drops to 0, but completedCount keeps the
					// caller's value.
					totalCount     = 0;
				}
				// The retry flags are reset after every final install report, so a retry count is
				// shown only once.
				SyMUtil.updateUserParameter(userID, "retry_install_failed_comp", "false");
				SyMUtil.updateUserParameter(userID, "retry_install_failed_comp_count", String.valueOf(0));

			} else if(operation.equals("uninstall")) {
				if(instProperties != null) {
					String workFlowStopped = instProperties.getProperty("STOPPED");
					agentInstallLogger.log(Level.INFO, "workFlowStopped :"+workFlowStopped);
					
					if(workFlowStopped != null) {
						props.put("UNINSTALL_WORKFLOW_STOPPED", workFlowStopped);
					}

					totalCount     = Integer.parseInt(String.valueOf(instProperties.get("TOTAL")));
					completedCount = Integer.parseInt(String.valueOf(instProperties.get("COMPLETED")));
				}else{
					totalCount     = 0;
				}
				agentInstallLogger.log(Level.INFO, "operation is uninstall");
				props.put("agent_uninstallation_inprogress", String.valueOf(inProg));
			}

			// The whole cache entry is removed, not just this user's key. A later poll without a
			// tracker entry therefore finds no result and reports a total of 0.
			ApiFactoryProvider.getCacheAccessAPI().removeCache("installationResultOnExit", 2);

		} else {
			agentInstallLogger.log(Level.FINE, "agentProps is not null");
			inProg                 = true;

			Integer currentTotalCount     = (Integer)agentProps[0];
			Integer currentCompletedCount = (Integer)agentProps[1];
			Integer operationConst        = (Integer)agentProps[2];

			// completedCount here is the value the caller last saw. The status counts as changed
			// only when the tracker has moved past it; an equal or lower count is not a change.
			if(currentCompletedCount.intValue() != completedCount) {
				if(currentCompletedCount.intValue() > completedCount) { //If the computers are getting completed
					statusChanged = true;
				}
			}

			// Operation constant 11 sets the install flag. Every other value is reported as
			// uninstall.
			if(operationConst == 11) {
				props.put("agent_installation_inprogress", String.valueOf(inProg));
			} else {
				props.put("agent_uninstallation_inprogress", String.valueOf(inProg));
			}

			totalCount     = currentTotalCount.intValue();
			completedCount = currentCompletedCount.intValue();

		}

		// Worked example: the tracker reports 10 total and 4 completed, and 3 WAN computers are
		// cached. The response then carries total 13, completed 7, and WAN count 3.
		totalCount += wanComputerCount;
		completedCount += wanComputerCount;

		props.put("status_changed", String.valueOf(statusChanged));
		props.put("total_count", String.valueOf(totalCount));
		props.put("completed_count", String.valueOf(completedCount));
		props.put("wan_computer_count", String.valueOf(wanComputerCount));

		// The properties are written to the response as an XML object named "InstallParams".
		SYMClientUtil.createXMLObject("InstallParams", props, response);
    }

    /**
     * setParams method sets the required parameters for the UI.
     * @param request
     */
    private void setParams(HttpServletRequest request) {
        request.setAttribute("selectedTreeElem", "SOM");
        setSelectTabParam(request);
        request.setAttribute("setInnerTab", "computers");

        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        // MSP setups use tool ID 410; all others use 41.
        if(isMSP){
            request.setAttribute("toolID", String.valueOf(410));
        }
        else{
            request.setAttribute("toolID", String.valueOf(41));
        }
        Properties viewProps = new Properties();

        viewProps.put("TITLE","Agent Installation");
        viewProps.put("DESCRIPTION","The computers that are managed using Desktop Central");
        viewProps.put("VIEW_ID", String.valueOf(41));
        viewProps.put("VIEW_NAME", "SoMManagedComputers");
        viewProps.put("IMAGE_NAME", "/images/scopeofmgmt.gif");
        // The help link combines the product URL, the tracking code, and the cached DID string.
        viewProps.put("HELP_URL", ProductUrlLoader.getInstance().getValue("dcUrl")+"/help" + "/configuring_desktop_central/defining_scope_of_management.html"+"?"+ProductUrlLoader.getInstance().getValue("trackingcode")+"&did="+ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING"));

        request.setAttribute("viewProps", viewProps);
	}

    /**
     * setInstallationDetails method is used for displaying installation details.
     * @param request
     * @throws SyMException
     */
    private void setInstallationDetails(HttpServletRequest request, Integer managedStatus) throws SyMException{
        // Null arguments request the install status summary without a filter.
        request.setAttribute("agentInstallStatusSummary",SoMUtil.getInstance().getInstallStatusSummary(null,(String)null));
        List versionList = new ArrayList();
        request.setAttribute("agentVersionSummary", SoMUtil.getInstance().getAgentVersionSummary(managedStatus,22));
        if(versionList.size() > 0) {
            request.setAttribute("installedVersionList", versionList);
        }
        request.setAttribute("uninstallAgentVersionSummary",SoMUtil.getInstance().getAgentVersionSummary(null,23));
        if(versionList.size() > 0) {
            request.setAttribute("uninstalledVersionList", versionList);
        }
        String chartType = request.getParameter("chartType");
        // A missing or empty chartType falls back to "pie3D".
        if((chartType==null) || chartType.equals("")){
            chartType = "pie3D";
        }
        request.setAttribute("chartType",chartType);
        setGraphColors(request, managedStatus);
    }

    /**
     * setGraphColors method is used for rendering the corresponding image as color of individual slices in the graph.
     * @param request HttpServletRequest
     */
    private void setGraphColors(HttpServletRequest request, Integer managedStatus) throws SyMException{

        String[] images = {"/images/legend_status_yettoexecute.gif","/images/legend_status_inprogress.gif",
        		"/images/legend_status_execute.gif","/images/legend_status_suspended.gif",
        		"/images/legend_status_draft.gif","/images/scan.gif","/images/scanAndDownload.gif",
        		             "/images/scanDownloadandDeploy.gif","/images/downloadAndDeploy.gif","/images/downloadLegend.gif",
        		             "/images/updateVulDb.gif"};

        List versionList = SoMUtil.getInstance().getAgentVersion(managedStatus, 22);

        // The "--" entry is removed before counting, so it never gets its own colour.
        if(versionList.contains("--")) {
            versionList.remove("--");
        }

        request.setAttribute("YetToInstallColor",images[0]);
        // With at most one agent version, each status uses a fixed legend image.
        if(versionList.size() <= 1){
            request.setAttribute("InstalledColor",images[1]);
            request.setAttribute("InstallFailedColor",images[2]);
            request.setAttribute("UnInstalledColor",images[3]);
            request.setAttribute("UnInstallFailedColor",images[4]);
        }else{
            // With several versions, each version gets its own image starting at index 1, and the
            // remaining statuses shift by the version count. For example, two versions take
            // images[1] and images[2]. Install-failed then uses images[4], uninstalled images[5],
            // and uninstall-failed images[6].
            List installImages = new ArrayList();
            for (int i = 0; i < versionList.size(); i++) {
                Hashtable hash = new Hashtable();
                hash.put(versionList.get(i), images[i+1]);
                installImages.add(hash);
            }
            request.setAttribute("InstalledColor",installImages);
            request.setAttribute("InstallFailedColor",images[2+versionList.size()]);
            request.setAttribute("UnInstalledColor",images[3+versionList.size()]);
            request.setAttribute("UnInstallFailedColor",images[4 + versionList.size()]);
        }

    }


    /**
     * addComputers method sets up the page for adding computers to the scope of management.
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     */

    public ActionForward addComputers(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
			Long customerID = SoMWebClientUtil.getCustomCustomerID(request);
            setSelectTabParam(request);
            request.setAttribute("selectedTreeElem", "SOM");
			SYMClientUtil.getFirewallAndDCOMStatus(request);            
			Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            request.setAttribute("customerAttributes",CustomerInfoUtil.getInstance().getCustomersForLoginUser(userID));
            request.setAttribute("disablecustomerfilter", true);
            request.setAttribute("selectCustomerID", customerID);
            request.setAttribute("isUiAction", true);
            
            Long[] customerIds = CustomerInfoUtil.getInstance().getCustomers();
            if(customerIds.length == 0){
                request.setAttribute("noCustomerAdded", Boolean.TRUE);
            }

            if(CustomerInfoUtil.isPMPProduct()) {
            	request.setAttribute("setInnerTab", "computers");
            }
            // MSP and SAS setups need only the CA_Write role. Other setups need both SOM_Admin and
            // All_Managed_Computer.
            boolean isAuthorised=Boolean.FALSE;
            if(CustomerInfoUtil.getInstance().isMSP() || CustomerInfoUtil.getInstance().isSAS()){
            	isAuthorised=request.isUserInRole("CA_Write");
            }else{
            	isAuthorised=request.isUserInRole("SOM_Admin") && request.isUserInRole("All_Managed_Computer");
            }
            if(!isAuthorised){
            	request.setAttribute("setFooter",Boolean.FALSE);
            	return mapping.findForward("notAuthorized");
            }
            // The customer ID is bound to the thread only after the role check passes, and before
            // the customer-specific AD connector lookups below.
            CustomerInfoThreadLocal.setCustomerId(String.valueOf(customerID));
            if(CustomerInfoUtil.getInstance().isMSP() || CustomerInfoUtil.getInstance().isSAS()){
                request.setAttribute("configADConnectors",ADConnectorUtil.getConfigurableADConnectors(customerID));
                request.setAttribute("selectedConnector",ADConnectorUtil.getADConnectorProps(customerID));
                String configROUrl = MSPWebClientUtil.getConfigROForADConnector(customerID);
                request.setAttribute("domainHeaderMsg",configROUrl);
            }
            String fromPage = request.getParameter("fromPage");
            request.setAttribute("fromPage", fromPage == null ? "addComputers":fromPage);
            // applying customized group
            String domainName = request.getParameter("domainName");
            // An absent or empty domain name is shown as "none".
            request.setAttribute("domainName", domainName== null || domainName.equalsIgnoreCase("") ? "none" :domainName);
            // The Linux and Mac group names are compared without regard to case.
            request.setAttribute("isLinuxMacGroup", (domainName!= null && ( domainName.equalsIgnoreCase("linuxosgroup") || domainName.equalsIgnoreCase("macosgroup") ) ) );
            
            int firewallAndDCOMStatus = SoMUtil.getInstance().getFirewallAndDCoMStatus();
            request.setAttribute("firewallAndDCOMStatus", firewallAndDCOMStatus);
            // A status of -1 skips the port and server name attributes.
            if(firewallAndDCOMStatus != -1) {
            	int portNo = ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort();
            	String dcServerName = ApiFactoryProvider.getUtilAccessAPI().getServerName();
            	request.setAttribute("dcWebServerPort", String.valueOf(portNo));
            	request.setAttribute("dcServerName", dcServerName);
            }
            return mapping.findForward("somDefnPage");
        } catch (Exception exp) {
            somLogger.log(Level.WARNING,"Exception while getting managed computers list in ScopeOfMgmtAction...",exp);
            // Any failure is reported through the "configFailure" forward with error code 1002.
            return SYMClientUtil.handleException(new SyMException(1002, exp),request, mapping, "configFailure");
        }
    }

    /*
     * This sets the list of domains as request attributes for the browser page.
     */
    public ActionForward browseDomains(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
      try
      {
          // Both browse actions forward to the same page. "selectType" tells it whether domains
          // ("AD") or work groups ("WG") are listed.
          DataObject dataObject=ResourceDataProvider.getDomains();
          List domainList = DBUtil.getListfromDataObject(dataObject ,"Resource");
          request.setAttribute("selectType","AD");
          request.setAttribute("domainNames",domainList);           
      }
      catch(Exception ex)
      {
          // On failure the page is still shown, just without the "domainNames" attribute.
          somLogger.log(Level.WARNING,"Exception in browseWorkGroups method of ScopeOfMgmtAction",ex);
      }
      return mapping.findForward("workGroupBrowser");
    }  

    /**
     * <p>
     * This sets the list of work groups as request attributes for the browser page.
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward browseWorkGroups(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
      try
      {
          DataObject dataObject=ResourceDataProvider.getNamespaces();
          List workGroupList = DBUtil.getListfromDataObject(dataObject ,"Resource");
          request.setAttribute("selectType","WG");
          request.setAttribute("domainNames",workGroupList);           
      }
      catch(Exception ex)
      {
          somLogger.log(Level.WARNING,"Exception in browseWorkGroups method of ScopeOfMgmtAction",ex);
      }
      return mapping.findForward("workGroupBrowser");
    }  

    /**
     * The work group list is written straight to the response as XML. Returning null stops Struts
     * from forwarding.
     */
    public ActionForward getWorkGroups(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
      try
      {
          DataObject dataObject=ResourceDataProvider.getNamespaces();
          List workGroupList = DBUtil.getListfromDataObject(dataObject,"Resource");
          SYMClientUtil.createXMLObject("NameSpace",workGroupList,response);
      }
      catch(Exception ex)
      {
          somLogger.log(Level.WARNING,"Exception in getWorkGroups method of ScopeOfMgmtAction",ex);
      }
      return null;
    }

    /**
     * getSoMGraph method is used to display the agent installation status
     * detail in graphical format.
     * @param mapping ActionMapping
     * @param form ActionForm
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return ActionForward
     */
    public ActionForward getSoMGraph(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) {
        try {
            // Status 61 is passed to the version summary and the colour lookup for this graph.
            Integer managedStatus = new Integer(61);
            setInstallationDetails(request,managedStatus);
        }catch (Exception exp) {
            out.log(Level.WARNING,"Exception while getting the SoM graph...",exp);
        }
        return mapping.findForward("somGraph");
    }
    
	/*This sets the stop_agent_workflow user parameter to later check if the installation is stopped by user
	* within the workflow execution context*/
	public ActionForward stopAgentWorkFlow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
		try{
			Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
			// This user parameter records the stop request for the running workflow to check.
			SyMUtil.updateUserParameter(userID,"stop_agent_workflow","true");

            
			Hashtable installationResultOnExit = (Hashtable) ApiFactoryProvider.getCacheAccessAPI().getCache("installationResultOnExit", 2);
            // Marks the cached installation result of the user as stopped
			synchronized(new Integer(1)) {
				// When the cache does not exist yet, a new table is created holding only this
				// user's stop marker.
				if(installationResultOnExit == null) {
                    somLogger.log(Level.INFO,"installationResultOnExit is null in stopAgentWorkFlow");
					installationResultOnExit = new Hashtable();
					Properties props = new Properties();
					props.setProperty("STOPPED","true");
					installationResultOnExit.put(userID,props);
				}else{
                    somLogger.log(Level.INFO,"installationResultOnExit is not null in stopAgentWorkFlow");
					// Any counts already cached for the user are kept; only STOPPED is added.
					// writeInstallProps later reads it as the workflow-stopped flag.
					Properties props = (Properties) installationResultOnExit.get(userID);
					if(props == null) {
						props = new Properties();
					}
					props.setProperty("STOPPED","true");
					installationResultOnExit.put(userID,props);
				}
				// The updated table is written back, so the stop marker reaches the next status
				// poll.
				ApiFactoryProvider.getCacheAccessAPI().putCache("installationResultOnExit",installationResultOnExit, 2);
                String loginName = SYMClientUtil.getCurrentlyLoggedInUserName(request);
                // Every stop request is recorded in the event log under the logged-in user's name
                // and customer.
                DCEventLogUtil.getInstance().addEvent(216, loginName, null, "dc.admin.som.event_logs.agent_workflow_stop_log", null,false, MSPWebClientUtil.getCustomerID(request));
			}
		}catch (Exception exp) {
            somLogger.log(Level.WARNING,"Exception while getting the SoM graph...",exp);
        }
		return mapping.findForward("somGraph");
	}

    //Validates the computer list for ConfigureAD Manual Import
    //Writes a JSON with the error string ("true" if none) and the invalid computers
    public ActionForward validateADManualComputers( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response ) {
        String domainName = null;
        String manualComputers=null;
        try {
            manualComputers = request.getParameter("manualComputer");
            domainName = request.getParameter("domainName");
            // An absent "manualComputer" parameter makes this split throw. The request then ends
            // with only a log entry and no JSON.
            String[] manualCompArr = manualComputers.split(",");
            // "true" stays the error string only if every checked computer is valid.
            String errorStr = "true";
            String tempCompName = "";
            for (int i = 0; i < manualCompArr.length; i++) {
                String computerName = manualCompArr[i];
                // Null or blank names, and a null or blank domain, are logged and skipped rather
                // than counted as invalid.
                if(computerName != null && domainName != null){
                    computerName = computerName.trim();
                    domainName = domainName.trim();
                    if(!computerName.equals("") && !domainName.equals(""))
                                    {
                    boolean validateRes= new SoMWebClientUtil().getADAccessAPI(request).isValidADObjectName(domainName,computerName, 1);
                    if(validateRes == false){
                        // The first invalid name gives the single-computer message. Each later one
                        // is appended to a comma-separated list, and the message switches to the
                        // plural form.
                        if(tempCompName.equals("")){
                            errorStr = I18N.getMsg("dc.common.COMP_IS_INVALID",new Object[]{computerName});
                            tempCompName = computerName;
                        }else{
                            tempCompName = tempCompName+", "+computerName;
                            errorStr = I18N.getMsg("dc.webclient.som.addcomputer.invalid_computers",new Object[]{tempCompName});
                        }
                    }
                } else {
                    somLogger.log(Level.INFO, "Either the computer name :"+computerName+" or the domain name "+":"+domainName+" is empty; so the computer is not validated!");
                }
            }
                else{
                somLogger.log(Level.INFO, "Either the computer name :"+computerName+" or the domain name :"+domainName+" is"
                        +" null; "+"so the computer is not validated!");
            }
            }
            // "FailedComputers" is empty when no computer failed validation.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ErrorString", errorStr);
            jsonObject.put("FailedComputers", tempCompName);
            response.getWriter().write(jsonObject.toString());
        }
        catch(Exception ex){
            somLogger.log(Level.WARNING, "Exception while validating the AD manual computers "+manualComputers+" "
                    +"of domain :"+domainName, ex);
        }
        // The JSON is written directly to the response, so no forward is returned.
        return null;
    }
    
}
