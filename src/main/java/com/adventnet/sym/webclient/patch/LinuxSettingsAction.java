/*
 * Serves the Red Hat and SUSE patch settings screens as a Struts DispatchAction, where each public
 * method is one action picked by the actionToCall value in the request. Methods returning
 * ActionForward either redirect and return null or fill request attributes and forward to a page.
 * Void methods write a JSON reply or only pass request values to LinuxPatchUtil. The home, intro,
 * details and wizard actions redirect to one another based on the stored Red Hat credentials,
 * nominated computers and SUSE product keys of the current customer. Two private helpers set
 * navigation attributes and choose an admin variant of the forward name, or return notAuthorized
 * when a role is missing.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.util.LinuxPatchUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;

import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.simple.JSONObject;

public class LinuxSettingsAction extends DispatchAction {
    /**
     * Sends the user to the details page only when the customer has both a Red Hat credential and
     * nominated computers, and to the intro page otherwise. It returns null because the response
     * is already a redirect.
     */
    public ActionForward redhatHomePage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        boolean isCredAdded = LinuxPatchUtil.getInstance().isRedhatCredentialAdded(customerID);
        boolean isComputersNominated = LinuxPatchUtil.getInstance().isRedhatComputersNominated(customerID);
        String selectedTab = request.getParameter("selectedTab");
        // A missing selectedTab defaults to PatchMgmt so the redirect URL always carries a tab.
        if(selectedTab == null)
        {
              selectedTab = "PatchMgmt";
        }        
        if(isCredAdded && isComputersNominated){
            QuickLoadUtil.redirectURL("/linuxSettings.do?actionToCall=redhatDetailsPage&selectedTab="+selectedTab, request, response);
            return null;
        }else{
            QuickLoadUtil.redirectURL("/linuxSettings.do?actionToCall=redhatIntroPage&selectedTab="+selectedTab, request, response);
            return null;
        }
    }
    
    public ActionForward redhatIntroPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String forward = "redhatIntroPage";
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        boolean isCredAdded = LinuxPatchUtil.getInstance().isRedhatCredentialAdded(customerID);
        boolean isComputersNominated = LinuxPatchUtil.getInstance().isRedhatComputersNominated(customerID);
        // The flag tells the intro page that setup is already complete; when setup is not complete
        // the attribute is left unset rather than set to false.
        if(isCredAdded && isComputersNominated){
           request.setAttribute("redhatConfigured", "true");
        }
        // This must run after forward is set, since the helper may append _admin or replace the
        // name with notAuthorized.
        forward = setRHCommonReqAtt(request,forward);
        return mapping.findForward(forward);
    }
    
    /**
     * Writes the intro JSON for the given statusType straight to the response, with no forward
     * afterwards.
     */
    public void redhatIntroJSON(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String statusType = request.getParameter("statusType");
        JSONObject redhatIntroJSON = LinuxPatchUtil.getInstance().getRedhatIntroJSON(statusType);
        response.getWriter().write(redhatIntroJSON.toJSONString());
    }
    
    public ActionForward redhatDetailsPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        Row credRow = DBUtil.getRowFromDB("RedhatCredentials", "CUSTOMER_ID", customerID);
        JSONObject nominatedJSON = LinuxPatchUtil.getInstance().getRedhatNominatedList(customerID);
        String selectedTab = request.getParameter("selectedTab");
        if(selectedTab == null)
        {
              selectedTab = "PatchMgmt";
        }
        // Falls back to the intro page only when there is neither a credential row nor any
        // nominated computer. A customer with just one of the two still sees this page, while
        // redhatHomePage needs both.
        if(credRow == null && nominatedJSON.size()<=0){
            QuickLoadUtil.redirectURL("/linuxSettings.do?actionToCall=redhatIntroPage&selectedTab="+selectedTab, request, response);
            return null;
        }else{
            String forward = "redhatDetailsPage";
            forward = setRHCommonReqAtt(request,forward);
            // Without a credential row the page gets an empty username and a null account status.
            String rh_username = credRow == null ? "" : (String)credRow.get("RH_USERNAME");
            Integer acc_status = credRow == null ? null : (Integer)credRow.get("ACCOUNT_STATUS");
            
            request.setAttribute("rh_username", rh_username);
            request.setAttribute("acc_status", acc_status);
            request.setAttribute("nominationDetails", LinuxPatchUtil.getInstance().getRedhatNominationDetails(customerID));
            LinuxPatchUtil.getInstance().handleRedhatSyncStatus(false);
            return mapping.findForward(forward);
        }
    }
    
    public ActionForward redhatSettingsWizard(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String forward = "redhatSettingsWizard";
        forward = setRHCommonReqAtt(request,forward);
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        Row credRow = DBUtil.getRowFromDB("RedhatCredentials", "CUSTOMER_ID", customerID);
        
        // isModify is yes when a credential row already exists, so the wizard opens on saved
        // details instead of an empty form.
        String isModify = credRow != null ? "yes" : "no";
        request.setAttribute("isModify", isModify);
        String rh_username = credRow == null ? "" : (String)credRow.get("RH_USERNAME");
        request.setAttribute("rh_username", rh_username);
        
        JSONObject computersJSON = LinuxPatchUtil.getInstance().getRedhatComputersList(customerID);
        request.setAttribute("computersJSON", computersJSON);
        JSONObject nominatedJSON = LinuxPatchUtil.getInstance().getRedhatNominatedList(customerID);
        request.setAttribute("nominatedJSON", nominatedJSON);
        
        String rhTab = request.getParameter("rhTabName");
        // The nomination tab opens only when it is requested and a credential row exists. Every
        // other case, including a missing rhTabName, falls back to the credential tab.
        if(rhTab != null && rhTab.equalsIgnoreCase("nomination_tab") && credRow != null){
            request.setAttribute("rhTabName", "nomination_tab");
        }else{
            request.setAttribute("rhTabName", "credential_tab");
        }
        request.setAttribute("NS_ENABLED", DCApiFactoryProvider.getNotificationServiceAPI().isNSEnabled());
        return mapping.findForward(forward);
    }
    
    /**
     * Passes the submitted username and password, with the customer id, to LinuxPatchUtil and
     * writes the JSON it returns.
     */
    public void validateRedhatAccount(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        String username = request.getParameter("rh_username");
        String password = request.getParameter("rh_password");
        JSONObject validMsg = LinuxPatchUtil.getInstance().validateRedhatAccount(username, password, customerID);
        response.getWriter().write(validMsg.toJSONString());
    }
    
    /**
     * Writes nothing to the response. A missing or non-numeric resource_id makes Long.parseLong
     * throw NumberFormatException before LinuxPatchUtil is called.
     */
    public void validateRedhatNomination(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        Long resource_id =  Long.parseLong(request.getParameter("resource_id"));
        String os_edition = request.getParameter("os_edition");
        LinuxPatchUtil.getInstance().validateRedhatNomination(resource_id, os_edition, customerID);
    }
    
    /**
     * Takes the same inputs as validateRedhatNomination but writes the nomination status back as
     * JSON.
     */
    public void getSubscriptionValidStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        Long resource_id =  Long.parseLong(request.getParameter("resource_id"));
        String os_edition = request.getParameter("os_edition");
        JSONObject validMsg = LinuxPatchUtil.getInstance().getRedhatNominationStatus(resource_id, os_edition, customerID);
        response.getWriter().write(validMsg.toJSONString());
    }
    
    public void initiateOndemandSync(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String resource_str =  request.getParameter("resource_id");
        if(resource_str != null && !resource_str.equals("")){
            // resource_id holds comma-separated ids, and each one is trimmed, so "12, 15" syncs 12
            // and then 15. split drops trailing empty parts, but an empty middle part, as in
            // "12,,15", throws after 12 has already been synced.
            String[] resources = resource_str.split(",");
            for (String resource : resources) {
                LinuxPatchUtil.getInstance().initiateOndemandSync(Long.parseLong(resource.trim()));
            }
        }
    }
    
    public void getRedhatSyncStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // resource_id is required here; without it parseLong throws and no JSON is written.
        Long resource_id =  Long.parseLong(request.getParameter("resource_id"));
        JSONObject validMsg = LinuxPatchUtil.getInstance().getRedhatSyncStatus(resource_id);
        response.getWriter().write(validMsg.toJSONString());
    }
    
    public void saveRedhatNominatedAgents(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        Long customer_id = CustomerInfoUtil.getInstance().getCustomerId();
        // Only non-empty ids are added, under the keys server, client and workstation. The map can
        // hold zero to three entries and is passed on even when it is empty.
        HashMap<String,Long> redhatAgents = new HashMap();
        String server_resouce_id_str =  request.getParameter("server_resource_id");
        if(server_resouce_id_str != null && !server_resouce_id_str.equals("")){
            redhatAgents.put("server",Long.parseLong(server_resouce_id_str));
        }
        String client_resouce_id_str =  request.getParameter("client_resource_id");
        if(client_resouce_id_str != null && !client_resouce_id_str.equals("")){
            redhatAgents.put("client",Long.parseLong(client_resouce_id_str));
        }
        String workstation_resouce_id_str =  request.getParameter("workstation_resource_id");
        if(workstation_resouce_id_str != null && !workstation_resouce_id_str.equals("")){
            redhatAgents.put("workstation",Long.parseLong(workstation_resouce_id_str));
        }
        LinuxPatchUtil.getInstance().saveRedhatNominatedAgents(customer_id, redhatAgents);
    }
    
    /**
     * Needs both the PatchMgmt_Admin and All_Managed_Computer roles, otherwise it returns
     * notAuthorized and ignores forward. An Admin tab in any letter case, or the PMP edition,
     * appends _admin, so redhatDetailsPage becomes redhatDetailsPage_admin. Every other case keeps
     * the name and marks PatchMgmt as the selected tab.
     */
    private String setRHCommonReqAtt(HttpServletRequest request, String forward){
        if(request.isUserInRole("PatchMgmt_Admin") && request.isUserInRole("All_Managed_Computer")){
            request.setAttribute("selectedTreeElem", "redhatLinuxSettings");
            request.setAttribute("selectedMainTree", "settings");
            String selectedTab = request.getParameter("selectedTab");            
            if((selectedTab != null && selectedTab.equalsIgnoreCase("Admin")) || CustomerInfoUtil.isPMP()){
                request.setAttribute("selectedTab", "Admin");
                forward = forward + "_admin";
            }else{
                request.setAttribute("selectedTab", "PatchMgmt");
            }
            return forward;
        }else{
            return "notAuthorized";
        }
    }
    
    
    public void saveSUSEProductKey(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        // Only the desktop and server keys that were filled in go into the map, so it can hold
        // zero, one or two editions.
        HashMap<String,String> suseKeys = new HashMap();
        String desktopKey = request.getParameter("desktop");
        if(desktopKey != null && !desktopKey.equals("")){
            suseKeys.put("desktop", desktopKey);
        }
        String serverKey = request.getParameter("server");
        if(serverKey != null && !serverKey.equals("")){
            suseKeys.put("server", serverKey);
        }
        LinuxPatchUtil.getInstance().addOrUpdateSuseProductKeys(suseKeys, customerID );
        // The token scheduler is created only after the keys have been passed on for storage.
        LinuxPatchUtil.getInstance().createSuseTokenScheduler(24);
    }
    
    public void validateSUSEProductKey(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Checks one key against one edition and writes the JSON result, without storing anything.
        String key = request.getParameter("key");
        String edition = request.getParameter("edition");
        JSONObject validJSON = LinuxPatchUtil.getInstance().validateSUSEProductKey(key, edition);
        response.getWriter().write(validJSON.toJSONString());
    }
    
    
    public ActionForward suseIntroPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String forward = "suseIntroPage";
        String selectedTab = request.getParameter("selectedTab");
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        DataObject suseDO = SyMUtil.getPersistence().get("SuseProductKeys", new Criteria(Column.getColumn("SuseProductKeys", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        // Any stored product key sends the user on to the settings wizard, so the intro appears
        // only before SUSE is set up.
        if(suseDO != null && !suseDO.isEmpty()){
            QuickLoadUtil.redirectURL("/linuxSettings.do?actionToCall=suseSettingsWizard&selectedTab="+selectedTab, request, response);
            return null;
        }
        String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
        // The instance is obtained before the static isClosedNetwork flag is read.
        DownloadManager.getInstance();
        // proxy_defined is true only when the proxy_defined parameter reads "true" in any letter
        // case and the network is not closed. A missing parameter counts as false.
        if(proxyDefined!=null && proxyDefined.equalsIgnoreCase("true") && !DownloadManager.isClosedNetwork ){
            request.setAttribute("proxy_defined", "true");
        }else{
            request.setAttribute("proxy_defined", "false");
        }
        forward = setSUSECommonReqAtt(request,forward);
        return mapping.findForward(forward);
    }
    
    
    public ActionForward suseSettingsWizard(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String forward = "suseSettingsPage";
        String selectedTab = request.getParameter("selectedTab");
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        DataObject suseDO = SyMUtil.getPersistence().get("SuseProductKeys", new Criteria(Column.getColumn("SuseProductKeys", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        // Stored keys go to the page as an edition-to-key map, with both sides HTML-encoded. If
        // two rows share an edition, the row read later wins.
        if(suseDO != null && !suseDO.isEmpty()){
            Iterator iter = suseDO.getRows("SuseProductKeys");
            HashMap<String,String> keysMap = new HashMap();
            while(iter.hasNext()){
                Row row = (Row)iter.next();
                keysMap.put(DMIAMEncoder.encodeHTML((String)row.get("OS_EDITION")), DMIAMEncoder.encodeHTML((String)row.get("PRODUCT_KEY")));
            }
            request.setAttribute("prodKeys", keysMap);
        }else{
                String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
                DownloadManager.getInstance();
                // This is the exact inverse of the intro page's proxy test. With no stored keys,
                // the wizard opens only when a proxy is defined and the network is not closed, and
                // prodKeys is then left unset. Otherwise the user goes back to the intro.
                if(proxyDefined== null || !proxyDefined.equalsIgnoreCase("true") || DownloadManager.isClosedNetwork ){
                    QuickLoadUtil.redirectURL("/linuxSettings.do?actionToCall=suseIntroPage&selectedTab="+selectedTab, request, response);
                    return null;
                }
        }
        forward = setSUSECommonReqAtt(request,forward);
        return mapping.findForward(forward);
    }
    
    
    /**
     * Follows the same role and tab rules as setRHCommonReqAtt but marks the SUSE tree element, so
     * suseSettingsPage becomes suseSettingsPage_admin for the Admin tab.
     */
    private String setSUSECommonReqAtt(HttpServletRequest request, String forward){
        if(request.isUserInRole("PatchMgmt_Admin") && request.isUserInRole("All_Managed_Computer")){
            request.setAttribute("selectedTreeElem", "suseLinuxSettings");
            request.setAttribute("selectedMainTree", "settings");
            String selectedTab = request.getParameter("selectedTab");
            if((selectedTab != null && selectedTab.equalsIgnoreCase("Admin")) || CustomerInfoUtil.isPMP()){
                request.setAttribute("selectedTab", "Admin");
                forward = forward + "_admin";
            }else{
                request.setAttribute("selectedTab", "PatchMgmt");
            }
            return forward;
        }else{
            return "notAuthorized";
        }
    }
}
