/*
 * Gathers Apple DEP account, profile, device-count and server-sync data for one customer and an
 * optional token, stores them as request attributes, and picks the page to forward to. Counts and
 * sync details are fetched first, and a failure there is only logged, leaving zero counts and an
 * empty sync object. If the stored account or profile JSON is missing or empty, account details
 * are rebuilt through manageAccountDetails and both are read again. Failures in that path set a
 * string "error" attribute and forward to the details view at once. A request with no token, or
 * with an "addServer" attribute, is sent to the accounts list instead.
 */
package com.adventnet.sym.webclient.mdm.enroll.adep;

import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.mdm.core.enrollment.DEPAdminEnrollmentHandler;
import com.me.mdm.server.adep.ADEPServerSyncHandler;
import com.me.mdm.server.adep.AppleDEPAccountDetailsHandler;
import com.me.mdm.server.adep.AppleDEPProfileHandler;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

public class AppleDEPShowDetailsAction extends DispatchAction {

    /**
     * Shared by every dispatch method of this action; all failures below are logged here at
     * SEVERE.
     */
    public Logger                logger = Logger.getLogger("MDMEnrollment");

    /**
     * Struts dispatch target, so every forward it returns is one of two names:
     * "showDEPAccAndProfileDetails" or "showDEPAccounts".
     */
    public ActionForward showDEPAccAndProfileDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        // Tab attributes depend only on the product type, so they are set before any lookup can
        // fail and stay in place on every error forward.
        if (DMApplicationHandler.isMdmProduct()) {
            request.setAttribute("selectedTab", "Enroll");
            request.setAttribute("selectedTabKey", "dc.mdm.general.enrollment");
            request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=listMdmRequests");
        } else {
            request.setAttribute("selectedTab", "MDM");
            request.setAttribute("selectedTabKey", "dc.mdm.MDM");
            request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=showHomePage");
        }

        Long tokenID = null;
        // Parsed outside any try block, so a non-numeric tokenID is not caught in this method; an
        // absent one stays null and means "no specific token" to the handlers below.
        if(request.getParameter("tokenID")!=null){
        	tokenID = Long.parseLong(request.getParameter("tokenID"));
        }
        
        JSONObject accountObject = null;
        JSONObject profileObject = null;
        AppleDEPDeviceAction.setDEPPageMessageProperties(request);
        request.setAttribute("setInnerTab", "showAccDetails");
        request.setAttribute("selectedTreeElem", "depEnrollment");
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        DEPAdminEnrollmentHandler handler = new DEPAdminEnrollmentHandler();
        
    	// This one object is later passed to both getAccountJSON and manageAccountDetails;
    	// DEP_TOKEN_ID is left out entirely when no token was given.
    	JSONObject tokenjson = new JSONObject();
		try {
			tokenjson.put("CUSTOMER_ID", customerID);
			if(tokenID!=null) {
				tokenjson.put("DEP_TOKEN_ID", tokenID);
			}
		}catch (Exception exp){
			logger.log(Level.SEVERE, "Exception while retrieving tokenId & customerId", exp);
		}
        
