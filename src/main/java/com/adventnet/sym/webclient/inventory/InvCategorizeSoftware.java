/*
 * Struts dispatch action behind the inventory screens that group installed software into
 * categories. Page actions put attributes on the request and forward to a named mapping. Change
 * actions (assign, create, update, delete) call the InvSWUtils singleton and write an event log
 * entry. Most of them then write a "gpSwAlerts" XML object with an ALERT_MSG to the response and
 * return null, so Struts renders no page. Selected IDs arrive as comma-separated parameters,
 * parsed by getList or getSWArray. getAvailableSWList uses a cached per-technician call counter to
 * flag stale responses, and setNavigationProps stores the breadcrumb path on the servlet context.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvSWUtils;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * DispatchAction picks the public method named by a request parameter; the redirect built in
 * createAndAssignCategory shows that parameter is actionToCall.
 */
public class InvCategorizeSoftware extends DispatchAction 
{
    
    /**
     * Static, so one logger named after this class serves every instance and request.
     */
    static String  className = InvCategorizeSoftware.class.getName();
    static Logger out = Logger.getLogger(className);
    
    /**
     * Controls the navigation between pages when user initiates an action to navigate to the Manage Software Category Page
     * 
     * @param mapping   Struts Action Mapping
     * @param form      Action form
     * @param request   HttpServletRequest to get information about the new forward
     * @param response  HttpServletResponse to write the response
     * @return  the page to be forwarded
     */
    public ActionForward showManageSwCategoryPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // The customer is resolved from the current context, not from a request parameter, and
        // scopes the scan check and message lookup below.
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        out.log(Level.INFO,"Inventory Management : Request for managing software categories");
        ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("InventoryMgmt", "Software_Caterogy");
        request.setAttribute("selectedTab","Inventory");
        request.setAttribute("selectedTreeElem","manageSWCategory");
        // 2141 identifies this view; setNavigationProps gets the same number and builds two
        // breadcrumb entries for it, against three for 2142.
        request.setAttribute("toolID",2141);
        request.setAttribute("CR_COUNT",SYMReportUtil.getCRCount(request));
        // Computed outside the try, so a failure here is not caught by this method.
        boolean invScanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);  //if scan is not done show message to perform a scan
        request.setAttribute("invScanDone",invScanDone);
        try
        {
            // The scheduler lookup sits in its own try so a failure only logs; isSchedulerDisabled
            // is then not set and the page still forwards.
            boolean scheduleDisabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("InvScanTaskScheduler"); //used to show message that update softwares manually to have latest database of softwares
            request.setAttribute("isSchedulerDisabled",scheduleDisabled);
        }catch(Exception ex)
        {
            out.log(Level.WARNING,"Inventory Management : Exception occured while getting inventory schedule status",ex);
        }
        MessageProvider msgPro = MessageProvider.getInstance();
        // isAutoCloseCountFromBackEnd is a field on the shared MessageProvider instance, so it is
        // false only for this one lookup and is set back to true right after it.
        msgPro.isAutoCloseCountFromBackEnd=false;
        Properties msgProperty = msgPro.getPropertiesList("INV_COMMON_MSG",null,customerID,request);
        msgPro.isAutoCloseCountFromBackEnd=true;
        request.setAttribute("messageProperties", msgProperty);
        // Must run before the forward so the breadcrumb and the viewProps attribute exist when the
        // page renders.
        setNavigationProps(2141,request);
        return mapping.findForward("manageSWCategoryPage");
    }
    
    /**
     * Manage Software Category action for adding a new category or updating an existing one
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return forwards to the manage category page
     */
    public ActionForward manageSwCategory(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        out.log(Level.INFO,"Inventory Management : Request to manage Software Categories - Add or Update Category");
        try
        {
            // An empty or absent categoryID means a new category; any other value must parse as a
            // Long, or the catch below sends the user to configFailure.
            String categoryId_str = request.getParameter("categoryID");
            long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            // The OS types are loaded for both the create and the modify form, so they are fetched
            // before the branch.
            ArrayList osList = InvDBUtil.getInstance().getAvailableOSTypes(customerID);
            request.setAttribute("availableOSCount",osList.size());
            request.setAttribute("availableOSList",osList);
            if(categoryId_str!=null && !"".equals(categoryId_str))  //if categoryId == null means create a request else means update a category
            {
                Long categoryID = new Long(categoryId_str);
                out.log(Level.INFO,"Inventory Management : Request to Modify the Category : "+categoryID);
                String categoryName = InvSWUtils.getInstance().getSWCategoryName(categoryID);
                request.setAttribute("categoryName", I18N.getMsg(categoryName));
                // The raw stored name goes through escapeHtml because it is placed inside a span;
                // for example a name A&B is shown as A&amp;B in the markup.
                request.setAttribute("titleMessage",I18N.getMsg("dc.wc.inventory.category.MODIFY_CATEGORY")+"<span class='bodyboldmediumwhite bottomline'>'"+escapeHtml(categoryName)+"'</span>.");
                // Preloads the software already in this category so the form opens with them
                // selected; the count lets the page skip iterating an empty list.
                List selectedSWList = InvSWUtils.getInstance().getSWByCategory(categoryID); //get the list of softwares of this category
                int selectedSwCount = selectedSWList.size();
                request.setAttribute("selectedSwList",selectedSWList);
                request.setAttribute("selectedSwCount",selectedSwCount);
                            
            }
            else
            {
                out.log(Level.INFO,"Inventory Management : Request to Create new Category");
                // The create form gets explicit empty values so the page never reads missing
                // attributes.
                request.setAttribute("selectedSwCount",0);
                request.setAttribute("categoryName","");
                request.setAttribute("titleMessage","");
            }
            return mapping.findForward("manageCategory");
        }catch(Exception exp)
        {
            out.log(Level.WARNING,"Inventory Management : Exception while executing action for manage software category page...", exp);
            // Any failure, including a bad categoryID, is wrapped in a SyMException and
            // handleException picks the forward, with configFailure as the fallback mapping name.
            return SYMClientUtil.handleException(new SyMException(1002, exp),request, mapping, "configFailure");    
        }
    }
    
    /**
     * Gets the softwares available for categorizing, excluding the already selected ones
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return forwards to the available software list
     */
    public ActionForward getAvailableSWList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // The login ID keys the call-check map, so each technician's requests are compared only
        // with their own.
        Long technicianID = SYMClientUtil.getLoginId(request);
        // fnCallChk is required and must be numeric; otherwise parseInt throws and, as this method
        // has no catch, the exception leaves the method.
        int fnCallChk=Integer.parseInt(request.getParameter("fnCallChk"));
        HashMap checkerTemp = new HashMap();
        checkerTemp.put(technicianID, fnCallChk);
        InvReportsUtil.getInstance().putChecker("InvCategorizeChecker",checkerTemp); // To store the function call check value in the cache for the request in this customer
        String details = request.getParameter("details");
        String osType = request.getParameter("osType");
        String selectedSWList = request.getParameter("selectedSWList");
        String filterChar = request.getParameter("filterChar");
        // -1 marks an absent rangeIndex and is passed on unchanged to the InvSWUtils queries.
        int rangeIndex = (request.getParameter("rangeIndex") != null ? Integer.parseInt(request.getParameter("rangeIndex")) : -1);
        out.log(Level.INFO,"Inventory Management : Request for getting available softwares starting to categorize with following criteria : details - "+details + " excludeing software : "+selectedSWList);
        // getSWArray never returns an empty array: no selection gives {0}, and "12,45" gives {12,
        // 45}.
        long[] excludeSW = getSWArray(selectedSWList);
        List availableSWList = null;
        // Any details value other than "false" in any case, such as "true" or "yes", takes the
        // full path; null or "FALSE" takes the uncategorized path.
        if(details!=null && !"false".equals(details.toLowerCase())) //to get the complete details about the software like the category of the software since this will be time consuming
        {
            availableSWList = InvSWUtils.getInstance().getAllSWByCategory(excludeSW,filterChar,osType,rangeIndex);
        }
        else //this will be less time consuming
        {
            // Only this path passes technicianID to the query.
            availableSWList = InvSWUtils.getInstance().getUnCategorizedSW(excludeSW,technicianID,filterChar,osType,rangeIndex);
        }
        // A null list leaves both attributes unset, so the view sees no list rather than an empty
        // one.
        if(availableSWList!=null)
        {
            int availableSwCount = availableSWList.size();
            request.setAttribute("availableSWList",availableSWList);
            request.setAttribute("availableSWCount",availableSwCount);
        }
        // Read back after the query, so a newer request from the same technician that started
        // meanwhile may have replaced the stored number.
        HashMap checker = (HashMap)ApiFactoryProvider.getCacheAccessAPI().getCache("InvCategorizeChecker",2);
        if(checker!=null)
        {
            // The stored value was autoboxed from an int, so Integer.equals compares by value; for
            // example this call with 4 after a later call stored 5 fails the test and sets
            // doNotSet.
            if(Integer.valueOf(fnCallChk).equals(checker.get(technicianID))) // if fnCallCHk and request checker call is same means this is the latest request else its not the latest request
            {
                //Proceed with out any change
                out.log(Level.INFO,"Inventory Management : response for letter : "+filterChar+" fncallchk: "+fnCallChk);
            }
            else
            {
                //Donot set the elements which have been set flag as 1 for this call
                out.log(Level.INFO,"Inventory Management : response else for letter : "+filterChar+" fncallchk "+fnCallChk);
                // A null map skips this whole check, so the response is then treated as current.
                request.setAttribute("doNotSet", 1);
            }
        }
        return mapping.findForward("availableSWList");
    }
    
    /**
     * Called when user opens the page for categorizing Softwares
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return forwards to the software by category page
     */
    public ActionForward showSwbyCategory(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        out.log(Level.INFO,"Inventory Management : Request for software by category page");
        request.setAttribute("selectedTab","Inventory");
        request.setAttribute("selectedTreeElem","manageSWCategory");
        request.setAttribute("disablecustomerfilter","true");
        request.setAttribute("toolID",2142);
        // Forced to true, unlike showManageSwCategoryPage, which reads the real scan status.
        request.setAttribute("invScanDone", true);//since eventhough manual inv scan is not done  the customer may be having selected softwares of other customers
        request.setAttribute("CR_COUNT",SYMReportUtil.getCRCount(request));
        setNavigationProps(2142,request);
        // The category list is loaded each time so the filter shows categories added by the create
        // action.
        List swCategoryList = InvSWUtils.getInstance().getAvailableSWCategories();
        int categoryCount = swCategoryList.size();
        request.setAttribute("swCategoryList",swCategoryList);
        request.setAttribute("categoryCount",categoryCount);
        // createAndAssignCategory redirects here with categoryID set to the filter the user had,
        // so FILTER_TYPE reopens the page on the same category.
        String reqValue = request.getParameter("categoryID");  //for getting the forwarded request
        if(reqValue!=null && !"".equals(reqValue))
        {
            request.setAttribute("FILTER_TYPE",reqValue); 
        }
        return mapping.findForward("swByCategoryPage");
    }
    
    /**
     * This action is called when software need to be moved to a particular category
     * 
     * @param mapping
     * @param form
     * @param request   Request to be forwarded
     * @param response  Response
     * @return null
     */
    public ActionForward assignToCategory(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        String categoryId_str = request.getParameter("categoryId");
        String selectedSW = request.getParameter("selectedSW");
        out.log(Level.INFO,"Inventory Management : Request to move software "+selectedSW+" to category "+categoryId_str);
        try
        {
            // Only null is rejected; an empty selectedSW reaches getList, whose Long parse throws,
            // and the catch below logs it without assigning anything.
            if(categoryId_str!=null && selectedSW!=null)
            {
                List softwareList = getList(selectedSW);
                Long categoryId = new Long(categoryId_str);
                out.log(Level.INFO,"Inventory Management : Going to Category as "+categoryId + " for Software "+softwareList);
                InvSWUtils.getInstance().assignSWToCategory(softwareList,categoryId);
                // The name is read from the database by ID after the assignment, so the log names
                // the stored category; for example 3 IDs give "3 softwares added to the category"
                // followed by the localized name.
                String categoryName = String.valueOf(DataAccess.get("InvSWCategory",new Criteria(Column.getColumn("InvSWCategory", "SW_CATEGORY_ID"),categoryId,QueryConstants.EQUAL)).getRow("InvSWCategory").get("SW_CATEGORY_NAME"));
                String remarksArgs = softwareList.size()+" softwares added to the category "+ I18N.getMsg(categoryName);
                InvUtil.addEventLog(EventConstant.CATEGORY_ADDDED, MSPWebClientUtil.getCustomerID(request), remarksArgs,remarksArgs);
            }
        }catch(Exception exp)
        {
            out.log(Level.WARNING,"Inventory Management : Exception while assigning category "+categoryId_str+" to software "+selectedSW, exp);
        }
        // Returns null without writing a body, so the caller gets an empty response whether or not
        // the assignment worked.
        return null;
    }
    
    /**
     * Actions for deleting the selected categories
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return null
     */
    public ActionForward deleteCategory(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        String selectedCategory = request.getParameter("selectedCategory");
        // Read again as customerId inside the try; both come from the same call, and this copy
        // scopes the remaining-category query and the message unhide.
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        out.log(Level.INFO,"Inventory Management : Request For Deleting Software Categories : "+selectedCategory);
        ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("InventoryMgmt", "Delete_Category");
        Properties props = new Properties();
        try
        {
            if(selectedCategory!=null && !"".equals(selectedCategory))
            {
                List categoryList = getList(selectedCategory);
                out.log(Level.INFO,"Inventory Management : Going to delete category "+categoryList);
                Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                // The names are fetched before deleteCategory runs so the log remark can still
                // list them.
                String categoryNames = InvDBUtil.getInstance().getCategoryNames(categoryList);
                boolean deletedSuccessfully  = InvSWUtils.getInstance().deleteCategory(categoryList,customerId);
                if(deletedSuccessfully)
                {
                    props.put("ALERT_MSG",I18N.getMsg("dc.wc.inventory.category.DELETED_SUCCESSFULLY"));
                    // After a successful delete, looks for this customer's remaining categories
                    // with a creation time above zero; if there are none, the
                    // ADD_SOFTWARE_CATEGORY message is shown again.
                    Criteria criteria = new Criteria(Column.getColumn("InvSWCategory", "CUSTOMER_ID"),customerID,QueryConstants.EQUAL,false);
                    criteria = criteria.and(new Criteria(Column.getColumn("InvSWCategory", "CREATION_TIME"),0,QueryConstants.GREATER_THAN,false));
                    DataObject catSWDo = DataAccess.get("InvSWCategory",criteria);
                    if(catSWDo.isEmpty()){  
                        MessageProvider.getInstance().unhideMessage("ADD_SOFTWARE_CATEGORY",customerID);
                    }
                    String remarksArgs = "Following software categories "+categoryNames+" are removed.";
                    InvUtil.addEventLog(EventConstant.CATEGORY_REMOVED, MSPWebClientUtil.getCustomerID(request), remarksArgs,remarksArgs);
                }
                else
                {
                    props.put("ALERT_MSG",I18N.getMsg("dc.wc.inventory.category.DELETE_UNSUCCESSFUL"));
                }
            }
            // Written even when selectedCategory is empty; in that case props has no ALERT_MSG.
            SYMClientUtil.createXMLObject("gpSwAlerts", props, response);
            return null;
        }catch(Exception exp)
        {
            out.log(Level.WARNING,"Inventory Management : Exception while deleting software categories ", exp);
            // The catch writes the same XML shape with a fixed English text, so the client always
            // gets a gpSwAlerts reply.
            props.put("ALERT_MSG", "Could not delete selected categories");
            SYMClientUtil.createXMLObject("gpSwAlerts", props, response);
            return null;
        }
    }
    
    /**
     * Creates a category by name or reuses an existing one with that name for the customer,
     * optionally moves the selected software into it, and replies either with XML or, when toolID
     * is 2142, with a forward back to the software-by-category page.
     */
    public ActionForward createAndAssignCategory(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        out.log(Level.INFO,"Inventory Management : Request For Creating new Software Category and assign selected software to selected category");
        String categoryName = request.getParameter("categoryName");
        String selectedSW = request.getParameter("selectedSW");
        out.log(Level.INFO,"Inventory Management : New Category Name : "+categoryName);
        out.log(Level.INFO,"Inventory Management : Selected Software : "+selectedSW);
        ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("InventoryMgmt", "Create_Category");
        Properties props = new Properties();
        String alertMessage=null;
        try
        {
            // This default stays as the alert when categoryName is null or empty, since neither
            // branch below then runs.
            alertMessage = I18N.getMsg("dc.wc.inventory.category.DELETE_UNSUCCESSFUL");
            if(categoryName!=null && !"".equals(categoryName))
            {
                Column col = Column.getColumn("InvSWCategory", "SW_CATEGORY_NAME");
                // Matches on both the name and the current customer, so another customer's
                // category with the same name is not reused.
                Criteria cri = new Criteria(col, categoryName, QueryConstants.EQUAL, false);
                cri = cri.and(new Criteria(Column.getColumn("InvSWCategory", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
                DataObject dobj = SyMUtil.getPersistence().get("InvSWCategory", cri);
                if(!dobj.isEmpty()){ //Duplication is not allowed
                    if(selectedSW!=null && !"".equals(selectedSW)){
                        // When several rows match, the first one is taken as the category to
                        // assign into.
                        Row swCategoryRow = dobj.getFirstRow("InvSWCategory");
                        Long categoryId = (Long)swCategoryRow.get("SW_CATEGORY_ID");
                        List swList = getList(selectedSW);
                        out.log(Level.INFO,"Inventory Management : Going to assign category "+categoryName + " for Software "+swList);
                        InvSWUtils.getInstance().assignSWToCategory(swList,categoryId);
                        out.log(Level.INFO,"Inventory Management : Successfully assigned category "+categoryName + " for Software "+swList);
                        alertMessage = I18N.getMsg("dc.wc.inventory.category.CAT_PRESENT_MOVING",new Object[] {categoryName});
                        String remarksArgs = "Software Category:"+I18N.getMsg(categoryName)+" updated with "+swList.size()+" softwares";
                        InvUtil.addEventLog(EventConstant.CATEGORY_MODIFIED, MSPWebClientUtil.getCustomerID(request), remarksArgs,remarksArgs);                        
                    }
                    else{
                        out.log(Level.INFO,"Inventory Management : Category '"+categoryName+"' is already present and no software selected.  So action returning without doing anything!!!! ");
                        alertMessage = I18N.getMsg("dc.wc.inventory.category.CAT_ALREADY_PRESENT",new Object[] {categoryName});
                    }  
                }
                else{// create new category
                    out.log(Level.INFO,"Inventory Management : Going to create new software category "+categoryName);
                    Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                    // A null ID means creation failed; FAILED_TO_CREATE is then reported and the
                    // ADD_SOFTWARE_CATEGORY message stays visible.
                    Long categoryID = InvSWUtils.getInstance().createNewCategory(categoryName,customerId);
                    if(categoryID!=null)
                    {
                        if(selectedSW!=null && !"".equals(selectedSW))
                        {
                            List swList = getList(selectedSW);
                            out.log(Level.INFO,"Inventory Management : Going to assign category "+categoryName + " for Software "+swList);
                            InvSWUtils.getInstance().assignSWToCategory(swList,categoryID);
                            alertMessage = I18N.getMsg("dc.wc.inventory.category.NEW_CAT_CREATED_MOVED",new Object[] {categoryName});
                            String remarksArgs = swList.size()+" softwares added to the category "+ I18N.getMsg(categoryName);
                            InvUtil.addEventLog(EventConstant.CATEGORY_ADDDED, MSPWebClientUtil.getCustomerID(request), remarksArgs,remarksArgs);
                        }
                        else
                        {
                            alertMessage = I18N.getMsg("dc.wc.inventory.category.NEW_CAT_CREATED",new Object[] {categoryName});
                        }
                        // Runs after any successful creation, with or without assigned software,
                        // once the customer has at least one category.
                        MessageProvider.getInstance().hideMessage("ADD_SOFTWARE_CATEGORY",customerID);
                    }
                    else
                    {
                        alertMessage = I18N.getMsg("dc.wc.inventory.category.FAILED_TO_CREATE",new Object[] {categoryName});
                    }
                }
            }
            props.put("ALERT_MSG", alertMessage);
            String toolID = request.getParameter("toolID");
            if(toolID!=null && !"".equals(toolID)){
                // Stored on the request for the page reached through the forward, since no XML is
                // written on that path.
                request.setAttribute("Message", alertMessage);
                // A non-numeric toolID throws here and the catch returns null with no response
                // body.
                int viewID = Integer.parseInt(toolID);
                switch(viewID) {
                    case 2142 :
                        String filter = request.getParameter("filter");
                        // Only 2142 has a case; any other numeric toolID leaves the switch and
                        // reaches the final return null without writing XML.
                        return new ActionForward("/categorizeSoftware.do?actionToCall=showSwbyCategory&toolID="+viewID+"&categoryID="+filter);
                }
            }
            else{
                SYMClientUtil.createXMLObject("gpSwAlerts", props, response);
                return null;
            }
        }catch(Exception exp)
        {
            out.log(Level.WARNING,"Inventory Management : Exception while creating new software category "+categoryName, exp);
            return null;
        }
        return null;
    }
    
    /**
     * Updates the name and the software list of an existing category
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return null
     */
    public ActionForward updateCategoryDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        String categoryId_str = request.getParameter("categoryID"); //get the category id for updating
        String categoryName = request.getParameter("categoryName");
        String categoryNameUpdated = request.getParameter("catNameUpdated");
        out.log(Level.INFO,"Inventory Management : Request for updating existing category : "+categoryName+" having categoryID : "+categoryId_str);
        Properties props = new Properties();
        try
        {
            // Without a category ID nothing is changed and only the failure alert is sent.
            if((categoryId_str!=null && !"".equals(categoryId_str)))  
            {
                Long categoryId = new Long(categoryId_str);
                // Only presence is tested, so any catNameUpdated value, even an empty one, renames
                // the category to categoryName.
                if(categoryNameUpdated!=null)
                {
                    InvSWUtils.getInstance().updateCategoryName(categoryId,categoryName);
                }
                // The reset runs before the assignment so the selected software, including
                // software already in this category, is assigned after it; with no selection only
                // the reset runs and no event is logged.
                InvSWUtils.getInstance().resetSoftwareCategory(categoryId);
                //reset the category's softwares and move the selected softwares to the category
                String selectedSW = request.getParameter("selectedSW");
                if(selectedSW!=null && !"".equals(selectedSW))
                {
                    List swList = getList(selectedSW);
                    out.log(Level.INFO,"Inventory Management : Going to move Software " + swList +" to category : "+categoryName);
                    InvSWUtils.getInstance().assignSWToCategory(swList,categoryId);
                    String remarksArgs = "Software Category:"+I18N.getMsg(categoryName)+" updated with "+swList.size()+" softwares";
                    InvUtil.addEventLog(EventConstant.CATEGORY_MODIFIED, MSPWebClientUtil.getCustomerID(request), remarksArgs,remarksArgs);
                }
                // Reported as success whether or not any software was selected.
                props.put("ALERT_MSG",I18N.getMsg("dc.inv.cat.CAT_ADDED_SUCCESS",new Object[] {categoryName}));
            }
            else
            {                    
                props.put("ALERT_MSG",I18N.getMsg("dc.inv.cat.CAT_ADDED_FAIL",new Object[] {categoryName}));
            }
            SYMClientUtil.createXMLObject("gpSwAlerts", props, response);
            return null;
        }catch(Exception exp)
        {
            out.log(Level.WARNING,"Exception while creating new software category ", exp);
            // Guarded separately so a failure building the alert text still lets the XML reply
            // below be written.
            try {
                props.put("ALERT_MSG",I18N.getMsg("dc.inv.cat.CAT_ADDED_FAIL",new Object[] {categoryName}));
            } catch (Exception ex) {
                out.log(Level.WARNING, "Exception while setting alert..", ex);
            }
            SYMClientUtil.createXMLObject("gpSwAlerts", props, response);
            return null;
        }
    }
    
    /**
     * Encodes text so that it is shown literally inside HTML markup
     * 
     * @param text plain text
     * @return HTML encoded text
     */
    private static String escapeHtml(String text)
    {
        // Null input returns null, so callers get no exception for a missing name.
        if(text == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for(int i=0;i<text.length();i++)
        {
            char c = text.charAt(i);
            // Only these five characters are replaced, each with its entity; all other characters
            // are copied unchanged.
            switch(c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Prepares a list of IDs against the comma separated values in the parameter
     * 
     * @param parameter comma separated list of IDs
     * @return List of IDs
     */
    private List getList(String parameter)
    {
        // Values are not trimmed, so "3,7" gives [3, 7] while "3, 7" throws on " 7"; an empty
        // string splits to one empty value, which also throws.
        String[] strArray = parameter.split(",");
        int count = strArray.length;
        List list = new ArrayList();
        for(int i=0;i<count;i++)
        {
            // Any parse failure propagates to the calling action, whose catch handles it.
            Long id = new Long(strArray[i]);
            list.add(id);
        }
        return list;
    }
    
    /**This method will be used when need to exclude a list of softwares while getting another list of softwares
     * 
     * @param commaSeparatedValues  The list of softwares which need to be excluded
     * @return  array of software IDs
     */
    private long[] getSWArray(String commaSeparatedValues)
    {
        // {0} is the fallback for null or empty input, so the exclusion array passed on is never
        // empty.
        long[] swArray = new long[]{0};
        try
        {
            if(commaSeparatedValues!=null && !"".equals(commaSeparatedValues))
            {
                String[] valuesArray = commaSeparatedValues.split(",");
                int noOfValues = valuesArray.length;
                // Allocated before parsing, so a bad value stops the loop and leaves zeros after
                // it: "12,x,45" gives {12, 0, 0}.
                swArray = new long[noOfValues];
                for(int i=0;i<noOfValues;i++)
                {
                    Long value = new Long(valuesArray[i]);
                    swArray[i] = value;
                }
            }
        }catch(Exception ex)
        {
            // The error is only logged and the partly filled or default array is still returned.
            out.log(Level.SEVERE, "Inventory Management : Exception occured while getting software list", ex);
        }
        out.log(Level.FINE, "Inventory Management : exclude sw List is : "+Arrays.toString(swArray));
        return swArray;
    }

    /**
     * Builds the breadcrumb for the category views: an Inventory home entry, a Manage Software
     * Category entry, and for view 2142 a third entry titled from that view's parameters.
     */
    private void setNavigationProps(int view, HttpServletRequest request) {
        try {  
            Vector navigationPath = new Vector();
            Properties prop = new Properties();
            prop.setProperty("pathName", I18N.getMsg("dc.common.INVENTORY"));
            prop.setProperty("pathURL", "/inventoryTab.do?actionToCall=showInventoryHomePage");
            prop.setProperty("pathParameter","");
            navigationPath.add(prop);
            // The help link is built from the configured dcUrl value and shared by the second and
            // third entries.
            String helpLink = ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/inventory/manage_software_categories.html";          
            String pathParameter = "";
            String pathURL = "/categorizeSoftware.do?actionToCall=showManageSwCategoryPage&toolID=2141";
            String pathName = I18N.getMsg("dc.common.MANAGE_SOFTWARE_CATEGORY");
            prop = new Properties();
            Hashtable titleparams = SYMReportUtil.getViewParams(view);
            prop.setProperty("pathName",pathName);
            // Properties is a Hashtable, so a missing DESCRIPTION or TITLE makes setProperty throw
            // on null; the generic catch logs it and the context attribute is left as it was.
            prop.setProperty("description",(String)titleparams.get("DESCRIPTION"));
            prop.setProperty("title",pathName);
            prop.setProperty("pathURL",pathURL);
            prop.setProperty("helpLink",helpLink);
            prop.setProperty("pathParameter",pathParameter);
            navigationPath.add(prop);
            if(view == 2142) {
                prop = new Properties();
                prop.setProperty("pathName", (String)titleparams.get("TITLE"));
                prop.setProperty("description",(String)titleparams.get("DESCRIPTION"));
                prop.setProperty("title",(String)titleparams.get("TITLE"));
                prop.setProperty("pathURL", "");
                prop.setProperty("helpLink",helpLink);
                prop.setProperty("pathParameter","");
                navigationPath.add(prop);
            }
            // Stored on the servlet context rather than the request, so it is shared by all
            // requests and each call replaces the path set by the previous one.
            this.getServlet().getServletContext().setAttribute("invNavigationPath", navigationPath);
            request.setAttribute("viewProps",titleparams);
        } catch (SyMException ex) {
            out.log(Level.WARNING,"Inventory Management : Exception while setting navigation path for manage category views", ex);
        } catch (Exception ex) {
            out.log(Level.WARNING,"Inventory Management : Exception occured : ", ex);
        }
    }
}
