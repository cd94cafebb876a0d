/*
 * Extends the framework role-management Struts action to prepare the add-user and modify-user
 * forms. For those two actions, execute gathers license state, roles, custom groups, remote
 * offices, language settings and, for MSP setups, customer lists. It puts them on the request and
 * returns without delegating. For AddRole and UpdateRole it passes the posted role list through
 * UEMEditionHandler, then hands off to the superclass, which also handles every other action.
 * Helpers load branch offices, turn selected group or office maps into tree-node JSON, and strip a
 * user's current selections from the available lists.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.me.dc.server.license.UEMEditionHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.webclient.admin.RoleManagementAction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONException;
import org.json.simple.JSONObject;

public class DCCoreRoleManagementAction extends RoleManagementAction {

	/**
	 * Shared by execute and the static helpers; it writes to the named UserManagementLogger rather
	 * than a class-named logger.
	 */
	private static Logger logger = Logger.getLogger("UserManagementLogger");


	/**
	 * Every exception, including a NumberFormatException from a non-numeric loginID or scopeID, is
	 * logged and rethrown as a RuntimeException, so callers see an unchecked failure rather than
	 * IOException or ServletException.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
			try {
			String actionToCall = request.getParameter("actionToCall");
				if (actionToCall != null
						&& (actionToCall.equalsIgnoreCase("addUserForm")
								|| actionToCall.equalsIgnoreCase("modUserForm"))) {

					String loggedOnUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
					request.setAttribute("LOGGEDONUSER", loggedOnUser);

					TreeMap roleList = new TreeMap();
					String userName = "";
					String roleID = "";
					String roleName = "";
					String email = "";
					String phNum = "";
					String loginID = "";
					String contactinfoID = "";
					String userLimt = "Not Reached";
					String scopeID = "";
					boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
                    String domainName = "";
					
					DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
					String licenseType = dcLicenseHandler.getLicenseType();
					String noOfTechnBuy = dcLicenseHandler.getNoOfTechnicians();
					Boolean isLangPackEnabled = DCLicenseHandler.getInstance().isLanguagePackEnabled();
					
					// The user-limit check is skipped when the license type is "T", leaving
					// USERLIMT at "Not Reached" whatever the actual count.
					if(!(licenseType.equals("T"))) {
					boolean isUserLimitReached = LicenseProvider.getInstance().isUserLimitReached();
					if(isUserLimitReached) {
						userLimt = "Reached";
					}
					}
					roleList = SyMUtil.getInstance().getRoleList(DCLicenseHandler.getInstance().getProductType());

					
					// Add form: every field stays empty, so scopeID "" later maps to scope 0 and
					// USERMAPPEDTO becomes ALL.
					if (actionToCall != null
							&& actionToCall.equalsIgnoreCase("addUserForm")) {
						
						userName = "";
						roleID = "";
						roleName = "";
						email = "";
						phNum = "";
						loginID = "";
						
						String parameters = ProductUrlLoader.getInstance().getValue("trackingcode")+"&did="+SyMUtil.getDIDValue();
						// The default message links to the store page; it is replaced by the
						// localized language-select message when the language pack is enabled.
						String multiLangMsg = "<a class='blueTxt' href='"+I18N.getMsg(ProductUrlLoader.getInstance().getValue("store_url"))+"' target='_blank'>Buy Multilanguage Pack</a>, to localize Desktop Central in your language";
						if(isLangPackEnabled){
							multiLangMsg = I18N.getMsg("dc.common.language_select", ProductUrlLoader.getInstance().getValue("prodUrl")+"/product-roadmap-add-details.html?ZCID=185542000021375003&feature=Localization");
						}
						request.setAttribute("multiLangMsg", multiLangMsg);
						// A new user gets the current session's locale, while the modify branch
						// reads the edited user's stored locale by login id.
						request.setAttribute("PERSONALISE_LANGUAGE",I18NUtil.getUserLocaleFromSession().toString());

					} else if (actionToCall != null
							&& actionToCall.equalsIgnoreCase("modUserForm")) {
						userName = request.getParameter("loginName");
						roleName = request.getParameter("roleName");
						email = request.getParameter("emailID");
						phNum = request.getParameter("phNum");
						loginID = request.getParameter("loginID");
						domainName = request.getParameter("domainName");
                        contactinfoID = request.getParameter("contactinfoID");
						scopeID = request.getParameter("scopeID");
                        // The request may carry the literal strings "null" or "undefined" for an
                        // unset scope; both fall back to "0", which maps to ALL below.
                        if(scopeID == null || scopeID.equalsIgnoreCase("null") || scopeID.equalsIgnoreCase("undefined"))  {
                            scopeID = "0"; 
                        }
                        if((domainName != null && !domainName.equalsIgnoreCase("null")) && !domainName.equalsIgnoreCase("undefined")) {
                            domainName = domainName.trim().toUpperCase();
                        } else {
                            domainName = "Local";
                        }
						// Long.parseLong throws on a missing or non-numeric loginID, and the outer
						// catch turns that into a RuntimeException.
						request.setAttribute("PERSONALISE_LANGUAGE",I18NUtil.getUserLocaleFromDB(Long.parseLong(loginID))+"");
					}
					
					request.setAttribute("USERNAME", userName.trim());					
					request.setAttribute("ROLENAME", roleName);
					request.setAttribute("EMAIL", email);
					request.setAttribute("PHNUM",phNum);
					request.setAttribute("LOGINID", loginID);
					request.setAttribute("CONTACTINFOID", contactinfoID);
					request.setAttribute("actionToCall", actionToCall);
					request.setAttribute("ROLELIST", roleList);
					request.setAttribute("USERLIMT", userLimt);
					List uniqueCGList = getCustomGroupList();
					List roList = getRemoteOfficeList(null);
					// Scope codes: 0 gives ALL, 1 gives CG and anything else gives RO, so scopeID
					// "2" yields RO. A non-numeric scopeID throws here.
					Long scope = scopeID.equalsIgnoreCase("")?new Long(0):Long.valueOf(scopeID);
                    String userMappedTo = (scope == 0 ? "ALL" : (scope == 1 ? "CG" : "RO"));
					// Only an existing user (non-empty loginID) has current mappings. The selected
					// groups and offices are exposed both as lists and as tree-node JSON, then
					// removed from the available lists so each entry appears on one side only.
					if (loginID!= null && !loginID.equalsIgnoreCase("")) {
						List selectedCGList = DCCoreUserHandler.getUserMappingCG(Long.parseLong(loginID),true);
						List selectedROList = DCCoreUserHandler.getUserMappingRO(Long.parseLong(loginID),true);
						request.setAttribute("CUSTOMGROUPSELECTEDLIST", selectedCGList);
						request.setAttribute("REMOTEOFFICESELECTEDLIST", selectedROList);
						// Type 101 reads custom-group keys; 1 falls into the remote-office branch
						// of getNodeTreeJSONFromListOfIds.
						request.setAttribute("dcCgSelectedTreeNode",getNodeTreeJSONFromListOfIds(selectedCGList,101).toJSONString());
						request.setAttribute("roSelectedTreeNode",getNodeTreeJSONFromListOfIds(selectedROList,1).toJSONString());
						// removeSelectedFromList edits the list in place and is skipped when the
						// selection is null, since it would iterate that list.
						if(selectedCGList != null)
						uniqueCGList= removeSelectedFromList(uniqueCGList, selectedCGList, "CUSTOM_GP_ID");
						if(selectedROList != null)
						roList = removeSelectedFromList(roList, selectedROList, "REMOTE_OFF_ID");
					}
                    request.setAttribute("USERMAPPEDTO", userMappedTo);
					request.setAttribute("CUSTOMGROUPLIST", uniqueCGList);
					request.setAttribute("REMOTEOFFICELIST",roList);
					request.setAttribute("IsMSP",isMsp);	
					request.setAttribute("NOOFTECHBUY",noOfTechnBuy);
					request.setAttribute("LOCALES",SyMUtil.getLocalesProperties());
					request.setAttribute("ISLANGUAGEPACKENABLE",!isLangPackEnabled);

					
					// MSP only: customers already assigned to the edited user are removed from the
					// logged-in user's customer list, so the two lists shown are disjoint.
					if(isMsp){
						List selectedCustomerList = new ArrayList();
						if (loginID!= null && !loginID.equals("")) {
						Long userID=DCCoreUserHandler.getDCUserID(Long.valueOf(loginID));
						selectedCustomerList = CustomerInfoUtil.getInstance().getCustomersForUser(userID);
						request.setAttribute("SELECTEDCUSTOMERLIST", selectedCustomerList);
						}
						Long userId=ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
						// Copied into a new ArrayList so the removeAll below alters only this
						// copy, not the collection returned by CustomerInfoUtil.
						List customerList = new ArrayList(CustomerInfoUtil.getInstance().getCustomersForLoginUser(userId));
						if(customerList == null || customerList.size() == 0){
							request.setAttribute("customerAdded", "false");
						}
						customerList.removeAll(selectedCustomerList);
						request.setAttribute("CUSTOMERLIST", customerList);
					}
					// Both form branches end here: Struts does no forwarding for a null
					// ActionForward, and super.execute is not run for these actions.
					return null;

				} else if (actionToCall != null
						&& (actionToCall.equalsIgnoreCase("AddRole") || actionToCall
								.equalsIgnoreCase("UpdateRole"))) {
					// For role create or update, the posted role names go through
					// UEMEditionHandler.populationUEMRoles and the result is stored in
					// roleListOverirded before super.execute runs. Without a roleList parameter
					// the field is left unchanged.
					String[] roleList = request.getParameterValues("roleList");
					if (roleList != null) {
						roleListOverirded =  UEMEditionHandler
								.populationUEMRoles(roleList);
					}
				}
			return super.execute(mapping, form, request, response);
			}
			catch(Exception ex){
				logger.log(Level.SEVERE, "Error occured while execute user accounts", ex);
				throw new RuntimeException(ex);
			}
		}

    /**
     * Looks up the DCLoginExtn row by LOGIN_ID and returns its SCOPE, or 0 when no row exists.
     */
    protected Long getLoginScope(Long loginID) throws DataAccessException {
                Row loginExtnRow = new Row("DCLoginExtn");
                loginExtnRow.set("LOGIN_ID", loginID);
                DataObject dobj = SyMUtil.getPersistence().get("DCLoginExtn", loginExtnRow);
                if(dobj.isEmpty()){
                    return 0L;
                }else{
                Row loginScope = dobj.getFirstRow("DCLoginExtn");
                return (Long)loginScope.get("SCOPE");
                }
     }
	private static List getCustomGroupList(){
			List customGpList = CustomGroupingHandler.getUniQueCustomGroups();
			return customGpList;
		}

	/**
	 * Builds one Hashtable per branch office with REMOTE_OFF_ID and REMOTE_OFF_NAME, in name
	 * order; a null customerId lists offices of all customers. Any failure is logged and the rows
	 * gathered so far are returned, possibly an empty list.
	 */
	private static ArrayList getRemoteOfficeList(Long customerId){
        ArrayList nameList = new ArrayList();
        try {

            DataObject dataObject = createBODataObjectForFilter(customerId);

            Iterator iter = dataObject.getRows("BranchOfficeDetails");
            while (iter.hasNext()) {
                Row row = (Row)iter.next();

                Hashtable branchHash = new Hashtable();

                branchHash.put("REMOTE_OFF_ID", row.get("BRANCH_OFFICE_ID"));

                String branchName = (String)row.get("BRANCH_OFFICE_NAME");
                branchHash.put("REMOTE_OFF_NAME", branchName);
                nameList.add(branchHash);
            }
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting list of branch office names...",e);
        }
        return nameList;
    }


    /**
     * Selects every column of BranchOfficeDetails sorted ascending by BRANCH_OFFICE_NAME, and adds
     * a CUSTOMER_ID equality filter only when customerId is non-null.
     */
    private static DataObject createBODataObjectForFilter(Long customerId) throws DataAccessException{
            Criteria customerIdCriteria = null;

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));

            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            Column nameCol = Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME");

            SortColumn sortCol = new SortColumn(nameCol, true);
            selectQuery.addSortColumn(sortCol);

            if (customerId != null) {
                customerIdCriteria = new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                selectQuery.setCriteria(customerIdCriteria);
            }


            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            return dataObject;

        }
	
	/**
	 * Maps each id to a node object holding NODE_ID, NODE_NAME and a fixed NODE_STYLE, keyed by
	 * the id string; null or empty input gives an empty object. Values are read with
	 * String.valueOf, so a missing key yields "null", and duplicate ids keep only the last entry.
	 * For example, {CUSTOM_GP_ID=5, CUSTOM_GP_NAME=Sales} with type 101 gives
	 * {"5":{NODE_ID:"5",NODE_NAME:"Sales",...}}.
	 */
	public static JSONObject getNodeTreeJSONFromListOfIds(List   resourceIds, int type) throws DataAccessException, JSONException {
        JSONObject resourceJSON = new JSONObject();
        String tableName = null;
        if (resourceIds == null || resourceIds.isEmpty()) {
            return resourceJSON;
        }
        String resourceNameColumn = null;
        String resourceIdColName = null;
        // 101 selects custom groups, anything else remote offices
        if(type == 101){
            resourceNameColumn = "CUSTOM_GP_NAME";
            resourceIdColName = "CUSTOM_GP_ID";
        }
        else{
            resourceIdColName = "REMOTE_OFF_ID";
            resourceNameColumn = "REMOTE_OFF_NAME";
        }
        String style = "background-color: #eee;color: #000; font:12px Arial, Helvetica, sans-serif; text-decoration:none;";
        for(int i=0;i<resourceIds.size();i++){
             Map map  =  (Map)resourceIds.get(i);
             String  resourceId = String.valueOf(map.get(resourceIdColName));
             String  resourceName = String.valueOf(map.get(resourceNameColumn));
             JSONObject resourcePropJSON = null;
             resourcePropJSON = new JSONObject();
             resourcePropJSON.put("NODE_ID",resourceId);
             resourcePropJSON.put("NODE_NAME",resourceName);
             resourcePropJSON.put("NODE_STYLE",style);
             resourceJSON.put(resourceId, resourcePropJSON);
        }
        return resourceJSON;
    }   
/**
 * Removes from uniqueList, in place, every Hashtable whose compareString value matches one in
 * selectedList, and returns that same list. Both lists must hold Hashtables with Long values under
 * compareString, or the casts fail.
 */
public static List removeSelectedFromList(List uniqueList, List selectedList, String compareString){
        List arrayList = new ArrayList();
        Hashtable hash ;
            for(int i=0; i<selectedList.size(); i++){
            hash = (Hashtable) selectedList.get(i);
            arrayList.add((Long) hash.get(compareString));

            }
            for(int i=0; i<uniqueList.size(); i++){
                hash = (Hashtable) uniqueList.get(i);
                if(arrayList.contains((Long) hash.get(compareString))){
                    // Stepping i back after remove keeps the element that shifted into slot i from
                    // being skipped. For ids [5,7,7,9] with 7 selected, both 7s are removed and 9
                    // is still checked.
                    uniqueList.remove(i);
                    i--;
                }
            }
        return uniqueList;
    }
}