        // The three calls share one try, so a throw stops the rest: if getAdminEnrolledDeviceCount
        // throws, unAssignedCount keeps its fetched value, enrolledDEPDeviceCount stays 0 and
        // depSyncDetails stays empty.
        int unAssignedCount = 0;
        int enrolledDEPDeviceCount = 0;
        JSONObject depSyncDetails = new JSONObject();
        try{
            unAssignedCount = handler.getUnenrolledDeviceCount(customerID, tokenID);
            enrolledDEPDeviceCount = handler.getAdminEnrolledDeviceCount(customerID, tokenID);
            depSyncDetails = ADEPServerSyncHandler.getInstance(tokenID, customerID).getDEPServerSyncDetails();
        }
        catch(Exception e){
            logger.log(Level.SEVERE, "Exception in getDepDeviceDetails", e);
        }
        try {
            accountObject = AppleDEPAccountDetailsHandler.getInstance().getAccountJSON(tokenjson);
            profileObject =AppleDEPProfileHandler.getInstance(tokenID, customerID).getDEPProfileDetails();
            // Attributes are set only for non-empty objects here; the final values are written
            // again after the refresh step.
            if(accountObject!=null && accountObject.length()!=0) {
            	request.setAttribute("accountJSON", accountObject);	
            }
            if(profileObject!=null && profileObject.length()!=0) {
            	request.setAttribute("profileJSON", profileObject);	
            }
        }catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while retrieving account details", e);
            request.setAttribute("error", true);
            return mapping.findForward("showDEPAccAndProfileDetails");
        }
        request.setAttribute("unAssignedDeviceCount",unAssignedCount);
        request.setAttribute("enrolledDEPDeviceCount", enrolledDEPDeviceCount);
        request.setAttribute("depSyncDetails", depSyncDetails);
        // optString yields an empty string when a key is absent, so "error" is set to "" unless
        // the sync details carry one; later branches may overwrite it.
        request.setAttribute("error",depSyncDetails.optString("error"));
        request.setAttribute("depServerName",depSyncDetails.optString("depServerName"));
        request.setAttribute("msgTokenID",depSyncDetails.optString("tokenID"));
        // Any single gap triggers the refresh: for example, a present account with an empty
        // profile still calls manageAccountDetails and reloads both objects.
        if ((accountObject == null || profileObject == null || accountObject.length() == 0 || profileObject.length() == 0 )) {
          
        	try {
				AppleDEPAccountDetailsHandler.getInstance().manageAccountDetails(tokenjson);
				accountObject = AppleDEPAccountDetailsHandler.getInstance().getAccountJSON(tokenjson);
			} catch (IOException e) {
				request.setAttribute("error", "networkError");
				logger.log(Level.SEVERE, "Exception in manageAccountDetails", e);
				return mapping.findForward("showDEPAccAndProfileDetails");
            }catch(Exception e){
            	request.setAttribute("error", "JSONException");
                logger.log(Level.SEVERE, "Exception in manageAccountDetails", e);
				return mapping.findForward("showDEPAccAndProfileDetails");
            }
            try {
                profileObject = AppleDEPProfileHandler.getInstance(tokenID, customerID).getDEPProfileDetails();
            } catch (SyMException e) {
                logger.log(Level.SEVERE,    "Exception while retrieving account details(Account details not populated)", e);
                logger.log(Level.SEVERE, "Error code : ", e.getErrorCode());
                logger.log(Level.SEVERE, "Error key : ", e.getErrorKey());
				// Error code 401 shares the "JSONException" label with rebuild failures; any other
				// code is reported as "otherError".
				if (e.getErrorCode() == 401) {
					request.setAttribute("error", "JSONException");
					return mapping.findForward("showDEPAccAndProfileDetails");
				} else {
					request.setAttribute("error", "otherError");
					return mapping.findForward("showDEPAccAndProfileDetails");
				}
            }catch (IOException e) {
            	request.setAttribute("error", "networkError");
				logger.log(Level.SEVERE, "Exception in manageAccountDetails", e);
				return mapping.findForward("showDEPAccAndProfileDetails");
            }catch (Exception e) {
                logger.log(Level.SEVERE,    "Exception while retrieving account details(Account details not populated)", e);
                request.setAttribute("error", "otherError");
				return mapping.findForward("showDEPAccAndProfileDetails");
            }
            
        }
        // Set unconditionally, and the reloaded objects are not checked again, so they may still
        // be empty here.
        request.setAttribute("accountJSON", accountObject);
        request.setAttribute("profileJSON", profileObject);
        // The attribute is read as a String set earlier in the request and replaced with Boolean
        // true for the accounts page.
        if(request.getAttribute("addServer")!=null && (Boolean.parseBoolean((String)request.getAttribute("addServer")))){
        	request.setAttribute("addServer", true);
    		return mapping.findForward("showDEPAccounts");
    	}
    	// Without a token there is no single account to show, so the accounts list is used.
    	if(tokenID==null){
    		return mapping.findForward("showDEPAccounts");
    	}
    	return mapping.findForward("showDEPAccAndProfileDetails");
    }
}
