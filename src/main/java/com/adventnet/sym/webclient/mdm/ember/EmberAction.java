/*
 * These Struts dispatch handlers open Ember-rendered MDM pages. Each handler first sets request
 * attributes that name the selected top tab, its message key and its URL. The values differ
 * between the DC edition (CustomerInfoUtil.isDC()) and other editions. The geofencing and
 * fence-policy handlers also add one to a per-customer usage counter. All handlers forward to
 * "emberAction", except that the compliance tab forwards to "emberActionDC" under DC.
 */
package com.adventnet.sym.webclient.mdm.ember;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.mdm.server.metracker.MEMDMTrackParamManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class EmberAction extends DispatchAction {

    /**
     * Highlights the GeoFencing tree entry and counts each view under the fence repository
     * tracking module.
     */
    public ActionForward showGeoFencing(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        setDeviceMgmtTabParams(request);
        request.setAttribute("selectedTreeElem", "GeoFencing");
        Long customerId = MSPWebClientUtil.getCustomerID(request);
        MEMDMTrackParamManager.getInstance().incrementTrackValue(customerId, "FENCE_REPOSITORY_MODULE", "MDM_GEOFENCE_FENCE_REPOSITORY_TAB_COUNT");
        return mapping.findForward("emberAction");
    }

    /**
     * Highlights FencePolicy but records the visit under the device compliance module's tab click
     * counter.
     */
    public ActionForward showFencePolicy(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        setDeviceMgmtTabParams(request);
        request.setAttribute("selectedTreeElem", "FencePolicy");
        Long customerId = MSPWebClientUtil.getCustomerID(request);
        MEMDMTrackParamManager.getInstance().incrementTrackValue(customerId, "DEVICE_COMPLIANCE_MODULE", "MDM_COMPLIANCE_TAB_CLICK_COUNT");
        return mapping.findForward("emberAction");
    }
    
    /**
     * No usage counter is incremented here, and the tree is disabled through
     * setComplianceTabParams.
     */
    public ActionForward showComplianceTab(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        setComplianceTabParams(request);
        String fwdName = "emberAction";
        if (CustomerInfoUtil.isDC()) {
            fwdName = "emberActionDC";
        }
        return mapping.findForward(fwdName);
    }
    
    /**
     * Under DC, the MDM tab home page is selected; otherwise, the Manage tab pointing at the group
     * list is selected.
     */
    private void setDeviceMgmtTabParams(HttpServletRequest request){
       if(CustomerInfoUtil.isDC()){
             request.setAttribute("selectedTab", "MDM");
             request.setAttribute("selectedTabKey","dc.mdm.MDM");
             request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=showHomePage");
         }else{
             request.setAttribute("selectedTab", "Manage");
             request.setAttribute("selectedTabKey","dc.mdm.manage");
             request.setAttribute("selectedTabURL", "/mdmGroup.do?ac=listMDMGroups");
         }
    }
    
    /**
     * The DC branch sets the same values as setDeviceMgmtTabParams; otherwise, the Compliance tab
     * URL routes back to showComplianceTab with an Ember hash route to the compliance list.
     */
    private void setComplianceTabParams(HttpServletRequest request){
        if(CustomerInfoUtil.isDC()){
            request.setAttribute("selectedTab", "MDM");
            request.setAttribute("selectedTabKey","dc.mdm.MDM");
            request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=showHomePage");
        }else{
            request.setAttribute("selectedTab", "Compliance");
            request.setAttribute("selectedTabKey","mdm.common.Compliance");
            request.setAttribute("selectedTabURL", "/mdmAction.do?actionToCall=showComplianceTab#/mdmp/compliance/listCompliance");
        }
        // This is set in both editions, unlike in setDeviceMgmtTabParams.
        request.setAttribute("treeDisabled", "true");
        
    }
}
