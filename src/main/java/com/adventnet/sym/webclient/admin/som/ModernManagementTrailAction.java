/*
 * Handles the modern management (UEM) trial page through Struts dispatch.
 * showTrailModernManagement fills request attributes for the page, records that the user has seen
 * it, and works out how many of the 30 trial days remain. enableTrailModernManagement turns the
 * trial on and redirects to enrollment or the computer list. Both methods require the
 * Settings_Write role and return null with no forward when it is missing. The enable path also
 * requires an Enterprise license.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.SoMUtil;
import com.me.dc.server.license.UEMTrailHandler;
import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class ModernManagementTrailAction extends DispatchAction {
	Logger logger = Logger.getLogger(ModernManagementTrailAction.class.getName());
	
	
	public ActionForward showTrailModernManagement(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response){
	    request.setAttribute("selectedTab","Admin");
	    request.setAttribute("selectedTreeElem","modernManagement");
	    // Demo mode is stored as the string true or false; in demo mode a localized not-supported
	    // message is added as well.
	    String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
        request.setAttribute("isDemoMode", isDemoMode);
        if (isDemoMode.equals("true")) {
             try {
              request.setAttribute("demoModeMessage",I18N.getMsg("desktopcentral.common.demo.Action_Not_Support", new Object[0]));
            }catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception in setAdminTab()", ex);
              }
        }
   
        // The role check comes after the demo attributes are set, so a refused request still has
        // them but gets no forward.
        if (!checkAdminRole(request)) {
			logger.log(Level.WARNING, "User does not have admin privilege ");
			return null;
		}
        try {
        	Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
			// exploreUEM is set to false on each visit by an admin. A failure is logged and the
			// page still loads.
			SyMUtil.updateUserParameter(userId, "exploreUEM", "false");
			logger.log(Level.INFO, "Userparams table updated for param name='exploreUEM' and paramvaluse='false' for userid : "+userId);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error in updating updateUserParameter ", e);
		}

		String uemTrailEnable = UserMgmtUtil.getUserMgmtParameter(UEMTrailHandler.uemTrailEnableKey);
		// A missing setting becomes an empty string, so the equals check below cannot fail on null
		// and the page sees a blank status.
		uemTrailEnable = uemTrailEnable != null ? uemTrailEnable : "";
		request.setAttribute("uemTrailStatus", uemTrailEnable);
		if(uemTrailEnable.equals("Enabled")){
			String uemTrailEnabledTime = UserMgmtUtil.getUserMgmtParameter(UEMTrailHandler.uemTrailEnableTimeKey);
			
			// The stored enable time must follow the dd MMM yyyy HH:mm:ss pattern. For example, a
			// trial enabled 10.5 days ago gives 10 whole days and 20 remaining. One enabled 45
			// days ago gives 0, never a negative count.
			long date_long = DateTimeUtil.dateInLong(uemTrailEnabledTime,"dd MMM yyyy HH:mm:ss");
			long differenceDays = calculateDaysDiff(date_long,System.currentTimeMillis());
			long remainingDays =differenceDays< 30 ? (30 - differenceDays):0; 
			request.setAttribute("uemTrailRemainingDays", remainingDays);
		}
	    return mapping.findForward("showModernpage");
	}

	/**
	 * Counts whole days between start and end in milliseconds, truncated toward zero by integer
	 * division over 86,400,000 ms. An end before start gives a zero or negative result.
	 */
	public long calculateDaysDiff(long start, long end) {
		long diffTime = end - start;
		return diffTime / (1000 * 60 * 60 * 24);
	}
	
	public boolean checkAdminRole(HttpServletRequest request) {
		return request.isUserInRole("Settings_Write");
	}
	
	/**
	 * True only when both product type and license version equal Enterprise exactly; either being
	 * null or different gives false.
	 */
	public boolean checkEnterpriseEdition(){
		String licenseType = LicenseProvider.getInstance().getProductType();
		String licenseVersion = LicenseProvider.getInstance().getLicenseVersion();
		if(licenseVersion != null && licenseVersion.equals("Enterprise") && licenseType != null && licenseType.equals("Enterprise")){
			return true;
		}
		return false;
	}
	
	public ActionForward enableTrailModernManagement(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		logger.log(Level.INFO, "Entering into enableUemTrail");
		if (!checkAdminRole(request)) {
			logger.log(Level.WARNING, "User does not have admin privilege ");
			return null;
		}
		if(!checkEnterpriseEdition()){
			logger.log(Level.WARNING, "Customer is not in registered Enterprise Edition");
			return null;
		}
		// The trial is enabled before the redirect is chosen. If either computer-to-device count
		// (argument 1 or 0) is positive, the user goes to the MDM enrollment page with template
		// 31; otherwise the user goes to the managed computers view.
		UEMTrailHandler.enableUemTrail();
		String fwdString = "";
		int compToDevCountNotEq = SoMUtil.getInstance().getComputerToDeviceCount(1);
		int compToDevCountEq = SoMUtil.getInstance().getComputerToDeviceCount(0);
		if((compToDevCountNotEq > 0) || (compToDevCountEq > 0)){
			fwdString = "/mdmAdminEnroll.do?actionToCall=showDetails&enrollmentTemplate=31";
		}
		else{
			fwdString = "/som.do?actionToCall=showManagedComputers";
		}
		// The response is sent as a redirect, so null is returned to stop Struts from also
		// forwarding.
		QuickLoadUtil.redirectURL(fwdString, request, response);
		return null;
	}
}
