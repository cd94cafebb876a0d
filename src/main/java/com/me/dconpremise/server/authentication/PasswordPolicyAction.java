/*
 * Struts dispatch actions that show and save the password policy as JSON written straight to the
 * response. Each acts only for a login holding the Common_Write role. Both return null so no
 * forward follows, and exceptions are only logged.
 */
package com.me.dconpremise.server.authentication;

import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.authentication.DMOnPremiseUserUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

public class PasswordPolicyAction extends DispatchAction {

	private static Logger logger = Logger.getLogger("UserManagementLogger");

	public ActionForward showPasswordPolicy(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
		try {
			long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			boolean isAdmin= DMUserHandler.isUserInRole(loginID, "Common_Write");
			// Without the Common_Write role, nothing is written to the response.
			if(isAdmin){
				JSONObject policyDetails = DMOnPremiseUserUtil.getPasswordPolicyDetails();
				// A null or empty stored policy is replaced by the default one before writing.
				if(policyDetails!=null && policyDetails.length()>0){
					response.getWriter().write(policyDetails.toString());  
				}else {
					policyDetails=DMOnPremiseUserUtil.getDefaultPasswordPolicy();
					response.getWriter().write(policyDetails.toString());
				}
			} 
		}
		catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception in showPasswordProfile Action", ex);
		}
		return null;

	}

	public ActionForward savePasswordPolicy(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response){
		try{	
			long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			boolean isAdmin = DMUserHandler.isUserInRole(loginID, "Common_Write");
			if(isAdmin){
				// A missing passwordPolicyDetObj parameter ends the request with nothing written.
				// A value that is not valid JSON throws in the JSONObject constructor and is
				// logged by the inner catch.
				String passwordPolicyStr = request.getParameter("passwordPolicyDetObj");
				if(passwordPolicyStr!=null){
					try{
						JSONObject passwordPolicyObj = new JSONObject(passwordPolicyStr);
						boolean isUpdated = DMOnPremiseUserUtil.addOrUpdatePasswordPolicy(passwordPolicyObj);
						// The reply is a JSON object with STATUS SUCCESS or FAILED and a localized
						// MESSAGE. Both are chosen from the boolean returned by
						// addOrUpdatePasswordPolicy, e.g. false gives STATUS FAILED.
						String saveMsg = isUpdated?I18N.getMsg("dc.uac.PASSWORDPOLICY.SAVE_SUCCESS", new Object[0]):I18N.getMsg("dc.uac.PASSWORDPOLICY.SAVE_FAILED", new Object[0]);
						String status = isUpdated?"SUCCESS":"FAILED";
						JSONObject responseJSON = new JSONObject();
						responseJSON.put("STATUS",  status);
						responseJSON.put("MESSAGE",saveMsg);
						response.setContentType("application/json");
						response.getWriter().write(responseJSON.toString()); 
					}catch(Exception ex){
						logger.log(Level.SEVERE, "Exception in savePasswordPolicy Action", ex);
					}
				}
			}
		} catch(Exception e){
			logger.log(Level.SEVERE, "Exception in savePasswordPolicy Action", e);
		}
		return null;
	}
}
