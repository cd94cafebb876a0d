/*
 * Serves the data-protection dashboard through Struts dispatch methods, each picked by the method
 * name the request carries. showDPODashboard fills request attributes from per-customer counts,
 * USB settings, DPODashboardUtil totals and page messages, records the visit in feature tracking,
 * then forwards to the dpoDashboard view. Five other public methods each print one JSON object
 * straight to the response and return null so Struts does no forward. setDPOAVDataCustomized only
 * stores a setting. The class keeps no state beyond its logger.
 */
package com.adventnet.sym.webclient.admin.dpo;

import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.usb.USBDataUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.CommonUpdatesUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.simple.JSONObject;

public class DPODashboardAction extends DispatchAction {

	private static Logger logger = Logger.getLogger(DPODashboardAction.class.getName());
	
	public ActionForward setDPOAVDataCustomized(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The raw "value" parameter is stored unchanged; returning null leaves the response body
		// empty.
		String value = request.getParameter("value");
		SyMUtil.updateSyMParameter("DPO_AV_DATA_CUSTOMIZE", value);
		return null;
	}
	
	public ActionForward showDPODashboard(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		Long customerID = MSPWebClientUtil.getCustomerID(request);		
		
		request.setAttribute("selectedTab", "Admin");
		request.setAttribute("selectedTreeElem", "dpoDashboard");
		
		// Without a customer ID, the count and retention attributes fall back to 0 so the page
		// still gets numbers.
		if(customerID != null) {
			int managedCompCount = SoMUtil.getInstance().getManagedComputersCount(customerID, null);
			request.setAttribute("DPO_MC_COUNT", managedCompCount);
			CustomerInfoThreadLocal.setSkipCustomerFilter("false");
			Properties settingsProp = USBDataUtil.getInstance().getUsbSettings(customerID);
			// The cast needs DAYS_TO_MAINTAIN to be stored as an Integer, or it throws
			// ClassCastException; a missing key yields a null attribute.
			Integer historyMaintainDays = (Integer) settingsProp.get("DAYS_TO_MAINTAIN");
			request.setAttribute("USBMaintenanceDays", historyMaintainDays);
		}else {
			request.setAttribute("DPO_MC_COUNT", 0);
			request.setAttribute("USBMaintenanceDays", 0);
		}
		
		JSONObject pwsObj = DPODashboardUtil.getPSWCountDetails();
		request.setAttribute("MCwithPSWCount", pwsObj.get("MCwithPSWCount"));
		request.setAttribute("PSWCount", pwsObj.get("PSWCount"));
		
		request.setAttribute("USBCount", DPODashboardUtil.getUSBCount());
		
		MessageProvider msgPro = MessageProvider.getInstance();
		// The flag is turned off only around getPropertiesList and set back to true once it
		// returns, so other callers of this instance see it on.
		msgPro.isAutoCloseCountFromBackEnd = false;
		Properties msgProperty = msgPro.getPropertiesList("DPO_DASHBOARD_PAGE_MSG", null, customerID, request);
		msgPro.isAutoCloseCountFromBackEnd = true;
		request.setAttribute("messageProperties", msgProperty);
		
		request.setAttribute("SHOW_TREE_NAVIGATION", "false");
		
		// Counting runs after all attributes are set; its own failures are logged inside, so the
		// forward below still happens.
		this.updatePageClickCount();
		
		return mapping.findForward("dpoDashboard");
	}
	
	private void updatePageClickCount() {
		try {
			JSONObject dpoDashboardUsage = DCApiFactoryProvider.getFeatureTrackingAPI().getFeatureTrackingParams("DPO_DASHBOARD");
			
			// No stored params means a first visit: the count starts at 1 and both timestamps are
			// set to now.
			if(dpoDashboardUsage.isEmpty()) {
				dpoDashboardUsage.put("ClickCount", 1);
				dpoDashboardUsage.put("FirstClickTime", System.currentTimeMillis());
				dpoDashboardUsage.put("LastClickTime", System.currentTimeMillis());
			}else {
				// A later visit reads the stored count as a Long and adds one, for example 4
				// becomes 5. LastClickTime moves to now and FirstClickTime is kept.
				Long count = (Long) dpoDashboardUsage.get("ClickCount");
				count += 1;

				dpoDashboardUsage.put("ClickCount", count);
				dpoDashboardUsage.put("LastClickTime", System.currentTimeMillis());
				
			}
			DCApiFactoryProvider.getFeatureTrackingAPI().addOrUpdateFeatureTrackingParams("DPO_DASHBOARD", dpoDashboardUsage);
			
		}catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while updating page click count", e);
		}
		
	}
	
	public ActionForward getFWDisabledCount(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject fwCount = new JSONObject();
		
		DPODashboardUtil.getWindowsFWCount();
		DPODashboardUtil.getExternalFWCount();
		
		fwCount.put("WindowsFWCount", DPODashboardUtil.getWindowsFWCount());
		fwCount.put("ExternalFWCount", DPODashboardUtil.getExternalFWCount());
		
		response.getWriter().print(fwCount);
		
		return null;
		
	}
	
	public ActionForward getBitLockerDisabledCount(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject bitlockerCount = new JSONObject();		
	
		bitlockerCount.put("bitlockerCount", DPODashboardUtil.getBitlockerCount());
		
		response.getWriter().print(bitlockerCount);
		
		return null;
		
	}
	
	public ActionForward getEOLCount(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject EOLCount = new JSONObject();
		
		// The eolOS value is expected to be a JSON array text, for example ["x","y"], which
		// becomes the array {"x","y"} passed to getEOLCount.
		String eolOSList = CommonUpdatesUtil.getInstance().getValue("eolOS");
		
		
		// A null or empty value skips parsing and reports 0; text that is not valid JSON would
		// make the JSONArray constructor throw.
		if(eolOSList != null && !eolOSList.isEmpty()) {
			JSONArray eolOSListArray = new JSONArray(eolOSList);
			String[] osList = null;
			if (eolOSListArray != null) {
		        int length = eolOSListArray.length();
		        osList = new String[length];
		        for (int i = 0; i < length; i++) {
		        	// optString turns each entry into its string form instead of failing on
		        	// entries that are not strings.
		        	osList[i] = eolOSListArray.optString(i);
		        }
			}
			EOLCount.put("EOLCount", DPODashboardUtil.getEOLCount(osList));
		}else {
			EOLCount.put("EOLCount", 0);
		}
		
		response.getWriter().print(EOLCount);
		
		return null;
		
	}
	
	public ActionForward getDataAccessControlData(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject dacData = DPODashboardUtil.getDataAccessControl();
		
		response.getWriter().print(dacData);
		
		return null;
		
	}
	
	public ActionForward getUserAccessControlData(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		Long customerID = MSPWebClientUtil.getCustomerID(request);
		// The customer ID is passed through as returned, so it may be null when the request has
		// none.
		JSONObject uacData = DPODashboardUtil.getUserAccessControl(customerID);
		
		response.getWriter().print(uacData);
		
		return null;
		
	}
	
}
