/*
 * Prepares the request attributes for a tree view where computers are picked from managed domains.
 * processPreRendering works out the customer ID and stores it in CustomerInfoThreadLocal before
 * the lookups that follow. It then publishes the domains, the user's saved computer selection
 * grouped by container, the branch offices and the agent platform flags as request attributes. It
 * picks an initial domain and passes it to requestDomainSynch, which either starts a first sync or
 * reports the current sync state. Any exception is logged and the view URL is still returned, so
 * the page renders with whatever attributes were already set.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.components.form.web.AjaxFormController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.activedir.connect.ADConnectorUtil;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.ldap.DomainSynchExecutor;
import com.adventnet.sym.server.ldap.LDAPErrorHandler;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SoMTreeListViewAjaxController extends AjaxFormController{
	
	private Logger somLogger = Logger.getLogger("SoMLogger");
	
	public SoMTreeListViewAjaxController() {
	}

    /**
     * Adds nothing of its own; it only hands post-rendering to the superclass.
     */
    public void processPostRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        super.processPostRendering(viewCtx, request, response);
    }

    public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String viewUrl) throws Exception {
        try {
            Long customerID = null;
            super.processPreRendering(viewCtx, request, response, viewUrl);
            String domainName = (String) viewCtx.getStateParameter("domainName");
            String fromPage = (String) viewCtx.getStateParameter("fromPage");
            request.setAttribute("actionToCall", "somComputersConf");
            // From the domain page on an MSP or SAS setup, the customer ID comes from a settings
            // cookie; in every other case it comes from the helper. If the cookie is absent,
            // customerID stays null.
            if(fromPage != null && fromPage.equalsIgnoreCase("domainPage")){
            	if(CustomerInfoUtil.getInstance().isMSP() || CustomerInfoUtil.getInstance().isSAS()){
            		String customerIDStr = MSPWebClientUtil.getCustomerIDFromCookieForSettings(request,901); // 901 - som view in ENTERPRISE
            		if(customerIDStr != null){
            			customerID = Long.parseLong(customerIDStr);
            		}
            	}
            	else{
            		customerID = SoMWebClientUtil.getCustomCustomerID(request);
            	}          	
            }
            else{
            	customerID = SoMWebClientUtil.getCustomCustomerID(request);
            }
            // String.valueOf on a null Long stores the text "null", not a null reference.
            CustomerInfoThreadLocal.setCustomerId(String.valueOf(customerID));
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            // Only MSP and SAS setups get the AD connector choices, the selected connector and the
            // header message.
            if (CustomerInfoUtil.getInstance().isMSP() || CustomerInfoUtil.getInstance().isSAS()) {
                request.setAttribute("configADConnectors", ADConnectorUtil.getConfigurableADConnectors(customerID));
                request.setAttribute("selectedConnector", ADConnectorUtil.getADConnectorProps(customerID));
                String configROUrl = MSPWebClientUtil.getConfigROForADConnector(customerID);
                request.setAttribute("domainHeaderMsg", configROUrl);

            }
            // Maps each domain NAME to a JSON object with its DC name, AD flag and credentials
            // flag; a repeated NAME overwrites the earlier entry.
            HashMap domainList = new HashMap();
            String initialDomain = null;
            Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),
                    customerID, QueryConstants.EQUAL);
            List domainPropList = SoMHandler.getInstance().getManagedDomains(criteria);
            if (domainPropList != null && !domainPropList.isEmpty()) {
                for (Iterator iterator = domainPropList.iterator(); iterator.hasNext(); ) {
                    Properties properties = (Properties) iterator.next();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("DC_NAME", properties.get("DC_NAME"));
                    jsonObject.put("IS_AD_DOMAIN", properties.get("IS_AD_DOMAIN"));
                    jsonObject.put("HAS_CREDENTIALS", properties.get("HAS_CREDENTIALS").toString());
                    domainList.put(properties.get("NAME"), jsonObject);
                    // Keeps the first AD domain in list order. For example, with WORKGROUP
                    // (non-AD), CORP (AD) and SALES (AD), initialDomain becomes CORP.
                    if ((initialDomain == null || initialDomain.length() == 0) && (Boolean) properties.get("IS_AD_DOMAIN")) {
                        initialDomain = properties.get("NAME").toString();
                    }
                }
            }
            request.setAttribute("domainCount", domainList.size());
            request.setAttribute("domainList", domainList);
            // True only when the state domain is one of the two group names, in any letter case.
            request.setAttribute("isLinuxMacGroup", domainName!=null &&  (domainName.equalsIgnoreCase("linuxosgroup") ||
        			domainName.equalsIgnoreCase("macosgroup")));

            // The state parameter wins unless it is null, blank or "none" in any case. For
            // example, "None" keeps CORP, while "SALES" replaces it.
            initialDomain = (domainName == null || domainName.trim().length() <= 0 || domainName.equalsIgnoreCase("none")) ? initialDomain : domainName;
            request.setAttribute("domainSelect", initialDomain);
            int selectedComputersCount =0;
            JSONObject selectedComputerList = new JSONObject();
            DataObject selectedDo = SoMUtil.getInstance().getSelectedComputer(userID, customerID);
            if (selectedDo != null && !selectedDo.isEmpty()) {
            	// The count is the number of DCSelectedComputer rows, taken before the rows are
            	// grouped.
            	selectedComputersCount =selectedDo.size("DCSelectedComputer");
                Iterator iterator = selectedDo.getRows("DCSelectedComputer");
                while (iterator.hasNext()) {
                	JSONArray jsonArray = new JSONArray();
                    Row row = (Row) iterator.next();
                    Object computerName = row.get("COMPUTER_NAME");
                    String containerName = (String) row.get("CONTAINER_NAME");
                    // Groups computer names by container. For example, rows (PC1, OU1), (PC2, OU1)
                    // and (PC3, OU2) give {"OU1":["PC1","PC2"],"OU2":["PC3"]}.
                    if(selectedComputerList.containsKey(containerName))
                    	jsonArray =(JSONArray)selectedComputerList.get(containerName);
                    jsonArray.add(computerName);
                    selectedComputerList.put(containerName, jsonArray);
                    
                }
            }
            ScriptEngineManager manager = new ScriptEngineManager();
            ScriptEngine jsEngine = manager.getEngineByName("JavaScript");
            // Runs the JavaScript engine's global encodeURIComponent on the grouped map, so the
            // page receives it URI-encoded. If no JavaScript engine is registered, getEngineByName
            // returns null and the call throws into the catch, which skips every attribute after
            // this one.
            request.setAttribute("SELECTED_COMPUTERS_LIST", ((Invocable) jsEngine).invokeFunction("encodeURIComponent",selectedComputerList));
            request.setAttribute("fromPage", fromPage == null ? "addComputers" : fromPage);
            // The remote office page uses the "som" action; every other origin, including a
            // missing fromPage, uses "somComputersConf".
            request.setAttribute("actionToCall", fromPage != null && fromPage.equalsIgnoreCase("remoteOffice") ? "som" : "somComputersConf");
            if(fromPage != null && fromPage.equalsIgnoreCase("remoteOffice")){
            	// For the remote office page the count is reported as zero, while the selection
            	// list above is still published.
            	selectedComputersCount = 0;
            }
            request.setAttribute("SELECTED_COMPUTERS_COUNT", new Integer(selectedComputersCount));
            DataObject branchOffDO = BranchOfficeUtil.getBranchOfficeDO(customerID);
            List branchNameList = DCCoreUserHandler.constructUserHashFromBranchDO(branchOffDO);
            request.setAttribute("branchNameList", branchNameList);
            JSONObject agentSettingsJSON = new JSONObject();
            // Tells the page whether Mac and Linux agent settings are configured for this
            // customer.
            agentSettingsJSON.put("isMac", SoMWebClientUtil.checkMacAgentSettings(customerID));
            agentSettingsJSON.put("isLinux", SoMWebClientUtil.checkLinuxAgentSettings(customerID));
            request.setAttribute("osPlatformServer", agentSettingsJSON);
            JSONObject osPlatformJSON = new SoMAddComputersAction().processOSForSelectedComputer(customerID);
            request.setAttribute("osPlatform", osPlatformJSON);
            // Runs last; initialDomain can be null here when no AD domain exists and no state
            // domain was given.
            requestDomainSynch(initialDomain, request);
        } catch (Exception e) {
        	  SyMLogger.getSoMLogger().log(Level.SEVERE, "Exception in processPreRendering of SoMTreeListViewAjaxController..", e);
        }
        return viewUrl;
    }

	/**
	 * Method - requestDomainSynch
	 * Starts a sync of the given AD domain if it has not been synced yet,
	 * otherwise sets its current sync state on the request.
	 * @param domainName
	 * @param request
	 */

	private void requestDomainSynch(String domainName,HttpServletRequest request){
		// Does nothing unless the domain is known and flagged as AD. A Container row for its
		// NetBIOS name under the current customer means the domain was synced before.
		try{
			Properties domainInfo = DomainHandler.getInstance().getDomainInfo(domainName);
			if(domainInfo != null && (Boolean)domainInfo.get("IS_AD_DOMAIN") ){
				Criteria cri = new Criteria(Column.getColumn("Container", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL,false);
				cri = cri.and(new Criteria(Column.getColumn("Container", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL));
				DataObject domainDO = SyMUtil.getPersistenceLite().get("Container", cri);
				DomainSynchExecutor dSynchExecutor = new DomainSynchExecutor();
				Long domainID = (Long)domainInfo.get("RESOURCE_ID");
				// With no Container row the domain has never been synced, so a sync for this one
				// domain ID starts now on behalf of the logged-in user. The numeric operation and
				// update codes are passed to the executor unchanged.
				if(domainDO == null || domainDO.isEmpty()){
					if(CustomerInfoUtil.getInstance().isMSP() || CustomerInfoUtil.getInstance().isSAS()){
						request.setAttribute("initialMSPSynch", Boolean.TRUE);
					}
					Properties userProps = new Properties();
					userProps.put("operationType", 50);
					userProps.put("domainIDs", Collections.singletonList(domainID));
					userProps.put("userID", SYMClientUtil.getCurrentlyLoggedInUserID(request));
					userProps.put("updateType", 5000);
					dSynchExecutor.executeNow(userProps);
					request.setAttribute("synchInProgress", Boolean.TRUE);
				}else{
						// A running sync only sets synchInProgress. A finished sync renders from
						// the database with its last sync time. A failed sync publishes the error
						// message for the domain's stored error code.
						if(!dSynchExecutor.isADSynchInProgress(domainID)){
							if(!dSynchExecutor.isADSynchFailed(domainID)){
								request.setAttribute("lastSynchTime", SyMUtil.getDate(dSynchExecutor.getLastSynchTime(domainID)));
								request.setAttribute("renderType", "onDB");
							}else{
								LDAPErrorHandler errHandler = new LDAPErrorHandler();
								request.setAttribute("synchInProgress", Boolean.FALSE);
								request.setAttribute("synchFailed", Boolean.TRUE);
								request.setAttribute("responseMsg", replaceDomainName(SoMWebClientUtil.getADUpdateFailureMsg(errHandler.getErrorCodeForDomain(domainID)), domainName));
							}
						}else{
							request.setAttribute("synchInProgress", Boolean.TRUE);
						}
				}
			}
		}catch(Exception ex){
			SyMLogger.getSoMLogger().log(Level.SEVERE, "Exception in requesting domain synch..", ex);
		}
	}

	/**
	 * Replaces every "{0}" with a link whose text is the escaped domain name and which calls
	 * toggleDIV on the credential panel, and every "{1}" with the escaped name in single quotes.
	 * For example, with domain A&B, "{1} failed" becomes "'A&amp;B' failed".
	 */
	public String replaceDomainName(String message, String domainName){
		String encodedDomainName = escapeHtml(domainName);
		String replaceText = "<a href=javascript:toggleDIV('DOMAIN_CREDENTIAL_DIV');>" + encodedDomainName + "</a>";
		message = message.replace("{0}", replaceText);
		message = message.replace("{1}", "'" + encodedDomainName + "'");
		return message;
	}

	/**
	 * Escapes the five HTML-significant characters; for example, a<b becomes a&lt;b. A null input
	 * returns null.
	 */
	private static String escapeHtml(String value){
		if(value == null){
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			switch(c){
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
