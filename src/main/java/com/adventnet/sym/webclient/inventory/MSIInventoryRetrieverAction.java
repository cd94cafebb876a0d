/*
 * Turns request parameters into query criteria for a set of inventory table views. setCriteria
 * picks one branch by the view's unique id, using exact case-insensitive names or substring checks
 * for the two status views. The branch builds a Criteria from parameters such as packageID,
 * groupResourceID or the filter parameters, sets it on the SelectQuery, and then the query is
 * handed to the parent. Several branches also write request attributes (filterParamSw,
 * osfilterParamSw, licenseFilterParamSw, isMacEnabled, trimColumn) for the page to read back. The
 * fallback branch ANDs optional type, OS and license filters onto a customer visibility rule, and
 * marks the thread to skip the automatic customer filter.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.table.web.DCTableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds the query criteria for several inventory table views, choosing filters by the view's
 * unique id. Any exception in this method is logged and rethrown, so the query does not run
 * with partly set criteria.
 */
public class MSIInventoryRetrieverAction extends DCTableRetrieverAction
{
    private static Logger out = Logger.getLogger("SWDeploymentLogger");
    /**
     * Compared with the platform type that SWPackageUtil returns for a package; a package on this
     * platform gets no language filter in the details views.
     */
    public static final int LINUX = 3;
    /**
     * Compared with the automated_status request parameter in the details views; the same number
     * also appears as a literal AUTOMATED_STATUS value in the automated-packages status filter.
     */
    public static final int HOW_TO_DOC = 3;
    /**
     * Branches are tested in order and the first match wins, so a view id equal to an earlier name
     * is handled there even if it also contains a later substring. Any id that matches none falls
     * to the final branch. The MSIRepositoryView trim step runs after whichever branch ran.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) 
    {
        HttpServletRequest request=viewCtx.getRequest();                
        try{
            String viewName= viewCtx.getUniqueId();
            // Fetched for every view, but read only by the AssociatedConfigurationView branch to
            // limit collections to the current user.
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            // A missing or non-numeric packageID makes parseLong throw, which skips every later
            // step of this method, including the call to the parent.
            if(viewName.equalsIgnoreCase("AssociatedConfigurationView")){
                    long packageID = Long.parseLong(request.getParameter("packageID"));
                    Criteria configCri = new Criteria(Column.getColumn("SWPackage", "PACKAGE_ID"),packageID,QueryConstants.EQUAL);
                    // The package id, COLLECTION_STATE 0 and SHOW_IN_VIEW true are ANDed, so a
                    // collection must meet all three.
                    configCri = configCri.and(new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"),0,QueryConstants.EQUAL));
                    configCri=configCri.and(new Criteria(Column.getColumn("Collection", "SHOW_IN_VIEW"),true,QueryConstants.EQUAL));
                    // A user without Common_Write but with RESTRICT_USER_TASKS sees only
                    // collections mapped to their own user id; a null user id leaves the list
                    // unrestricted.
                    if(!request.isUserInRole("Common_Write") && 
                                request.isUserInRole("RESTRICT_USER_TASKS") && userID != null) {
                      configCri = configCri.and(new Criteria(Column.getColumn("DCUsersCollectionMapping","DC_USER_ID"),userID,QueryConstants.EQUAL));
                     }
                    selectQuery.setCriteria(configCri);
            }else if(viewName.equalsIgnoreCase("AssociatedGroupView")){
                // Same package filter as the configuration view, but without the state, visibility
                // and user conditions, and with distinct rows.
                long packageID = Long.parseLong(request.getParameter("packageID"));
                Criteria configCri = new Criteria(Column.getColumn("SWPackage", "PACKAGE_ID"),packageID,QueryConstants.EQUAL);
                selectQuery.setCriteria(configCri);
                selectQuery.setDistinct(true);
       	    }else if(viewName.equalsIgnoreCase("PublishedPackagesInGroupView") || viewName.equalsIgnoreCase("PublishedApprovalPkgInGroupView") ){
                    // Both published-package views require groupResourceID and filter by that
                    // custom group; a missing value throws at parseLong.
                    long resID = Long.parseLong(request.getParameter("groupResourceID"));
                    Criteria resCri = new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), resID, QueryConstants.EQUAL);
                    selectQuery.setCriteria(resCri);
            }else if(viewName.equalsIgnoreCase("ApplicationDetailsView") || viewName.equalsIgnoreCase("PackageDetailsListView")){
                    // Without a packageID no criteria is set here, but the query is still made
                    // distinct.
                    if (request.getParameter("packageID")!= null)
                    {
                        long packageID= Long.parseLong(request.getParameter("packageID"));
                        // automated_status must be present whenever packageID is, otherwise
                        // parseInt throws NumberFormatException.
                        int automatedStatus = Integer.parseInt(request.getParameter("automated_status"));
                        int platformId=SWPackageUtil.getInstance().getPlatformType(packageID);
                        Criteria detailsCri=new Criteria(Column.getColumn("PackageExtn","PATCHID"),packageID,QueryConstants.EQUAL);
                        // The language filter (LANGUAGEID 0 or 1) is added only when the platform
                        // is not LINUX and the status is not HOW_TO_DOC. For example, platform 3
                        // or status 3 keeps rows of every language.
                        if(platformId != LINUX && automatedStatus != HOW_TO_DOC)
                            {
                            Criteria langcriteria=new Criteria(Column.getColumn("PatchExecutableFile","LANGUAGEID"),new Integer[]{0,1},QueryConstants.IN);
                            detailsCri=detailsCri.and(langcriteria);
                        }
                        selectQuery.setCriteria(detailsCri);
                    }
                    selectQuery.setDistinct(true);
            }else if(viewName.contains("PackageCreationStatusView")){
                String packIDList =  request.getParameter("packageID");
                // packageID holds a comma-separated list. For example, "12,15" becomes {"12","15"}
                // and is matched with IN against PATCHID. A missing parameter throws
                // NullPointerException at split.
                String[] packID = packIDList.split(",");
                Criteria statusCriteria = new Criteria(Column.getColumn("PackageExtn","PATCHID"),packID,QueryConstants.IN);
                selectQuery.setCriteria(statusCriteria);
            }else if(viewName.contains("PackagesStatusView")){
                String packIDList =  request.getParameter("packageID");
                // Same list handling as the creation status branch; a view id containing this text
                // but not the one above lands here.
                String[] packID = packIDList.split(",");
                Criteria statusCriteria = new Criteria(Column.getColumn("PackageExtn","PATCHID"),packID,QueryConstants.IN);
                selectQuery.setCriteria(statusCriteria);
            }else    if(viewName.equalsIgnoreCase("AutomatedPackagesView")||viewName.equalsIgnoreCase("UpgradeAutomatedPackagesView")){             
                
                    // Each of these filters is optional; a null value or "all" (any case) adds no
                    // condition.
                    String vendor = request.getParameter("filterParam");
                    String status = request.getParameter("statusFilter");
                    String platformFilter = request.getParameter("platformFilter");
                    Criteria vendorCrit = null;
                    
                    // A vendor filter is kept aside and ANDed into finalCrit below.
                    if (vendor != null){
                        // Echoed back as filterParamSw even when the value is All.
                        request.setAttribute("filterParamSw", vendor);
                        // Any vendor other than All also requires IS_AUTOMATED true; the pair is
                        // kept in vendorCrit and ANDed in last.
                        if (!vendor.equalsIgnoreCase("All")){                     
                            Criteria vendorCriteria =  new Criteria(Column.getColumn("Vendor", "NAME"), vendor,  QueryConstants.EQUAL);
                            vendorCriteria=vendorCriteria.and(new Criteria(Column.getColumn("PackageExtn", "IS_AUTOMATED"),true,QueryConstants.EQUAL));
                            vendorCrit = vendorCriteria;
                        }                   
                    }
                    
                    // Base conditions for both automated views, all ANDed: SHOW_IN_TEMPLATE_MANUAL
                    // 0 or 2, PMPatchType STATUS 0, PackageStatus 2 or 3, and ISSUPERCEDED 0.
                    Criteria finalCrit = new Criteria(Column.getColumn("PackageExtn", "SHOW_IN_TEMPLATE_MANUAL"),new Integer[]{0,2},QueryConstants.IN);
                    Criteria statusCri = new  Criteria(Column.getColumn("PMPatchType", "STATUS"), 0,  QueryConstants.EQUAL);
                    Criteria pkgStatus = new  Criteria(Column.getColumn("Patch", "PackageStatus"), new Integer[] {2,3},  QueryConstants.IN);  
                    Criteria sbidCri = new  Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0,  QueryConstants.EQUAL);    
                    finalCrit = finalCrit.and(statusCri.and(pkgStatus.and(sbidCri)));
                    
                    // The upgrade view also requires CREATION_STATUS other than 0. The explicit
                    // null check is ORed in, so rows with no CREATION_STATUS value are kept too.
                    if(viewName.equalsIgnoreCase("UpgradeAutomatedPackagesView"))
                    {
                         Criteria pkgCreationSummaryCri1 = new  Criteria(Column.getColumn("PatchPkgCreationSummary", "CREATION_STATUS"), 0,  QueryConstants.NOT_EQUAL);
                         Criteria pkgCreationSummaryCri2 = new  Criteria(Column.getColumn("PatchPkgCreationSummary", "CREATION_STATUS"), null,  QueryConstants.EQUAL);
                         finalCrit = finalCrit.and(pkgCreationSummaryCri1.or(pkgCreationSummaryCri2));
                    }
                    
                    
                    
                    // statusFilter has the form "prefix:id", and a value without a colon throws
                    // ArrayIndexOutOfBoundsException at env[1]. "Type:3" gives AUTOMATED_STATUS =
                    // 3, while "Type:1" gives AUTOMATED_STATUS != 3. "Stat:3" gives
                    // CREATION_STATUS null with AUTOMATED_STATUS != 3. "Stat:5" gives
                    // CREATION_STATUS = "5" with AUTOMATED_STATUS = 1.
                    if (status != null && !"all".equalsIgnoreCase(status))
                    {
                        Criteria statusCrit = null;
                        // Fixed at 1 and used only by the last case, which pairs an exact creation
                        // status with this automated status.
                        Integer automated_status = 1;
                        String[] env = status.split(":");
                        String typeStr = env[0];
                        String typeId = env[1];
                        
                        if(typeStr.equals("Type")){
                            if(typeId.equals("3")){
                                statusCrit = new Criteria(Column.getColumn("PackageExtn", "AUTOMATED_STATUS"), 3, QueryConstants.EQUAL);
                            }else{
                                statusCrit = new Criteria(Column.getColumn("PackageExtn", "AUTOMATED_STATUS"), 3, QueryConstants.NOT_EQUAL);
                            }
                        }else if(typeStr.equals("Stat") && typeId.equals("3")){
                                statusCrit = new Criteria(Column.getColumn("PatchPkgCreationSummary","CREATION_STATUS"),
									null,QueryConstants.EQUAL,false);                                                                                                            
                                statusCrit=statusCrit.and(new Criteria(Column.getColumn("PackageExtn", "AUTOMATED_STATUS"), 3, QueryConstants.NOT_EQUAL));
                        }else{
                               // typeId is passed as the string from the request, not parsed to a
                               // number.
                               statusCrit = new Criteria(Column.getColumn("PatchPkgCreationSummary", "CREATION_STATUS"),
													 typeId, QueryConstants.EQUAL);                                                                                                                                                         
                               statusCrit = statusCrit.and(new Criteria(Column.getColumn("PackageExtn", "AUTOMATED_STATUS"), automated_status, QueryConstants.EQUAL));
                        }
                        
                        if(statusCrit != null){
                            finalCrit = finalCrit.and(statusCrit);
                        }
                        
                    }
                    if (platformFilter != null && !"all".equalsIgnoreCase(platformFilter))
                    {
                        if (platformFilter.equals("4") || platformFilter.equals("8"))  //Flavors 4 and 8 are matched under platform 3
                        {
                          Criteria platFormCrit = new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"), 3, QueryConstants.EQUAL);
                          Criteria flavorCrit = new Criteria(Column.getColumn("Flavor", "FLAVORID"), platformFilter, QueryConstants.EQUAL);
                          finalCrit = finalCrit.and(flavorCrit.and(platFormCrit));
                        }
                        else
                        {
                          // Any other value must parse as an int, e.g. "2" gives PLATFORM_ID = 2;
                          // a non-numeric value throws NumberFormatException.
                          Criteria platFormCrit = new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"), Integer.parseInt(platformFilter), QueryConstants.EQUAL);
                          finalCrit = finalCrit.and(platFormCrit);
                        }
                    }
                    
           
                   // periodFilter is a number of days. For example, 7 moves the calendar back 7
                   // days from now and sets the time to local midnight. Patches are kept when
                   // SUPPORTEDTIME is at or after that instant in milliseconds.
                   String period = request.getParameter("periodFilter");
                   Criteria periodCrit = null;
                   if (period !=null && !"all".equalsIgnoreCase(period))
                   {
                        Calendar cal = Calendar.getInstance();
                        int noOfDays= Integer.parseInt(period);
                        noOfDays=-1*noOfDays;
                        Date today = new Date();
                        cal.setTime(today);
                        cal.add(Calendar.DATE, noOfDays);
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);                   
                        // Setting hour, minute and second leaves the current MILLISECOND in place.
                        // Dividing and multiplying by 1000 drops it, e.g. 1700000000123 becomes
                        // 1700000000000.
                        long filter=(cal.getTime().getTime()/1000)*1000;                    
                        periodCrit=new Criteria(Column.getColumn("PatchDetails","SUPPORTEDTIME"),new Long(filter),QueryConstants.GREATER_EQUAL);
                   }
                   if(periodCrit != null)
                    {
                        finalCrit = finalCrit.and(periodCrit);
                    }
                   if(vendorCrit != null)
                    {
                        finalCrit = finalCrit.and(vendorCrit);
                    }
                   selectQuery.setCriteria(finalCrit);
           }else{
                // filterParam, osFilterParam and licenseFilterParam go through Integer.decode, so
                // "0x2" also gives 2 and a non-numeric value throws.
                String fl = request.getParameter("filterParam");
                String osFilter=request.getParameter("osFilterParam");
                String licenseFilter=request.getParameter("licenseFilterParam");
                Criteria c = null;
                Criteria finalCrit=null;
                if (fl != null){
                    Integer filterParam = Integer.decode(fl);
                    String isMacEnabled = request.getParameter("isMacEnabled");
                    request.setAttribute("isMacEnabled", isMacEnabled);
                    // Only types 1, 2, 3, 4 and 8 are echoed as filterParamSw. Only for
                    // MSIRepositoryView do they become a PACKAGE_TYPE condition. Other values add
                    // nothing.
                    if(filterParam == 1 || filterParam == 2 || filterParam == 3  || filterParam == 4 || filterParam==8){
                        request.setAttribute("filterParamSw", fl);
                        if(viewName.equalsIgnoreCase("MSIRepositoryView")){
                            c = new Criteria(Column.getColumn("SWPackage", "PACKAGE_TYPE"), filterParam,  QueryConstants.EQUAL);                            
                        }                           
                    }
                }         
                Criteria crit = null;
                if(osFilter != null){
                    Integer osFilterParam = Integer.decode(osFilter);
                    request.setAttribute("osfilterParamSw", osFilter);
                    // Whenever osFilterParam is present, isMacEnabled is overwritten with "true",
                    // replacing the value copied from the request above.
                    request.setAttribute("isMacEnabled", "true");
                    // Only OS values 1 to 3 become an OS_PLATFORM condition, and again only for
                    // MSIRepositoryView.
                    if(osFilterParam == 1 || osFilterParam == 2 || osFilterParam == 3 ){
                        request.setAttribute("isMacEnabled", "true");
                        if(viewName.equalsIgnoreCase("MSIRepositoryView")){                    
                            crit=new Criteria(Column.getColumn("SWPackage", "OS_PLATFORM"), osFilterParam,  QueryConstants.EQUAL);                           
                                                
                        }

                    }
                }                                    
                Criteria liccrit = null;
                if(licenseFilter != null){
                    Integer licenseFilterParam = Integer.decode(licenseFilter);
                    request.setAttribute("licenseFilterParamSw", licenseFilter);
                    request.setAttribute("isMacEnabled", "true");
                    // Only license types 1 and 2 become a PACKAGE_LICENSE_TYPE condition, only for
                    // MSIRepositoryView; any present value also forces isMacEnabled to "true".
                    if(licenseFilterParam == 1 || licenseFilterParam == 2){
                        request.setAttribute("isMacEnabled", "true");
                        if(viewName.equalsIgnoreCase("MSIRepositoryView")){                    
                            liccrit=new Criteria(Column.getColumn("SWPkgLicenseDetails", "PACKAGE_LICENSE_TYPE"), licenseFilterParam,  QueryConstants.EQUAL);                           
                                                
                        }

                    }
                }     
		
		//Filter packages by the current customer
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        Criteria customerRelNullCriteria = new Criteria(Column.getColumn("SWPkgToCustomerRel", "PACKAGE_ID"), null, QueryConstants.NOT_EQUAL);
        Criteria packageCustomerRelCriteria = new Criteria(Column.getColumn("SWPkgToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        Criteria templatePackageCriteria = new Criteria(Column.getColumn("SWPackage", "IS_CREATED_FROM_TEMPLATE"), true, QueryConstants.EQUAL);
        
        Criteria sharingPackageCriteria = new Criteria(Column.getColumn("SWPackage", "IS_FOR_ALL_CUSTOMERS"), true, QueryConstants.EQUAL);
        Criteria userCustomerRelCriteria = new Criteria(Column.getColumn("LoginUserCustomerMapping", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        // A package is visible in three cases: it was created from a template; it has a customer
        // relation row for the current customer; or it is shared with all customers and the login
        // user is mapped to the current customer.
        Criteria customerCriteria=templatePackageCriteria.or(customerRelNullCriteria.and(packageCustomerRelCriteria)).or(sharingPackageCriteria.and(userCustomerRelCriteria));
        
        // Marks this thread to skip the automatic customer filter, leaving customer scoping to
        // customerCriteria set below.
        CustomerInfoThreadLocal.setSkipCustomerFilter(Boolean.TRUE.toString());     

        // Each of the type, OS and license conditions is null unless the view is MSIRepositoryView
        // and the value is accepted; any that exist are ANDed with the customer rule.
        if (c != null){
                    customerCriteria = c.and(customerCriteria);
        }
        if (crit != null){
                    customerCriteria=crit.and(customerCriteria);
        }
        if (liccrit != null){
                    customerCriteria=liccrit.and(customerCriteria);
        }                
  
        selectQuery.setCriteria(customerCriteria);		
                
        selectQuery.setDistinct(Boolean.TRUE);
            }

        // Applies the column trim setting for MSIRepositoryView and exposes the resulting status
        // as the trimColumn request attribute.
        if(viewName.equalsIgnoreCase("MSIRepositoryView")){             
             ModifyMCColumnTrimUtils.getInstance().globalViewTrim("MSIRepositoryView");             
             boolean trimColumn=  ModifyMCColumnTrimUtils.getInstance().getViewColumnTrimStatus("MSIRepositoryView");
             request.setAttribute("trimColumn", trimColumn);             
        }
        
    } catch (Exception ex) {
        out.log(Level.WARNING,"Exception Occured while setting criteria ",ex);
        throw new RuntimeException(ex);
    }
        // The parent's setCriteria runs only when no exception was thrown above.
        super.setCriteria(selectQuery, viewCtx);
    }
}
