/*
 * Handles the inventory screens for grouping software under a parent software entry: the group
 * list page, the add/edit form, saving, deleting, viewing members and listing selectable software
 * by OS. The page and form actions put attributes on the request and forward to named views. Save
 * and delete instead write a small XML alert object straight to the response and return null.
 * Saving removes any previous group first, then regroups and refreshes summaries, license details
 * and complete-summary flags, and reruns the prohibition work for prohibited groups. The by-OS
 * listing records a per-technician call marker in a cache so that an out-of-date reply can be
 * flagged to the page.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.inventory.InvAutoUninstallSWUtils;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvProhibitedSWReqUtil;
import com.adventnet.sym.server.inventory.InvSWUtils;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Struts DispatchAction calls the public method whose name matches the dispatch parameter in the
 * request; the URLs built in setNavigationProps pass it as actionToCall.
 */
public class InvManageSWGroups extends DispatchAction {
    
    static String className = InvManageSWGroups.class.getName();
    static Logger logger = Logger.getLogger(className);
    
    /**
     * Fills the attributes for the group list page, which is shown with view name InvSWGroups. The
     * scan flag and navigation are set outside the try, so they are present even when the
     * scheduler lookup fails.
     */
    public ActionForward manageSWGroups(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
      
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            logger.log(Level.INFO, "Inventory Management : Request for managing software groups");
            request.setAttribute("selectedTab", "Inventory");
            request.setAttribute("selectedTreeElem", "groupSW");
            boolean invScanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);
            request.setAttribute("invScanDone", invScanDone);
            // Stores the breadcrumb path in the servlet context, which every request shares, and
            // puts the view properties on this request.
            setNavigationProps( request );
            try {
                 // If any call in this block throws, the attributes after it stay unset, but the
                 // page is still forwarded.
                 boolean scheduleDisabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("InvScanTaskScheduler");
                 request.setAttribute("isSchedulerDisabled", scheduleDisabled);
                request.setAttribute("viewName", "InvSWGroups");
                request.setAttribute("isColumnsTrimmed", ModifyMCColumnTrimUtils.getInstance().getViewColumnTrimStatus("InvSWGroups"));
         } catch(Exception ex) {
             logger.log(Level.WARNING, "Inventory Management : Exception occured while getting inventory schedule status", ex);
         }
        return mapping.findForward("manageSWGroups");
    }
    
    /**
     * A groupID parameter means an existing group is being edited. Without it, the form gets an
     * empty member list and the defaults below: auto-grouping off and version pattern "*". Any
     * exception is only logged, and the form is forwarded with whatever attributes were set before
     * the failure.
     */
    public ActionForward addOrEditGroups(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) { 
        logger.log(Level.INFO, "Inventory Management : Request for adding or editing software groups");
        try {
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            request.setAttribute("selectedTab", "Inventory");
            ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("InventoryMgmt", "Add_Group_Software");
            String groupID = request.getParameter("groupID");
            Long parentSWID = null;
            List groupedSWList = new ArrayList(); 
            HashMap autoGroupingMap = new HashMap();
            autoGroupingMap.put("isAutoGroupingEnabled",false);
            autoGroupingMap.put("versionRegex","*");
            if(groupID != null) {
                logger.log(Level.INFO,"Inventory Management : Request for modifying group : "+groupID);
                // A non-numeric groupID throws NumberFormatException here, which the first catch
                // logs.
                parentSWID = new Long(groupID);
                String groupName = InvSWUtils.getInstance().getSoftwareDisplayName(parentSWID);
                request.setAttribute("groupName", groupName);
                // The form sends this back as previousParentID, which tells updateSWGroups to
                // delete the old group before regrouping.
                request.setAttribute("previousParentID", parentSWID);
                logger.log(Level.INFO,"Inventory Management : parent Software ID : "+parentSWID);
                groupedSWList = InvSWUtils.getInstance().getGroupedSW(parentSWID);
                autoGroupingMap = InvSWUtils.getInstance().getGroupingVersionDetails(parentSWID);
            }
            ArrayList osList = InvDBUtil.getInstance().getAvailableOSTypes(customerID);
            request.setAttribute("availableOSCount", osList.size());
            request.setAttribute("availableOSList", osList);
            request.setAttribute("groupedSWList", groupedSWList);
            request.setAttribute("groupedSWCount", groupedSWList.size());
            request.setAttribute("autoGroupingMap", autoGroupingMap);
        }
        catch (NumberFormatException e) {
               logger.log(Level.SEVERE, "NumberFormatException Occurred : ", e);
        }
        catch (Exception e) {
               logger.log(Level.SEVERE, "Exception Occurred : ", e);
        }
        return mapping.findForward("editGroup");            
    }
    
    /**
     * Saves a group from the form parameters: parentSWID, groupName, childSWIDs, enableAutoGroup,
     * versionRegex, isUpdate and, on edit, previousParentID. It returns null because the reply is
     * written directly to the response as a gpSwAlerts XML object carrying ALERT_MSG.
     */
    public ActionForward updateSWGroups(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
        try {
            logger.log(Level.INFO, "Inventory Management : Request for saving software groups");
            Long startTime = System.currentTimeMillis();
            int childSWCount = 0;
            String parentSWIDStr = request.getParameter("parentSWID");
            String groupName = request.getParameter("groupName");
            String isUpdate = request.getParameter("isUpdate");
            // Only the exact string "true" turns auto-grouping on.
            boolean enableAutoGroup = request.getParameter("enableAutoGroup").equals("true");
            // A missing pattern falls back to "*", the same default the add form starts with.
            String versionRegex = request.getParameter("versionRegex") == null ? "*" : request.getParameter("versionRegex");
            List matchedChildSWList = new ArrayList();
            List prevChildSWList = null;
            List swIDs = new ArrayList();
            String alertMessage = "";
            // An empty parent id is rejected, but an empty group name is not; only a null group
            // name is.
            if((parentSWIDStr != null) && !("").equals(parentSWIDStr) && (groupName != null)) {
                     Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
                    Long parentSWID = new Long(parentSWIDStr);
                    List childSWIDList = getList(request.getParameter("childSWIDs"));
                    childSWCount = childSWIDList.size();
                    // swIDs holds the parent plus the explicitly selected children, taken before
                    // any auto-matched software is added. For parent 10 and childSWIDs "11,12" it
                    // is [10,11,12], so the event log reports 3 softwares even if auto-grouping
                    // adds more.
                    swIDs.add(parentSWID);
                    swIDs.addAll(childSWIDList);
                    // Stays 0 for a new group. It is passed to groupSW and the license update, and
                    // compared against the parent at the prohibition check below.
                    Long previousParentID = 0L;
                    logger.log(Level.INFO,"Inventory Management : parentSWID : "+parentSWID);
                    logger.log(Level.INFO,"Inventory Management : childSWIDList : "+childSWIDList);
                    logger.log(Level.INFO,"Inventory Management : groupName : "+groupName);
                    try {
                        String previousParentSWIDStr = request.getParameter("previousParentID");
                        boolean isProhibited = false;
                        // The prohibition flag and the old child list are read before
                        // deleteSWGroup runs, so the later steps work from the group as it was
                        // before the delete.
                        if(previousParentSWIDStr != null) {
                            previousParentID = new Long(previousParentSWIDStr);
                            isProhibited = InvSWUtils.getInstance().getProhibitedStatus(previousParentID);
                            prevChildSWList = InvSWUtils.getInstance().getChildSWIDs(previousParentID);
                            logger.log(Level.INFO,"Inventory Management : previousParentID is not null.  Going to delete group with parent : "+previousParentID);
                            InvSWUtils.getInstance().deleteSWGroup(previousParentID);
                        }
                        // Matched software already among the selected children is removed before
                        // appending, so no id is added twice. With selected [11,12] and matched
                        // [12,13], the list becomes [11,12,13].
                        if( enableAutoGroup ) {
                            matchedChildSWList = InvSWUtils.getInstance().getMatchedSW( parentSWID , versionRegex ); 
                            if( matchedChildSWList.size() > 0 ) {
                                matchedChildSWList.removeAll(childSWIDList);
                            }
                            childSWIDList.addAll(matchedChildSWList);
                        }
                        InvSWUtils.getInstance().groupSW(childSWIDList, parentSWID, previousParentID, groupName, customerID, enableAutoGroup, versionRegex);
                        // This runs only when the edited group was prohibited and kept the same
                        // parent. The new children inherit the prohibition, and an async task of
                        // operation type 6102 receives the parent and the full child list. A new
                        // group always has previousParentID 0 and isProhibited false, so it
                        // reaches neither branch.
                        if(isProhibited && (parentSWID.compareTo(previousParentID)==0)) {
                            InvSWUtils.getInstance().assignProhibitionStatus(childSWIDList, parentSWID);
                            InvUtil invUtil = new InvUtil();
                            Properties props = new Properties();
                            props.put("operationType",6102);
                            props.put("customerID",customerID);
                            props.put("parentSWID",parentSWID);
                            props.put("childSWIDs",childSWIDList);
                            props.put("isAsync",true);
                            invUtil.executeAsAsynTask(props);
                        } 
                        else if(isProhibited) {
                            InvProhibitedSWReqUtil.deleteFilters("exclusion", previousParentID, customerID);
                            InvAutoUninstallSWUtils.getInstance().generateExclusionFilterXML(previousParentID, true, customerID);
                            InvUtil invUtil = new InvUtil();
                            Properties props = new Properties();
                            props.put("operationType",6101);
                            props.put("customerID",customerID);
                            invUtil.executeAsAsynTask(props);
                        }
                        if (isProhibited) {
                            InvProhibitedSWReqUtil.populateXML(customerID);
                        }
                        // The success text is set before the summary refresh. A non-SyMException
                        // thrown below goes to the outer catch, which replaces this message.
                        alertMessage = I18N.getMsg("dc.wc.inv.common.Successfully_updatedsoftwaregroups");
                        // This inner try catches only SyMException. Any other exception skips the
                        // event log and reaches the outer catch, which sets the failure message.
                        try{
                            ArrayList<Long> parentSWList = new ArrayList<Long>();
                            parentSWList.add(parentSWID);
                            // The new parent id is dropped from the old children, because a former
                            // child can become the parent. Children that getRemovedChildSWList
                            // reports as no longer grouped get their computer relations reset and
                            // are added to the summary refresh along with the parent.
                            if(prevChildSWList !=null){
                                prevChildSWList.removeAll(parentSWList);
                                ArrayList<Long> removedSWList = InvSWUtils.getInstance().getRemovedChildSWList(prevChildSWList, childSWIDList);
                                if(removedSWList.size()>0){
                                    InvSWUtils.getInstance().setInvComputerToManagedSWRel(removedSWList);
                                    parentSWList.addAll(removedSWList);
                                }                         
                            }
                            InvSWUtils.getInstance().updateInvSWSummary(parentSWList);
                            InvSWUtils.getInstance().updateTechSummary(parentSWList);
                            MessageProvider.getInstance().hideMessage("GROUP_SOFTWARE", customerID);
                            logger.log(Level.INFO,"Going to update the license details of the group Parent Software ID:"+parentSWID);
                            InvSWUtils.getInstance().checkAndUpdateLicenseDetailsForGroups(parentSWID,previousParentID);
                            logger.log(Level.INFO,"Successfully updated the license details of the group Parent Software ID:"+parentSWID);
                            //Complete summary
                            logger.log(Level.INFO, "Updating inv params values where add/modifying sw group");
                            // Technicians are looked up from the parent and selected children
                            // only. The global flag is marked stale, and per-technician flags are
                            // marked stale only when some technician is mapped.
                            List<Long> techIds = InvDBUtil.getInstance().getTechniciansMappedToSoftware(swIDs);
                            InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_UPTODATE", "false");
                            if(techIds != null && techIds.size() > 0){
                                InvDBUtil.getInstance().updateCompleteSummaryForTechnicians(techIds,customerID, "false");
                            }
                        }catch(com.me.devicemanagement.framework.server.exception.SyMException ex){
                            logger.log(Level.SEVERE, "Exception while adding task", ex);
                        }
                        
                        // Boolean.valueOf accepts "true" in any letter case; any other value, or a
                        // missing one, logs the change as a new group.
                        if(isUpdate!=null && Boolean.valueOf(isUpdate)){
                            //Modifying group
                            String remarksArgs = "Software group "+groupName+" updated with "+swIDs.size()+" softwares";
                            InvUtil.addEventLog(EventConstant.GROUP_UPDATED,customerID,remarksArgs,remarksArgs);
                        }else{
                            // New group creation added event log
                            String remarksArgs = "New software group created as "+groupName+" with "+swIDs.size()+" softwares";
                            InvUtil.addEventLog(EventConstant.GROUP_ADDED,customerID,remarksArgs,remarksArgs);
                        }
                        
                    } catch (Exception ex) {
                        logger.log(Level.SEVERE,"Inventory Management : Exception while saving software groups",ex);
                        alertMessage = I18N.getMsg("dc.wc.inv.common.Unable_to_update_software_groups");
                    }
            }
            else {
                logger.log(Level.INFO,"Inventory Management : parent software id or group name is null. Cannot proceed!!");
                alertMessage = I18N.getMsg("dc.wc.inv.common.Unable_to_update_software_groups");
            }
            // This is reached on both the success and the failure path. If an exception reaches
            // the outermost catch, for example from a bad id in childSWIDs, no alert XML is
            // written.
            Properties props = new Properties();
            props.put("ALERT_MSG",alertMessage);
            SYMClientUtil.createXMLObject("gpSwAlerts", props, response);
            logger.log(Level.INFO,"Time taken to group "+childSWCount+" software : "+(System.currentTimeMillis()-startTime)+" ms");
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE,"Inventory Management : Exception : ",ex);
        }
        return null;
        
    }
    
    /**
     * Deletes the group named by groupID and replies with the same gpSwAlerts XML. The alert
     * switches to success right after deleteSWGroup succeeds. The inner catch does not reset it,
     * so a later failure still reports success.
     */
    public ActionForward deleteSWGroup(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
        try {
            String groupIDStr = request.getParameter("groupID");
            logger.log(Level.INFO,"Inventory Management : Request for deleting software group having group id "+groupIDStr);
            String alertMessage = I18N.getMsg("dc.wc.inv.common.Unable_to_delete_software_group");
            ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("InventoryMgmt", "Delete_Group_Software");
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            List swIDs = new ArrayList();
            if((groupIDStr != null) && !("").equals(groupIDStr)) {
                Long parentSWID = new Long(groupIDStr);       
                // The children, display name and prohibition flag are all read before the group
                // row is deleted, because the event log and the follow-up updates need them.
                List  childSWList = InvSWUtils.getInstance().getChildSWIDs(parentSWID); 
                swIDs.add(parentSWID);
                swIDs.addAll(childSWList);
                logger.log(Level.INFO,"Inventory Management : parentSWID : "+parentSWID);
                try {
                    boolean isProhibited = false;
                    // Looks up the group's own InvSW row by SOFTWARE_ID so its display name can be
                    // used in the event log after the delete.
                    Row row = DataAccess.get( "InvSW" , new Criteria( Column.getColumn( "InvSW" ,"SOFTWARE_ID" ), parentSWID,QueryConstants.EQUAL)).getRow("InvSW");
                    String groupName =String.valueOf(row.get("DISPLAY_NAME"));
                    isProhibited = InvSWUtils.getInstance().getProhibitedStatus(parentSWID);
                    InvSWUtils.getInstance().deleteSWGroup(parentSWID);
                    alertMessage = I18N.getMsg("dc.wc.inv.common.Successfully_deletedsoftwaregroup");
                    // Relations and summaries are refreshed for the former children only; the
                    // parent id is not in childSWList.
                    InvSWUtils.getInstance().setInvComputerToManagedSWRel(childSWList);
                    InvSWUtils.getInstance().updateInvSWSummary(childSWList);
                    InvSWUtils.getInstance().updateTechSummary(childSWList);
                    //Regenerate license info when software Group get deleted
                    InvSWUtils.getInstance().checkAndUpdateLicenseDetailsForGroups(parentSWID,parentSWID);
                    logger.log(Level.INFO,"Updating inv params values while deleting sw group");
                    //Complete summary
                    List<Long> techIds = InvDBUtil.getInstance().getTechniciansMappedToSoftware(swIDs);
                    InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_UPTODATE", "false");
                    if(techIds != null && techIds.size() > 0){
                        InvDBUtil.getInstance().updateCompleteSummaryForTechnicians(techIds,customerID, "false");
                    }
                    // A deleted prohibited group regenerates the prohibition XML; saving calls
                    // populateXML instead.
                    if (isProhibited) {
                        InvProhibitedSWReqUtil.regenerateXML(customerID);
                    }
                    String remarksArgs = "Software group: "+groupName+" is deleted";
                    InvUtil.addEventLog(EventConstant.GROUP_REMOVED,customerID,remarksArgs,remarksArgs);
                }
               catch (Exception ex) {
                    logger.log(Level.SEVERE,"Inventory Management : Exception while deleting software groups",ex);
                }
            }
            else {
                logger.log(Level.INFO,"Inventory Management : Cannot delete group.  Group ID given is null");
                alertMessage = I18N.getMsg("dc.wc.inv.common.Unable_to_delete_software_group");
            }
            Properties props = new Properties();
            props.put("ALERT_MSG",alertMessage);
            SYMClientUtil.createXMLObject("gpSwAlerts", props, response);
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE,"Inventory Management : Exception while deleting software groups",ex);
        }
        return null;
        
    }
    
    /**
     * Without a groupID, the view is forwarded with no group attributes.
     */
    public ActionForward showGroupDetails(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
        String groupIDStr = request.getParameter("groupID");
        logger.log(Level.INFO,"Inventory Management : Request for software view under the group having group id "+groupIDStr);
        if(groupIDStr != null) {
            Long parentSWID = new Long(groupIDStr);
            String groupName = InvSWUtils.getInstance().getSoftwareDisplayName(parentSWID);
            String parentSWName = InvSWUtils.getInstance().getSoftwareName(parentSWID);
            List memberSWList = InvSWUtils.getInstance().getMemberSWDetails(parentSWID);
            request.setAttribute("groupName", groupName);
            request.setAttribute("parentSWName", parentSWName);
            request.setAttribute("memberSWList", memberSWList);
        }
        return mapping.findForward("swByGroup");
    }
    
    /**
     * Lists software for the picker, filtered by OS, filter character and range, and leaves out
     * the ids already selected. fnCallChk is a client-sent marker that is stored per technician
     * before the lookup so that it can be compared afterwards.
     */
    public ActionForward getSoftwareByOS(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
        Long technicianID = SYMClientUtil.getLoginId(request);
        int fnCallChk = Integer.parseInt(request.getParameter("fnCallChk"));
        HashMap checkerTemp = new HashMap();
        checkerTemp.put(technicianID,fnCallChk);
        InvReportsUtil.getInstance().putChecker("InvSWGroupsChecker", checkerTemp);
        String osType = request.getParameter("osType");
        String filterChar = request.getParameter("filterChar");
        String selectedSWList = request.getParameter("selectedSWList");
        // A null or empty selection gives {0} rather than an empty array.
        long[] excludeSW = getSWArray(selectedSWList);
        // -1 is passed when no range is requested.
        int rangeIndex = request.getParameter("rangeIndex") != null ? Integer.parseInt(request.getParameter("rangeIndex")) : -1;
        logger.log(Level.INFO,"Inventory Management : Request for getting software for OS : "+osType+"\t"+filterChar);
        // A null osType is passed through as null instead of being mapped to a platform id.
        String platformType = (osType != null) ? InvDBUtil.getInstance().getPlatformIdForName(osType) : osType;
        List availableSWList = InvSWUtils.getInstance().getAvailableSW(platformType, filterChar, rangeIndex, excludeSW);
        request.setAttribute("availableSWList", availableSWList);
        request.setAttribute("availableSWCount", availableSWList.size());
        logger.log(Level.INFO,"Delete this log - Forwarding for UI");
        // A newer request from the same technician replaces the cached call marker; stale responses are flagged
        HashMap checker = (HashMap)ApiFactoryProvider.getCacheAccessAPI().getCache("InvSWGroupsChecker",2);
        if(checker != null) {
            // Objects.equals also treats a missing entry for this technician as a mismatch. For
            // example, technician 5 sends filter A with marker 1, then filter B with marker 2. If
            // the cache holds 2 when A's lookup ends, 1 does not equal 2, so A's response gets
            // doNotSet=1. A null cache sets no flag.
            if(Objects.equals(checkerTemp.get(technicianID), checker.get(technicianID))) {
                logger.log(Level.INFO,"Inventory Management : response for letter : "+filterChar+" fncallchk: "+fnCallChk);
            }
            else {
                logger.log(Level.INFO,"Inventory Management : response else for letter : "+filterChar+" fncallchk "+fnCallChk);
                request.setAttribute("doNotSet",1);
            }
        }
        return mapping.findForward("allSoftwareList");
    }
    
    /**
     * Splits a comma-separated id string into Longs, and returns an empty list for null or empty
     * input. Values are not trimmed, so "11, 12" throws NumberFormatException on " 12", and the
     * exception propagates to the caller.
     */
    private List getList(String parameter) {
        List list = new ArrayList();
        if((parameter != null) && !("".equals(parameter))) {
            String[] strArray = parameter.split(",");
            for(int i=0; i<strArray.length; i++) {
                Long id = new Long(strArray[i]);
                list.add(id);
            }
        }
        return list;
    }
    
    /**
     * Parses comma-separated ids into a primitive array, returning {0} for null or empty input. A
     * parse error is logged but not rethrown. By then the array already has the split length, so
     * "5,x,7" returns [5,0,0].
     */
    private long[] getSWArray(String commaSeparatedValues) {
        long[] swArray = new long[]{0};
        try {
            if((commaSeparatedValues != null) && !("".equals(commaSeparatedValues))) {
                String[] valuesArray = commaSeparatedValues.split(",");
                int noOfValues = valuesArray.length;
                swArray = new long[noOfValues];
                for(int i=0;i<noOfValues;i++) {
                    Long value = new Long(valuesArray[i]);
                    swArray[i] = value;
                }
            }
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE,"Inventory Management : Exception occured while getting software list",ex);
        }
        logger.log(Level.FINE,"Inventory Management : exclude sw List is : "+swArray);
        return swArray;
    }
    /**
     * Builds the two-entry breadcrumb: the inventory home, then the group software page. The id
     * 2161 passed to getViewParams is the same one sent as toolID in the page URL. Exceptions are
     * logged, and the request then carries no viewProps.
     */
    private void setNavigationProps( HttpServletRequest request )
    {
        try {
            java.util.Vector navigationPath = new java.util.Vector();
            java.util.Properties prop = new java.util.Properties();
            prop.setProperty( "pathName", I18N.getMsg("dc.common.INVENTORY") );
            prop.setProperty( "pathURL", "/inventoryTab.do?actionToCall=showInventoryHomePage" );
            prop.setProperty( "pathParameter", "" );
            navigationPath.add( prop );
            prop = new java.util.Properties();
            java.util.Hashtable titleparams = SYMReportUtil.getViewParams(2161);
            prop.setProperty( "pathName", I18N.getMsg("dc.inv.common.Group_Software") );
            prop.setProperty( "description", I18N.getMsg("dc.inv.groupSoftware.DESCRIPTION") );
            prop.setProperty( "title", I18N.getMsg("dc.inv.common.Group_Software"));
            prop.setProperty("pathURL","/manageSWGroups.do?actionToCall=manageSWGroups&toolID=2161");
            // The help link is the configured dcUrl value followed by a fixed help path.
            prop.setProperty("helpLink",ProductUrlLoader.getInstance().getValue( "dcUrl" )+ "/help/inventory/create_software_groups.html");
            prop.setProperty( "pathParameter", "" );
            navigationPath.add( prop );
            this.getServlet().getServletContext().setAttribute("invNavigationPath",navigationPath);
            request.setAttribute( "viewProps", titleparams );
        }
        catch ( SyMException ex ) {
            logger.log(Level.WARNING,"Inventory Management : SyMException while setting navigation path for inventory summary reports",ex);
        }
        catch ( Exception ex ) {
            logger.log(Level.WARNING,"Inventory Management : Exception while setting navigation path for inventory summary reports",ex);
        }
    }  
}
