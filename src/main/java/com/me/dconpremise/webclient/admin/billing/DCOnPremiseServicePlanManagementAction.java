/*
 * Answers a request for the available time zones by writing them as JSON straight to the response.
 * A framework configuration flag chooses the source: the country provider's time zone table when
 * the flag is set, otherwise SyMUtil's list.
 */
package com.me.dconpremise.webclient.admin.billing;

import com.adventnet.sym.server.admin.billing.ServicePlanManagementAction;
import com.me.devicemanagement.framework.utils.FrameworkConfigurations;
import com.me.devicemanagement.onpremise.server.general.CountryProvider;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;

import java.util.LinkedHashMap;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONObject;

public class DCOnPremiseServicePlanManagementAction extends ServicePlanManagementAction{
	private static Logger logger = Logger.getLogger(DCOnPremiseServicePlanManagementAction.class.getName());
	@Override
	public ActionForward getAvailableTimezone(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
		super.initialiseServicePlanAction(request);
		LinkedHashMap hmp=null;
		// Read from the country_provider configuration; if the property is absent it defaults to
		// false, so SyMUtil's list is used.
		boolean isLimitedTimeDetails=((Boolean) FrameworkConfigurations.getSpecificPropertyIfExists("country_provider", "limited.user.personalise.timezones.enabled", false)).booleanValue();
		if(isLimitedTimeDetails){
			hmp = CountryProvider.getInstance().getTimeZoneStringFromTimeZoneDB();
		}
		else{
			hmp = SyMUtil.getAvailableTimeZone();
		}
		response.getWriter().println(new JSONObject(hmp)); 
		// The JSON is already written to the response, so a null forward tells Struts not to
		// render a view.
		return null;
		
	}
	
}
