/*
 * Serves the replication policy pages and their AJAX calls as a Struts DispatchAction, where the
 * request's dispatch parameter picks which public method runs. Page methods set request attributes
 * and return a forward, while data methods write JSON or plain text straight to the response and
 * return null so Struts renders nothing more. Add and update share upsertPolicyDetails, which
 * delegates to ReplicationPolicyUtil and logs an event built from the returned STATUS and MESSAGE;
 * delete logs its outcome the same way. Several methods check through MSPWebClientUtil that the
 * customer owning the data is managed by the logged-in user before answering or changing anything.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReplicationPolicyAction extends DispatchAction {
	
    /**
     * Static and shared with every other class that asks for the RemoteOfficeMgmtLogger name, so
     * these entries land in the remote office management log.
     */
    private static Logger logger = Logger.getLogger("RemoteOfficeMgmtLogger");
	
	public ActionForward showReplicationPolicyDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
        try{
        	// MSP setups get the logged-in user's customer list for the page; other setups instead
        	// get a license check that may turn off enterprise-only features.
        	if(CustomerInfoUtil.getInstance().isMSP()){
        		Long userId= ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        		List customerList = CustomerInfoUtil.getInstance().getCustomersForLoginUser(userId);  
    			request.setAttribute("CUSTOMERLIST", customerList);
        	}
        	else{
	    		String licenseVersion = DCLicenseHandler.getInstance().getLicenseVersion();
				String licenseType = DCLicenseHandler.getInstance().getLicenseType();
				String productType = DCLicenseHandler.getInstance().getProductType();
				// Because && binds tighter than ||, this reads licenseVersion != null && ((product
				// type is none of the four listed && license type is not "T") || license type is
				// "F"). Example: product "Enterprise" with license "F" still sets the flag, while
				// "Enterprise" with "R" does not. A null product or license type throws here and
				// is logged by the catch below.
				if(licenseVersion != null && (!productType.equalsIgnoreCase("Enterprise") && !productType.equalsIgnoreCase("UEM") && !productType.equalsIgnoreCase("Patch") && !productType.equalsIgnoreCase("Tools_Professional") && !licenseType.equalsIgnoreCase("T") || licenseType.equalsIgnoreCase("F"))){
					request.setAttribute("ENTERPRISE_ENABLE", "false");
				}
	    	}
        }catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception in showReplicationPolicyDetails of ReplicationPolicyAction", ex);
        }
		
		// Set after the try so it applies even when the customer or license lookup failed.
		request.setAttribute("setFooter", "false");
		
		// The popup variant returns early, without the tab and tree navigation attributes set
		// below.
		if(request.getParameter("isPopup")!=null)
		{
			return mapping.findForward("addModifyReplicationPolicyPopup");
		}
		
		request.setAttribute("selectedTab", "Admin");
		request.setAttribute("summarypage", "true");
		request.setAttribute("reportId", "500");
		request.setAttribute("selectedTreeElem", "replicationPolicy");
		
		// PMP products reuse this page under the Home tab, so this overrides the Admin tab set
		// above.
		if(CustomerInfoUtil.isPMPProduct()){
			request.setAttribute("disableTreeNavigation", false);
			request.setAttribute("selectedTab", "Home");
		}
		
		return mapping.findForward("replicationPolicy");
	}
	
	public ActionForward addPolicyDetails(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
	{
		try{
			upsertPolicyDetails(request,response,Boolean.FALSE);
		}catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception in addPolicyDetails of ReplicationPolicyAction", ex);
        }
		// Null tells Struts not to forward, because upsertPolicyDetails has already written the
		// JSON body.
		return null;
	}

	public ActionForward updatePolicyDetails(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
	{
		try{
			upsertPolicyDetails(request,response,Boolean.TRUE);
		}catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception in addPolicyDetails of ReplicationPolicyAction", ex);
        }
		return null;
	}
	 /**
	 * Adds or updates a replication policy and logs the outcome as an event.
	 * @param isUpdate: true if update is the operation
	 * @throws Exception
	 */
	private void upsertPolicyDetails(HttpServletRequest request,  HttpServletResponse response,boolean isUpdate) throws Exception{
		
		// The parameter must hold JSON object text; a malformed value makes the constructor throw,
		// which propagates to the calling method's catch, and then no response body is written.
		String policyDetailsStr = request.getParameter("policyDetails");
		JSONObject policyDetails = new JSONObject(policyDetailsStr);
		ReplicationPolicyUtil repPolicyUtil = new ReplicationPolicyUtil();
		JSONObject responseJSON =  isUpdate ?  repPolicyUtil.updatePolicyDetails(policyDetails)	: repPolicyUtil.addReplicationPolicy(policyDetails);

					String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
					// get throws if STATUS or MESSAGE is absent, and the casts expect string
					// values.
					String status = (String)responseJSON.get("STATUS");
					String statusRemarks = (String)responseJSON.get("MESSAGE");
					int eventId ;
					// StringUtils.equals is null-safe, so any status other than exactly "SUCCESS"
					// is logged as a failure event.
					if(StringUtils.equals(status, "SUCCESS")){
						eventId = isUpdate ? EventConstant.REP_POLICY_UPD_SUCCESS : EventConstant.REP_POLICY_ADD_SUCCESS;
					}else{
						eventId = isUpdate ? EventConstant.REP_POLICY_UPD_FAILED : EventConstant.REP_POLICY_ADD_FAILED;
					}
					// The page sends the customer as text ("-1" for the current customer); the add and
					// update put the customer's id in its place only when they succeed.
					String customerIDStr = String.valueOf(policyDetails.opt("customerId"));
					// Example: "7" gives customer 7; "-1" fails the digits-only pattern because of
					// the minus sign, and a missing key becomes the text "null", so both fall back
					// to the current session customer.
					Long customerID = customerIDStr.matches("\\d+") ? Long.valueOf(customerIDStr) : CustomerInfoUtil.getInstance().getCustomerId();
					// The event is logged before the response is written, so an exception from
					// addEvent leaves the client with no body.
					DCEventLogUtil.getInstance().addEvent(eventId, loginName, null, statusRemarks, null, true, customerID);
		response.setContentType("application/json");
		response.getWriter().write(responseJSON.toString());
	}

	public ActionForward fetchPolicyDetails(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
	{
		JSONArray responseJSON;
		try {
			String policyIdStr = request.getParameter("policyId");
			// A blank or absent policyId means list every policy of the current customer; a
			// non-numeric one throws and is caught below with nothing written.
			Long policyId = (policyIdStr!=null && policyIdStr.trim().length() !=0) ? Long.valueOf(policyIdStr) : null;
			Criteria custIdCirteria = null;
			Long custId = CustomerInfoUtil.getInstance().getCustomerId();
			if(policyId ==null)
			{
				// Used only for the list case, to restrict rows to the current customer; a lookup
				// by id uses no customer filter and relies on the ownership check after the fetch.
				custIdCirteria = new Criteria(new Column("ReplicationPolicyDetails", "CUSTOMER_ID"), custId, QueryConstants.EQUAL, Boolean.FALSE.booleanValue());
			}
			responseJSON = ReplicationPolicyUtil.fetchPolicyDetails(policyId,custIdCirteria);
			// Policies of customers not managed by the logged-in user are not returned
			if (responseJSON.length() != 0) {
				// Only the first row's CUSTOMER_ID is checked, and the cast requires the util to
				// store it as a Long.
				JSONObject policyDetails = (JSONObject)responseJSON.get(0);
				custId =  (Long)policyDetails.get("CUSTOMER_ID");
				if (!MSPWebClientUtil.isCustomerManagedByLoggedInUser(custId)) {
					responseJSON = new JSONArray();
					JSONObject resp = new JSONObject();
					// Denial is sent as the one-element array [{"status":"false"}], which the
					// client can tell apart from an empty policy list.
					resp.put("status", "false");
					responseJSON.put(resp);
					response.setContentType("application/json");
					response.getWriter().write(responseJSON.toString());
					return null;
				}
			}
			response.setContentType("application/json");
			response.getWriter().write(responseJSON.toString());
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while constructing ResponseJSON", ex);
		}
		return null;
	}

	public ActionForward fetchPolicyDetailsForCustomer(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
	{
		String customerIdStr = request.getParameter("CUSTOMER_ID");
		// Parsed outside any try, so a missing or non-numeric CUSTOMER_ID throws out of the method
		// to Struts.
		Long customerId = Long.parseLong(customerIdStr);
		JSONArray responseJSON = ReplicationPolicyUtil.fetchAvailablePolicyDetails(customerId);
		// Security check: only the managing user gets the customer's policies
		if (!MSPWebClientUtil.isCustomerManagedByLoggedInUser(customerId)) {
			// Returns with nothing written, so an unauthorised caller gets an empty body.
			return null;
		}
		try {
			response.setContentType("application/json");
			response.getWriter().write(responseJSON.toString());
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while constructing ResponseJSON", ex);
		}
		return null;
	}
	
	/**
	 * Used by showPolicyDetailsPage. An empty array counts as managed, since there is nothing to
	 * disclose, and any exception, such as a missing or non-Long CUSTOMER_ID, answers false so the
	 * page is denied.
	 */
	private boolean isPolicyManagedByLoggedInUser(JSONArray policies) {
		try {
			if (policies.length() == 0) {
				return true;
			}
			Long custId = (Long)((JSONObject)policies.get(0)).get("CUSTOMER_ID");
			return MSPWebClientUtil.isCustomerManagedByLoggedInUser(custId);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while checking the customer of the policy", ex);
			return false;
		}
	}

	 /**
	  * To delete policy details
	 */
	public ActionForward deletePolicyDetails(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
	{
		String policyIdStr = request.getParameter("policyId");
		if(policyIdStr !=null)	
		{
			// A non-numeric policyId throws NumberFormatException here, outside the try below.
			Long policyId = Long.valueOf(policyIdStr);
			JSONObject responseJSON = ReplicationPolicyUtil.deleteReplicationPolicy(policyId);
			try{
					// The body is written before the event is logged, so a logging failure does
					// not change what the client received.
					response.setContentType("application/json");
					response.getWriter().write(responseJSON.toString());
					
					String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
					String status = (String)responseJSON.get("STATUS");
					String statusRemarks = (String)responseJSON.get("MESSAGE");
					int eventId  = StringUtils.equals(status, "SUCCESS") ? EventConstant.REP_POLICY_DEL_SUCCESS : EventConstant.REP_POLICY_DEL_FAILURE;
					// Uses the fully qualified admin MSPWebClientUtil, not the imported framework
					// class of the same name, to read the customer id from the request.
					Long customerID =  com.adventnet.sym.webclient.admin.MSPWebClientUtil.getCustomerID(request);
					DCEventLogUtil.getInstance().addEvent(eventId, loginName, null, statusRemarks, null, true, customerID);
					
			} catch (Exception ex) {
				logger.log(Level.SEVERE, "Exception while constructing ResponseJSON", ex);
			}						
		}
		return null;
	}
	
	/**
	 * Return the Policy details page with the necessary params set
	 */
	public ActionForward showPolicyDetailsPage(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
	{	
		String policyIdStr = request.getParameter("policyId");
		String associatedRos = request.getParameter("AssociatedROs");

		// mandatory parameter policyIdStr
		if(policyIdStr !=null){
			Long policyId = Long.valueOf(policyIdStr);
			// Fetched by id alone with no customer criteria; ownership is checked right after
			// through isPolicyManagedByLoggedInUser.
			JSONArray policyDetails = ReplicationPolicyUtil.fetchPolicyDetails(policyId,null);
			if (!isPolicyManagedByLoggedInUser(policyDetails)) {
				return null;
			}
			// Any value of AssociatedROs, even an empty one, opens the associated remote offices
			// tab.
			String selectedPolicyTab =  (associatedRos !=null) ? "AssociatedROs" : "policyDetails";
			request.setAttribute("policyDetails",policyDetails.toString());
			request.setAttribute("selectedPolicyTab",selectedPolicyTab);
			return actionMapping.findForward("policyDetails");
		}
		
		return null;
	}
	
	/**
	 * Return the Policy id for the given policy name
	 */
	public ActionForward fetchPolicyIdForName(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response){
		String policyName = request.getParameter("policyName");
		String customerIdStr=request.getParameter("selectedCustomerId");
        Long customerId=null;
    	// Both parameters are required; without either one the response stays empty.
    	if(policyName !=null && customerIdStr !=null){  
    		customerId=Long.valueOf(customerIdStr);
    		// Outside MSP mode the selected customer is replaced by the default customer, but it
    		// is still parsed first, so a non-numeric value throws even then.
    		if(!CustomerInfoUtil.getInstance().isMSP()){
    			customerId=CustomerInfoUtil.getInstance().getDefaultCustomer();
    		}
			Long policyId = ReplicationPolicyUtil.fetchPolicyIdByName(policyName, customerId);
			JSONObject policyObj = new JSONObject();
			try{
				response.setContentType("application/json");
				// If fetchPolicyIdByName returns null, org.json's put drops the key and the client
				// receives {}.
				policyObj.put("policyId", policyId);
				response.getWriter().write(policyObj.toString());
			}catch(Exception ex){
				logger.log(Level.SEVERE, "Exception while constructing ResponseJSON in fetchPolicyIdForName", ex);
			}
		}
		return null;
	}
	
    /**
     * method to get no.of associated remote offices for a replication policy.
     */
    public ActionForward getAssociatedRemoteOfficesCount(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try{
            if(request.getParameter("id")!=null)
            {
                // The raw id string goes straight into the criteria, which matches relationship
                // rows of that policy, one per associated remote office.
                Criteria criteria=new Criteria(new Column("PolicyToBranchOfficeRel", "POLICY_ID"), request.getParameter("id"), QueryConstants.EQUAL);
                // Written as a bare number with no content type set, for example "3".
                response.getWriter().write(String.valueOf(DBUtil.getRecordCount("PolicyToBranchOfficeRel", "POLICY_ID", criteria)));
            }
        }catch(Exception ex){
            logger.log(Level.WARNING,"Exception getAssociatedRemoteOfficesCount : ",ex);
        }
        return null;
    }
    
    /**
     * method to update data transfer rate for a replication policy or 
     * all replication policies of a customer if data transfer rate is valid.
     */
    public ActionForward updateDTRForReplicationPolicy(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
    	try{
    		String updateType = request.getParameter("updateType");
    		// A missing or non-numeric customerID throws and is logged by the catch below, leaving
    		// an empty body.
    		Long customerID = Long.parseLong(request.getParameter("customerID"));
    		// The ownership check comes before any validation or update, so an unmanaged customer
    		// gets "Failure" even with a valid rate.
    		if (!MSPWebClientUtil.isCustomerManagedByLoggedInUser(customerID)) {
    			response.setContentType("text/plain");
    			response.getWriter().write("Failure");
    			return null;
    		}
    		Long dataTransferRateLAN = Long.valueOf(request.getParameter("dtrLAN"));
    		// Only these LAN rates are accepted; contains uses Long.equals, so dtrLAN=64 passes
    		// and 100 gets "Failure" without any update.
    		List validDTRList = new ArrayList();
    		validDTRList.add(Long.valueOf(0));
    		validDTRList.add(Long.valueOf(16));
    		validDTRList.add(Long.valueOf(32));
    		validDTRList.add(Long.valueOf(64));
    		validDTRList.add(Long.valueOf(128));
    		validDTRList.add(Long.valueOf(256));
    		validDTRList.add(Long.valueOf(512));
    		validDTRList.add(Long.valueOf(1024));
    		if(validDTRList.contains(dataTransferRateLAN)){
    			// A null updateType throws here and is caught below with nothing written. "All",
    			// in any case, updates every policy of the customer; any other value requires a
    			// numeric policyID for a single policy.
    			if(updateType.equalsIgnoreCase("All")){
    				ReplicationPolicyUtil repPolicyUtil = new ReplicationPolicyUtil();
    				repPolicyUtil.updateDTRForAllPolicies(customerID,dataTransferRateLAN);
    			}else{
    				Long policyID = Long.parseLong(request.getParameter("policyID"));
    				ReplicationPolicyUtil repPolicyUtil = new ReplicationPolicyUtil();
    				repPolicyUtil.updateDTRForPolicy(customerID,policyID,dataTransferRateLAN);
    			}
    			response.setContentType("text/plain");
    			response.getWriter().write("Success");
    		}else{
    			response.setContentType("text/plain");
    			response.getWriter().write("Failure");
    		}
        }catch(Exception ex){
            logger.log(Level.SEVERE,"Exception in updateDTRForReplicationPolicy of ReplicationPolicyAction", ex);
        }

    	return null;
    }
}
