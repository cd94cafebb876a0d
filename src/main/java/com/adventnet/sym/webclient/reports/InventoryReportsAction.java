/*
 * Builds the hardware inventory report pages of a Struts web client. One dispatch method reads the
 * request's category, view and filter parameters, picks a report view and its tool ID, and puts
 * chart data, view names, filter lists, paging values and branch data on the request for the page
 * behind the "invHardWareReport" forward. It also builds a breadcrumb Vector of Properties: the
 * Reports tab, the category report, and for drill-down requests up to two more levels. That Vector
 * is stored on both the session and the request. One database connection is opened at the start,
 * shared by the list queries inside the switch, and closed in the finally block, while any
 * exception is logged and handed to SYMClientUtil.handleException with the "configFailure"
 * forward.
 */
package com.adventnet.sym.webclient.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvDataProvider;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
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
 * A Struts DispatchAction, so the framework calls the method named by a request parameter instead
 * of execute. The breadcrumb URLs this class writes point back to showHardwareReports through
 * actionToCall, so clicking a crumb re-enters the same method with the parameters stored in that
 * crumb.
 */
public class InventoryReportsAction extends DispatchAction 
{         
    /**
     * The logger is named after the fully qualified class name, so logging configuration for this
     * package or class controls the FINE trace lines and the INFO lines that each report case
     * writes.
     */
    static String className = InventoryReportsAction.class.getName();
    static Logger out = Logger.getLogger(className);
    
    /**
     * Hardware report codes in the 1xx range, matched against the invCategory request parameter in
     * the main switch. A code with no case of its own, such as COMP_BY_PROCESSOR here, reaches the
     * default branch. It then keeps the default toolID of 1110 and sets no category attributes.
     */
    final static int  COMP_BY_OS                         = 101;
    final static int COMP_BY_MANUFACTURER                = 102;
    final static int HW_BY_MANUFACTURER                  = 103;   
    final static int COMP_BY_PROCESSOR                   = 104;
    final static int COMP_BY_MEMORY                      = 106;
    final static int COMP_BY_DISK_USE                    = 107;
    final static int COMP_BY_AGE                         = 108;
    final static int COMP_BY_TYPE                        = 109;
    final static int HW_BY_TYPE                          = 110;
    
    /**
     * Software report codes in the 2xx range, kept apart from the 1xx hardware codes above so that
     * the two numbering ranges cannot collide.
     */
    final static int SW_BY_COMPLIANCE                    = 201;               
    final static int SW_NEED_TO_RENEW                    = 202;
    final static int SW_VENDORS_BY_VOL                   = 203;
    final static int SW_BY_VOL                           = 204;
    final static int RECENTLY_INSTALLED_SW               = 205;
    final static int PROHIBITED_SW                       = 206;
    final static int SW_USAGE                            = 207;
    
    /**
    * Method to show inventory Hardware reports like by os, by manufacturer, by memory, by disk usage, by age, by type and by hardware
    * @param mapping
    * @param form
    * @param request
    * @param response
    */
    public ActionForward showHardwareReports(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        // customerID scopes the inventory scan status. technicianID, the logged-in user, scopes
        // the OS chart and the per-user domain and branch lookups used by most cases.
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        Long technicianID = SYMClientUtil.getLoginId(request);
        out.log(Level.FINE,"Entered into InventoryReportsAction.showHardwareReports()");
        // Held outside the try so the finally block can see it. It stays null if getConnection
        // fails, and the finally block checks for that before closing.
        Connection conn = null;
        try
        {
            request.setAttribute("selectedTab", "Reports");
            // Integer.parseInt throws NumberFormatException when invCategory is missing or not
            // numeric. That exception lands in the catch below and produces the configFailure
            // forward, so no report page is built.
            int invCategory = Integer.parseInt(request.getParameter("invCategory"));
            String selectedTreeElem = request.getParameter("selectedTreeElem");
            // selectedTreeElem is echoed back for the page and is also the VIEW_ID used below to
            // look up the category title in ViewParams.
            request.setAttribute("selectedTreeElem",selectedTreeElem);
            String reportCategory = request.getParameter("reportCategory");
            // Generic help page used when no case sets a more specific anchor. Each matched case
            // replaces it with a link into the hardware reports help page.
            String helpLink = ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/index.html";
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            out.log(Level.FINE,"Connection opened");
            // toolID picks the ViewParams row whose TITLE and DESCRIPTION label the report.
            // pathParameter holds the query string of the drill-down crumb, and pathParameterInner
            // the deepest crumb. toolID_Intermediate is non-zero only in the view-3 branches,
            // where the drill-down crumb must show the list one level up.
            int toolID;
            String pathParameter = new String(); 
            String pathParameterInner = new String(); 
            int toolID_Intermediate = 0;
            // ACTION_SOURCE is only tested for null later. When it is present, the drill-down
            // crumbs are appended to the navigation path, and the hardware views also copy its
            // value into their crumb strings.
            String actionSource=request.getParameter("ACTION_SOURCE");
            // The customer's inventory scan status goes to the page as INVENTORY_SCAN. It is
            // logged to standard output first.
            String scanDone = InvDataProvider.getInvScanStatus(customerID);
            System.out.println("Inventory Scan : "+scanDone);
            request.setAttribute("INVENTORY_SCAN",scanDone);
            new SchedulerUtil();
            // Reports whether the InvScanTaskScheduler task is disabled, so the page can show that
            // state next to the scan status.
            boolean disabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("InvScanTaskScheduler");
            request.setAttribute("SCHEDULER_DISABLED",disabled);
            
            Column.getColumn("ViewParams", "TITLE");
            Column viewID  = Column.getColumn("ViewParams", "VIEW_ID");
            
            // Selects every ViewParams column for the row whose VIEW_ID equals selectedTreeElem.
            // The TITLE of the first returned row becomes pathName, the label of the category
            // crumb.
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ViewParams"));
            selectQuery.addSelectColumn(Column.getColumn(null,"*"));
            Criteria paramCriteria = new Criteria(viewID,selectedTreeElem,QueryConstants.EQUAL);
            selectQuery.setCriteria(paramCriteria);
            DataObject dataObject= SyMUtil.getPersistence().get(selectQuery);
            String pathName = (String)dataObject.getFirstValue("ViewParams","TITLE");
            // The breadcrumb list starts with the Reports tab entry, which has an empty parameter
            // string. Later entries are appended in order: category, drill-down and inner crumb.
            Vector navigationPath = new Vector();
            String fwdString = "invHardWareReport";
            Properties prop = new Properties();
            prop.setProperty("pathName","Reports");
            prop.setProperty("pathURL","/reportTab.do?actionToCall=showReportTab");
            prop.setProperty("pathParameter","");
            navigationPath.add(prop);
            fwdString = "invHardWareReport";
            
            // Defaults set before the switch, so a category or view that matches no case still
            // resolves view parameters for tool 1110 and has no intermediate level.
            toolID = 1110;
            toolID_Intermediate = 0;
            // These two calls put the shared report attributes on the request before any
            // category-specific attributes are set.
            SYMReportUtil.setADUpdateOperationAndTime(request);
            SYMReportUtil.setReportListParameters(request);
            switch (invCategory)
            {
                // Computers by operating system. This is the only chart whose data is fetched per
                // customer and technician, through InvDBUtil. The other charts call
                // InvDataProvider methods that take no arguments.
                case COMP_BY_OS:                       
                    {
                        out.log(Level.INFO,"Request For Inventory Report - Computers By OS");
                        request.setAttribute("invCategory",COMP_BY_OS);
                        InvDBUtil.getInstance();
                        request.setAttribute("graphData",InvDBUtil.getComputerCountByOSForCustomer(customerID,technicianID));
                        request.setAttribute("chartType","horizontalBar3D");
                        request.setAttribute("graphTitle","Computers By Operating System");
                        request.setAttribute("xaxislabel","Operating System");
                        request.setAttribute("yaxislabel","No. of Computers");
                        helpLink = ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/inventory/viewing_hardware_inventory_reports.html#Computers_by_OS";
                        toolID = 1110;
                        
                        // When an OS_NAME filter is present, it is passed to the page so the list
                        // below the chart can be narrowed to that operating system.
                        String osName = request.getParameter("OS_NAME");
                        if(osName != null) {
                            request.setAttribute("OS_NAME",osName);
                        } 
                        
                        // Paging values are forwarded only when index, page and length are all
                        // present. A request carrying just one or two of them is treated as having
                        // no paging, a pattern every paged case repeats.
                        String firstIndex = request.getParameter("index");
                        String pageNumber = request.getParameter("page");
                        String pageLength = request.getParameter("length");
                        if(firstIndex != null && pageNumber != null && pageLength != null) 
                        {
                            request.setAttribute("firstIndex", firstIndex);
                            request.setAttribute("pageNumber", pageNumber);
                            request.setAttribute("pageLength", pageLength);
                        }
                        new LinkedHashMap();
                        // The user's mapped domain names go to the page as SOMObject. The local
                        // office branch ID and the user's remote-office list follow, and
                        // containsBranches is the string "true" only when that list has at least
                        // one entry.
                        request.setAttribute("SOMObject",  DCCoreUserHandler.getUserMappingDomainName(technicianID));
                        
                        request.setAttribute("localBranchId", WANHandler.getInstance().getBranchID("Local Office"));
                        ArrayList branchNameList = (ArrayList)DCCoreUserHandler.getUserMappingRO(technicianID);
                        if(branchNameList.size()>0)
                        {
                            request.setAttribute("containsBranches","true");
                            request.setAttribute("branchNameList",branchNameList);
                        }
                        else
                        {
                            request.setAttribute("containsBranches","false");
                        }
                           
                        request.setAttribute("invViewName", "InvCmptsByOS");
                        // Query string of the drill-down crumb, which reopens this category with
                        // the same OS filter. For example, invCategory 101, OS_NAME X,
                        // selectedTreeElem T and reportCategory R give
                        // "&&invCategory=101&OS_NAME=X&selectedTreeElem=T&reportCategory=R&=".
                        pathParameter = "&&invCategory="+invCategory+"&OS_NAME="+osName+"&selectedTreeElem="+selectedTreeElem+"&reportCategory="+reportCategory+"&=";
                        break;        
                    }
                // Computers by manufacturer. It follows the same chart, paging and branch pattern
                // as the OS report, with tool 1111 and the COMPUTER_MANUFACTURER filter.
                case COMP_BY_MANUFACTURER:
                    {
                        out.log(Level.INFO,"Request For Inventory Report - Computers By Manufacturer");
                        request.setAttribute("invCategory",COMP_BY_MANUFACTURER);
                        request.setAttribute("graphData",InvDataProvider.getComputerCountByManufacturer());
                        request.setAttribute("chartType","horizontalBar3D");
                        request.setAttribute("graphTitle","Computers By Manufacturer");
                        request.setAttribute("xaxislabel","Computer Manufacturer");
                        request.setAttribute("yaxislabel","No. of Computers");
                        toolID = 1111;
                        
                        String firstIndex = request.getParameter("index");
                        String pageNumber = request.getParameter("page");
                        String pageLength = request.getParameter("length");
                        if(firstIndex != null && pageNumber != null && pageLength != null) 
                        {
                            request.setAttribute("firstIndex", firstIndex);
                            request.setAttribute("pageNumber", pageNumber);
                            request.setAttribute("pageLength", pageLength);
                        }
                        new LinkedHashMap();
                        request.setAttribute("SOMObject",  DCCoreUserHandler.getUserMappingDomainName(technicianID));
                        request.setAttribute("localBranchId", WANHandler.getInstance().getBranchID("Local Office"));
                        ArrayList branchNameList = (ArrayList)DCCoreUserHandler.getUserMappingRO(technicianID);
                        if(branchNameList.size()>0)
                        {
                            request.setAttribute("containsBranches","true");
                            request.setAttribute("branchNameList",branchNameList);
                        }
                        else
                        {
                            request.setAttribute("containsBranches","false");
                        }
                        
                        helpLink = ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/inventory/viewing_hardware_inventory_reports.html#Computers_by_Manufacturer";
                        request.setAttribute("invViewName", "InvCmptsByManufacturer");
                        
                        String manufacturer = request.getParameter("COMPUTER_MANUFACTURER");
                        if(manufacturer != null) {
                            request.setAttribute("COMPUTER_MANUFACTURER",manufacturer);
                        } 
                        // The drill-down crumb keeps the manufacturer filter so that returning to
                        // it shows the same narrowed list.
                        pathParameter = "&&invCategory="+invCategory+"&COMPUTER_MANUFACTURER="+manufacturer+"&selectedTreeElem="+selectedTreeElem+"&reportCategory="+reportCategory+"&=";
                        break;        
                    }
                    // Hardware by manufacturer has its own nested view switch. The view parameter
                    // defaults to 0 when absent, and a non-numeric value throws
                    // NumberFormatException, which is handled by the outer catch.
                    case HW_BY_MANUFACTURER:              
                    {
                        out.log(Level.INFO,"Request For Inventory Report - Hardwares By Manufacturer");
                        String viewStr = request.getParameter("view"); 
                        helpLink = ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/inventory/viewing_hardware_inventory_reports.html#Hardware_Manufacturers";
                        int view = 0;
                        if(viewStr != null) {
                            view = Integer.parseInt(viewStr);
                        }
                        request.setAttribute("invCategory",HW_BY_MANUFACTURER);
                        switch(view)
                        {
                            // Views 0 and 1 both show hardware counts per manufacturer (tool
                            // 1115). The view attribute is always set to 1, so the page sees one
                            // value whichever of the two was requested.
                            case 0:
                            case 1:
                                {
                                    out.log(Level.FINE,"Hardware by manufacturer - Hardware Count By Manufacturer");
                                    
                                    
                                    toolID = 1115;
                                    request.setAttribute("invViewName", "InvHwManufacturer");                                  
                                    request.setAttribute("view",1);
                                    pathParameter = "&ACTION_SOURCE="+actionSource+"&&invCategory="+invCategory+"&selectedTreeElem="+selectedTreeElem+"&reportCategory="+reportCategory+"&view=1"+"&=";
                                    
                                    break;
                                }
                            // View 2 lists hardware items with a manufacturer filter (tool 4110).
                            // It needs a dropdown of manufacturer names, which it reads directly
                            // over the shared connection.
                            case 2:
                                {
                                    
                                    out.log(Level.FINE,"Hardware by manufacturer - Hardwares by manufacturer");
                                    request.setAttribute("invViewName", "InvHardwareBymanufacturer");  
                                    request.setAttribute("view",2);
                                    toolID = 4110;
                                    String firstIndex = request.getParameter("index");
                                    String pageNumber = request.getParameter("page");
                                    String pageLength = request.getParameter("length");
                                    if(firstIndex != null && pageNumber != null && pageLength != null) 
                                    {
                                        request.setAttribute("firstIndex", firstIndex);
                                        request.setAttribute("pageNumber", pageNumber);
                                        request.setAttribute("pageLength", pageLength);
                                    }
                                    // "All" sits at index 0 so the dropdown's first entry means no
                                    // manufacturer filter. The names read from the database follow
                                    // in query order.
                                    List manList = new ArrayList();
                                    manList.add(0,"All");
                                    
                                    Table manTable= Table.getTable("InvManufacturer");
                                    
                                    SelectQuery sq = new SelectQueryImpl(manTable);
                                    
                                    // The inner join keeps only manufacturers that have at least
                                    // one hardware relation row, so the dropdown omits
                                    // manufacturers with no hardware.
                                    Join join = new Join("InvManufacturer","InvHwToManufacturerRel",new String[] {"MANUFACTURER_ID"},new String[] {"MANUFACTURER_ID"},Join.INNER_JOIN);
                                    
                                    sq.addJoin(join);
                                    
                                    // distinct() makes the query return each manufacturer name
                                    // once, even when many hardware rows join to it.
                                    Column manColumn = Column.getColumn("InvManufacturer","MANUFACTURER_NAME").distinct();
                                    sq.addSelectColumn( manColumn);
                                    DataSet ds = relapi.executeQuery(sq,conn);
                                    while(ds.next())
                                    {
                                        Object value = ds.getValue(1);
                                        if(value!=null)
                                        {
                                        	String val = (String)value;
                                            // Null values and the placeholder names "--" and "-"
                                            // are skipped. For example, rows "Intel", "-" and null
                                            // give the list ["All", "Intel"].
                                            if(!(val.equals("--") || val.equals("-"))){
                                                	manList.add(val);
                                            }
                                        }
                                    }
                                    // The DataSet is closed here, before the method continues,
                                    // because it is read from the connection that stays open until
                                    // the finally block.
                                    ds.close();
                                    request.setAttribute("manufacturerList",manList);
                                    out.log(Level.FINE,"manufacturerList = "+manList);
                                    String manufacturer = request.getParameter("MANUFACTURER"); 
                                    
                                    // The MANUFACTURER attribute is set only for a non-empty
                                    // value, so an empty filter leaves the page showing every
                                    // manufacturer.
                                    if(manufacturer != null && !"".equals(manufacturer)){
                                        request.setAttribute("MANUFACTURER", manufacturer);
                                    }
                                    pathParameter = "&ACTION_SOURCE="+actionSource+"&&invCategory="+invCategory+"&selectedTreeElem="+selectedTreeElem+"&reportCategory="+reportCategory+"&MANUFACTURER="+manufacturer+"&view=2";
                                    break;
                                }
                            // View 3 lists computers that contain one piece of hardware (tool
                            // 4111). toolID_Intermediate 4110 makes the drill-down crumb take its
                            // title from the view-2 list the user came from.
                            case 3:
                                {
                                    out.log(Level.FINE,"Hardware by manufacturer - Computers by Hardware");
                                    toolID = 4111;
                                    toolID_Intermediate = 4110;
                                    request.setAttribute("view",3);
                                    String hwName = request.getParameter("HARDWARE_NAME");
                                    if(hwName != null) {
                                    request.setAttribute("HARDWARE_NAME", hwName);
                                    }
                                    new LinkedHashMap();
                                    request.setAttribute("SOMObject",  DCCoreUserHandler.getUserMappingDomainName(technicianID));
                                    request.setAttribute("localBranchId", WANHandler.getInstance().getBranchID("Local Office"));
                                    ArrayList branchNameList = (ArrayList)DCCoreUserHandler.getUserMappingRO(technicianID);
                                    if(branchNameList.size()>0)
                                    {
                                        request.setAttribute("containsBranches","true");
                                        request.setAttribute("branchNameList",branchNameList);
                                    }
                                    else
                                    {
                                        request.setAttribute("containsBranches","false");
                                    }
                                    request.setAttribute("invViewName", "InvComputersByHW");
                                    
                                    // Both crumbs carry MANUFACTURER only when it is non-empty.
                                    // Otherwise the second crumb leads to view 2 of every
                                    // manufacturer and no inner crumb is added.
                                    String manufacturer = request.getParameter("MANUFACTURER"); 
                                    if(manufacturer != null && !"".equals(manufacturer))
                                    {
                                        pathParameter = "&ACTION_SOURCE="+actionSource+"&&invCategory="+invCategory+"&selectedTreeElem="+selectedTreeElem+"&reportCategory="+reportCategory+"&MANUFACTURER="+manufacturer+"&view=2";
                                        pathParameterInner = "&ACTION_SOURCE="+actionSource+"&&invCategory="+invCategory+"&selectedTreeElem="+selectedTreeElem+"&reportCategory="+reportCategory+"&MANUFACTURER="+manufacturer+"&HARDWARE_NAME="+hwName+"&view=3";
                                    
                                        request.setAttribute("MANUFACTURER", manufacturer);
                                    } else {
                                        pathParameter = "&ACTION_SOURCE="+actionSource+"&&invCategory="+invCategory+"&selectedTreeElem="+selectedTreeElem+"&reportCategory="+reportCategory+"&view=2";
                                    }
                                    
                                    break;
                                }
                            // Any view number other than 0 to 3 lands here, for example 4 or 7.
                            // The view attribute is set to 4 and tool 4114 lists computers for the
                            // HW_MANUFACTURER filter. Being the last branch, it falls out of the
                            // nested switch without a break.
                            default:
                                {
                                    out.log(Level.FINE,"Hardware by manufacturer - Computers by hardware manufacturer");
                                    
                                    toolID = 4114;
                                      request.setAttribute("view",4);
                                    String manufacturer = request.getParameter("HW_MANUFACTURER"); 
                                    request.setAttribute("invViewName", "InvCompByHWManAndType");
                                    pathParameter = "&ACTION_SOURCE="+actionSource+"&&invCategory="+invCategory+"&selectedTreeElem="+selectedTreeElem+"&reportCategory="+reportCategory+"&HW_MANUFACTURER="+manufacturer+"&view=4";
                                    
                                }
                       
                       
                        }
                        // This break ends the outer HW_BY_MANUFACTURER case. The inner breaks only
                        // leave the nested view switch.
                        break;        
                    }
                // Computers by memory range (tool 1112), with chart data from InvDataProvider.
                // MEMORY_SIZE is read into both memSize and memorySize. The attribute is set only
                // for a non-empty value, while the crumb string uses memSize as read.
                case COMP_BY_MEMORY:
                    {
                        out.log(Level.INFO,"Request For Inventory Report - Computers by Memory");
                        String memSize = request.getParameter("MEMORY_SIZE");
                        request.setAttribute("invCategory",COMP_BY_MEMORY);
                        request.setAttribute("graphData",InvDataProvider.getComputerCountByMemory());
                        request.setAttribute("chartType","horizontalBar3D");
                        request.setAttribute("graphTitle","Computers By Memory");
                        request.setAttribute("xaxislabel","Memory Range");
                        request.setAttribute("yaxislabel","No. of Computers");
                        toolID = 1112;
                        
                        String firstIndex = request.getParameter("index");
                        String pageNumber = request.getParameter("page");
                        String pageLength = request.getParameter("length");
                        if(firstIndex != null && pageNumber != null && pageLength != null) 
                        {
                            request.setAttribute("firstIndex", firstIndex);
                            request.setAttribute("pageNumber", pageNumber);
                            request.setAttribute("pageLength", pageLength);
                        }
                        helpLink = ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/inventory/viewing_hardware_inventory_reports.html#Computers_by_Memory";
                        request.setAttribute("invViewName", "InvCmptsByMemory");
                        String memorySize = request.getParameter("MEMORY_SIZE");
                        if(memorySize != null && !memorySize.equals("")) {
                            request.setAttribute("MEMORY_SIZE", memorySize);
                        }
                        new LinkedHashMap();
                        request.setAttribute("SOMObject",  DCCoreUserHandler.getUserMappingDomainName(technicianID));
                        request.setAttribute("localBranchId", WANHandler.getInstance().getBranchID("Local Office"));
                        ArrayList branchNameList = (ArrayList)DCCoreUserHandler.getUserMappingRO(technicianID);
                        if(branchNameList.size()>0)
                        {
                            request.setAttribute("containsBranches","true");
                            request.setAttribute("branchNameList",branchNameList);
                        }
                        else
                        {
                            request.setAttribute("containsBranches","false");
                        }
                        
                        pathParameter = "&&invCategory="+invCategory+"&MEMORY_SIZE="+memSize+"&selectedTreeElem="+selectedTreeElem+"&reportCategory="+reportCategory+"&=";
                        break;        
                    }
                // Computers by disk usage (tool 1117). Unlike the chart cases, it sets no
                // graphData or chart labels, only the view name, the DISK_SPACE_AVAILABLE filter
                // when non-empty, paging and branch data.
                case COMP_BY_DISK_USE:
                    {
                        out.log(Level.INFO,"Request For Inventory Report - Computers Disk usage");
                        String diskSpaceRange = request.getParameter("DISK_SPACE_AVAILABLE");
                        request.setAttribute("invCategory",COMP_BY_DISK_USE);
                        toolID = 1117;
                        helpLink = ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/inventory/viewing_hardware_inventory_reports.html#Computers_by_diskUsage";
                        request.setAttribute("invViewName", "InvCmptsByDiskUsage");
                        if(diskSpaceRange != null && !diskSpaceRange.equals("")) {
                            request.setAttribute("DISK_SPACE_AVAILABLE",diskSpaceRange);
                        }
                        String firstIndex = request.getParameter("index");
                        String pageNumber = request.getParameter("page");
                        String pageLength = request.getParameter("length");
                        if(firstIndex != null && pageNumber != null && pageLength != null) 
                        {
                            request.setAttribute("firstIndex", firstIndex);
                            request.setAttribute("pageNumber", pageNumber);
                            request.setAttribute("pageLength", pageLength);
                        }
                        new LinkedHashMap();
                        request.setAttribute("SOMObject",  DCCoreUserHandler.getUserMappingDomainName(technicianID));
 
                        request.setAttribute("localBranchId", WANHandler.getInstance().getBranchID("Local Office"));
                        ArrayList branchNameList = (ArrayList)DCCoreUserHandler.getUserMappingRO(technicianID);
                        if(branchNameList.size()>0)
                        {
                            request.setAttribute("containsBranches","true");
                            request.setAttribute("branchNameList",branchNameList);
                        }
                        else
                        {
                            request.setAttribute("containsBranches","false");
                        }
                        // This crumb carries no disk-space filter, so returning to it reopens the
                        // disk usage report without the DISK_SPACE_AVAILABLE range.
                        pathParameter = "&&invCategory="+invCategory+"&selectedTreeElem="+selectedTreeElem+"&reportCategory="+reportCategory+"&=";
                        break;        
                    }

                // Computers by age (tool 1113), charted by installed year. A YEAR filter is
                // forwarded when present and kept in the drill-down crumb.
                case COMP_BY_AGE:              
                    {
                        out.log(Level.INFO,"Request For Inventory Report - Computers By Age");
                        String year = request.getParameter("YEAR");
                        if(year != null)
                        {
                            request.setAttribute("YEAR",year);
                        }
                        request.setAttribute("invCategory",COMP_BY_AGE);
                        request.setAttribute("graphData",InvDataProvider.getComputerCountByAge());
                        request.setAttribute("graphTitle","Computers By Age");
                        request.setAttribute("xaxislabel","Installed Year");
                        request.setAttribute("yaxislabel","No. of Computers");
                        request.setAttribute("chartType","horizontalBar3D");
                        helpLink = ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/inventory/viewing_hardware_inventory_reports.html#Computers_by_Age";
                        toolID = 1113;
                        String firstIndex = request.getParameter("index");
                        String pageNumber = request.getParameter("page");
                        String pageLength = request.getParameter("length");
                        if(firstIndex != null && pageNumber != null && pageLength != null) 
                        {
                            request.setAttribute("firstIndex", firstIndex);
                            request.setAttribute("pageNumber", pageNumber);
                            request.setAttribute("pageLength", pageLength);
                        }
                        request.setAttribute("invViewName", "InvCompByAge");
                        
                        new LinkedHashMap();
                        request.setAttribute("SOMObject",  DCCoreUserHandler.getUserMappingDomainName(technicianID));
                        request.setAttribute("localBranchId", WANHandler.getInstance().getBranchID("Local Office"));
                        ArrayList branchNameList = (ArrayList)DCCoreUserHandler.getUserMappingRO(technicianID);
                        if(branchNameList.size()>0)
                        {
                            request.setAttribute("containsBranches","true");
                            request.setAttribute("branchNameList",branchNameList);
                        }
                        else
                        {
                            request.setAttribute("containsBranches","false");
                        }
                        pathParameter = "&&invCategory="+invCategory+"&YEAR="+year+"&selectedTreeElem="+selectedTreeElem+"&reportCategory="+reportCategory+"&=";
                        break;        
                    }
                 // Computers by device type (tool 1114). reportSummary is set to "false" for this
                 // view, and a dropdown of type labels is read from ComputerType over the shared
                 // connection.
                 case COMP_BY_TYPE:              
                     {
                         out.log(Level.INFO,"Request For Inventory Report - Computers By Type");
                         String compType = request.getParameter("COMPUTER_TYPE");
                         if(compType != null)
                         {
                             request.setAttribute("COMPUTER_TYPE",compType);
                         }
                         request.setAttribute("invCategory",COMP_BY_TYPE);
                         request.setAttribute("invViewName", "InvCmptsByDeviceType");
                         request.setAttribute("reportSummary","false");
                         helpLink = ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/inventory/viewing_hardware_inventory_reports.html#Computers_by_Device_Type";
                         toolID = 1114;
                         
                         Table table = Table.getTable("ComputerType");
                         Column typecolumn = Column.getColumn("ComputerType","DISPLAY_LABEL").distinct();
                         SelectQuery sq = new SelectQueryImpl(table);
                         sq.addSelectColumn(typecolumn);
                         // The type list also starts with "All". Only null labels are dropped
                         // here, so "-" style placeholders are kept, unlike in the hardware lists.
                         List computerTypeList = new ArrayList();
                         computerTypeList.add(0,"All");
                         DataSet ds = relapi.executeQuery(sq,conn);
                         while(ds.next())
                         {
                             Object value = ds.getValue(1);
                             if(value!=null)
                                 {
                                     computerTypeList.add(value);
                                 }
                             
                         }
                         ds.close();
                         request.setAttribute("computerTypeList",computerTypeList);
                         out.log(Level.FINE,"computerTypeList = "+computerTypeList);
                         // COMPUTER_TYPE was already stored above whenever it is non-null, so an
                         // empty string still reaches the page through that earlier check.
                         String computerType = request.getParameter("COMPUTER_TYPE"); 
                         
                         if(computerType != null && !"".equals(computerType)){
                             request.setAttribute("COMPUTER_TYPE", computerType);
                         }
                         
                         String firstIndex = request.getParameter("index");
                         String pageNumber = request.getParameter("page");
                         String pageLength = request.getParameter("length");
                         if(firstIndex != null && pageNumber != null && pageLength != null) 
                         {
                             request.setAttribute("firstIndex", firstIndex);
                             request.setAttribute("pageNumber", pageNumber);
                             request.setAttribute("pageLength", pageLength);
                         }
                         new LinkedHashMap();
                         request.setAttribute("SOMObject",  DCCoreUserHandler.getUserMappingDomainName(technicianID));
                                         
                         request.setAttribute("localBranchId", WANHandler.getInstance().getBranchID("Local Office"));
                         ArrayList branchNameList = (ArrayList)DCCoreUserHandler.getUserMappingRO(technicianID);
                         if(branchNameList.size()>0)
                         {
                             request.setAttribute("containsBranches","true");
                             request.setAttribute("branchNameList",branchNameList);
                         }
                         else
                         {
                             request.setAttribute("containsBranches","false");
                         }
                                        pathParameter = "&&invCategory="+invCategory+"&COMPUTER_TYPE="+compType+"&selectedTreeElem="+selectedTreeElem+"&reportCategory="+reportCategory+"&=";
                                  
                                         
                                         break;        
                                     }
                 // This case has no braces, so its locals belong to the outer switch body. The
                 // same names in earlier cases sit inside their own blocks, which keeps them from
                 // clashing.
                 case HW_BY_TYPE:   
                     out.log(Level.INFO,"Request For Inventory Report - Hardware By Type");
                     String viewStr = request.getParameter("view"); 
                     helpLink = ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/inventory/viewing_hardware_inventory_reports.html#Hardware_Types";
                     // Same view handling as hardware by manufacturer: absent means 0, and a
                     // non-numeric value goes to the catch. The nested switch has no default, so a
                     // view outside 0 to 4 sets no view attribute and keeps toolID 1110.
                     int view = 0;
                     if(viewStr != null) {
                         view = Integer.parseInt(viewStr);
                     }
                     request.setAttribute("invCategory",HW_BY_TYPE);
                     switch(view){
                         // Views 0 and 1 both show hardware counts by type (tool 1116), with the
                         // view attribute normalized to 1.
                         case 0:
                         case 1:
                             out.log(Level.FINE,"Hardware by type - Hardware count by type");
                             
                             toolID = 1116;
                             request.setAttribute("invViewName", "InvHardwareTypes");                                  
                             request.setAttribute("view",1);
                             pathParameter = "&ACTION_SOURCE="+actionSource+"&&invCategory="+invCategory+"&selectedTreeElem="+selectedTreeElem+"&reportCategory="+reportCategory+"&view=1";
                                            
                             break;
                         // View 2 lists hardware items with a type filter (tool 4113) and builds
                         // the type dropdown the same way as the manufacturer list.
                         case 2:
                             
                             out.log(Level.FINE,"Hardware by type - Hardwares by type");
                             request.setAttribute("invViewName", "InvHardwareByType");  
                             request.setAttribute("view",2);
                             toolID = 4113;
                             String firstIndex = request.getParameter("index");
                             String pageNumber = request.getParameter("page");
                             String pageLength = request.getParameter("length");
                             if(firstIndex != null && pageNumber != null && pageLength != null) 
                             {
                                 request.setAttribute("firstIndex", firstIndex);
                                 request.setAttribute("pageNumber", pageNumber);
                                 request.setAttribute("pageLength", pageLength);
                             }
                             List typeList = new ArrayList();
                             typeList.add(0,"All");
                             
                             Table typeTable= Table.getTable("InvHardwareType");
                             
                             SelectQuery sq = new SelectQueryImpl(typeTable);
                             
                             // The inner join keeps only hardware types that have at least one
                             // InvHardware row. The criteria leaves out rows whose HARDWARE_TYPE
                             // is 4.
                             Join join = new Join("InvHardwareType","InvHardware", new String[] {"HARDWARE_TYPE"},new String[] {"HARDWARE_TYPE"},Join.INNER_JOIN);

                             Column typeColumn = Column.getColumn("InvHardwareType","DESCRIPTION").distinct();
                             Column typeId = Column.getColumn("InvHardwareType","HARDWARE_TYPE");
                             Criteria criteria = new Criteria(typeId,Integer.valueOf(4),QueryConstants.NOT_EQUAL);
                             sq.setCriteria(criteria);
                             sq.addJoin(join);
                             sq.addSelectColumn( typeColumn);
                             DataSet ds = relapi.executeQuery(sq,conn);
                             // Null values and the "--" and "-" placeholders are skipped, so the
                             // dropdown holds "All" followed by real type descriptions.
                             while(ds.next())
                             {
                                 Object value = ds.getValue(1);
                                 if(value!=null)
                                 {
                                	 String val = (String)value;
                                	 if(!(val.equals("--") || val.equals("-"))){
                                		 typeList.add(val);
                                	 }
                                 }
                                 
                             }
                             ds.close();
                             request.setAttribute("hardwareTypeList",typeList);
                             out.log(Level.FINE,"hardwareTypeList = "+typeList);
                             
                             String hardwareType = request.getParameter("HARDWARE_TYPE"); 

                                if(hardwareType != null && !"".equals(hardwareType)){
                                    request.setAttribute("HARDWARE_TYPE", hardwareType);
                                }
                                // The drill-down crumb keeps the HARDWARE_TYPE filter, so a return
                                // visit shows the same filtered list.
                                pathParameter = "&ACTION_SOURCE="+actionSource+"&&invCategory="+invCategory+"&selectedTreeElem="+selectedTreeElem+"&reportCategory="+reportCategory+"&HARDWARE_TYPE="+hardwareType+"&view=2";
                                break;
                        // View 3 lists computers containing one hardware item (tool 4111).
                        // Intermediate tool 4113 titles the drill-down crumb from the view-2 type
                        // list.
                        case 3:
                            out.log(Level.FINE,"Hardware by type - computers by hardware");
                            toolID = 4111;
                            toolID_Intermediate = 4113;
                            request.setAttribute("view",3);
                            request.setAttribute("invViewName", "InvComputersByHW");
                            
                            String hwType = request.getParameter("HARDWARE_TYPE");
                           String hwName = request.getParameter("HARDWARE_NAME");
                            // Both attributes are set even when a parameter is absent. Under the
                            // servlet API, setAttribute with a null value has the same effect as
                            // removing that attribute.
                            request.setAttribute("HARDWARE_TYPE", hwType);
                            request.setAttribute("HARDWARE_NAME", hwName);
                            new LinkedHashMap();
                            request.setAttribute("SOMObject",  DCCoreUserHandler.getUserMappingDomainName(technicianID));
                            request.setAttribute("localBranchId", WANHandler.getInstance().getBranchID("Local Office"));
                            ArrayList branchNameList = (ArrayList)DCCoreUserHandler.getUserMappingRO(technicianID);
                            
                            if(branchNameList.size()>0)
                            {
                                request.setAttribute("containsBranches","true");
                                request.setAttribute("branchNameList",branchNameList);
                            }
                            else
                            {
                                request.setAttribute("containsBranches","false");
                            }
                            
                            // With a non-empty type, both the drill-down crumb and the inner crumb
                            // keep the filter. Otherwise the drill-down crumb opens view 2 for
                            // every type, and no inner crumb is built.
                            if(hwType != null && !"".equals(hwType)){
                                 pathParameter = "&ACTION_SOURCE="+actionSource+"&&invCategory="+invCategory+"&selectedTreeElem="+selectedTreeElem+"&reportCategory="+reportCategory+"&HARDWARE_TYPE="+hwType+"&view=2";
                                 pathParameterInner = "&ACTION_SOURCE="+actionSource+"&&invCategory="+invCategory+"&selectedTreeElem="+selectedTreeElem+"&reportCategory="+reportCategory+"&HARDWARE_TYPE="+hwType+"&HARDWARE_NAME="+hwName+"&view=3";
                            } else {
                                 pathParameter = "&ACTION_SOURCE="+actionSource+"&&invCategory="+invCategory+"&selectedTreeElem="+selectedTreeElem+"&reportCategory="+reportCategory+"&view=2";
                            }
                             
                             
                            break; 
                        // View 4 lists computers for the HW_TYPE filter (tool 4115). It sets no
                        // view attribute and no paging or branch data.
                        case 4:
                            {
                            out.log(Level.FINE,"Hardware by type - Computers by hardware type");
                            toolID = 4115;
                            String hwTypeFilter = request.getParameter("HW_TYPE"); 
                            request.setAttribute("invViewName", "InvCompByHWManAndType");
                           pathParameter = "&ACTION_SOURCE="+actionSource+"&&invCategory="+invCategory+"&selectedTreeElem="+selectedTreeElem+"&reportCategory="+reportCategory+"&HW_TYPE="+hwTypeFilter+"&view=4";
                            break;
                            }
                    }
                    break;        
                    
                default:
                    break;
            }
            
            // toolID is final at this point, so the page receives the ID that matches the view
            // chosen above.
            request.setAttribute("toolID",toolID);
            
            //Adding the path properties 
            out.log(Level.FINE,"going to add path properties...");
            // The category crumb takes its label from the ViewParams title found earlier and its
            // title and description from the tool's view parameters. It points back to this method
            // with the category-level parameters built next.
            Hashtable titleparams = SYMReportUtil.getViewParams(toolID);
            prop = new Properties();
            prop.setProperty("pathName",pathName);
            prop.setProperty("title",(String)titleparams.get("TITLE"));
            prop.setProperty("description",(String)titleparams.get("DESCRIPTION"));
            prop.setProperty("pathURL","/inventoryReports.do?actionToCall=showHardwareReports");
            prop.setProperty("helpLink",helpLink);
            
            // For example, invCategory 108, selectedTreeElem T, reportCategory R, index 1, page 2
            // and length 25 give
            // "&invCategory=108&selectedTreeElem=T&reportCategory=R&showComp=false&index=1&page=2&length=25".
            String params = "&invCategory="+invCategory+"&selectedTreeElem="+selectedTreeElem+"&reportCategory="+reportCategory+"&showComp=false";
            // The two hardware categories get no paging on the category crumb. Their paging is
            // appended to the inner crumb instead, because that is where their paged computer
            // lists live.
            if(invCategory != HW_BY_MANUFACTURER && invCategory != HW_BY_TYPE)
            {
               String firstIndex = request.getParameter("index");
                String pageNumber = request.getParameter("page");
                String pageLength = request.getParameter("length");
                if(firstIndex != null && pageNumber != null && pageLength != null) 
                {
                    params = params + "&index="+firstIndex+"&page="+pageNumber+"&length="+pageLength;
                }
            }
            prop.setProperty("pathParameter",params);
            navigationPath.add(prop);
            // The drill-down crumb is added only when ACTION_SOURCE is present. Without it the
            // path has just two entries: Reports and the category.
            if(actionSource != null){
                // The tool's parameters are fetched first and then replaced by the intermediate
                // tool's when one is set, so view 3 labels this crumb after the list it came from.
                // The chosen parameters also go to the page as viewProps.
                titleparams = SYMReportUtil.getViewParams(toolID);
                if(toolID_Intermediate!=0){
                    titleparams = SYMReportUtil.getViewParams(toolID_Intermediate);
                }
                request.setAttribute("viewProps",titleparams);
                prop = new Properties();
                prop.setProperty("pathName",(String)titleparams.get("TITLE"));
                prop.setProperty("title",(String)titleparams.get("TITLE"));
                prop.setProperty("helpLink",helpLink);
                prop.setProperty("description",(String)titleparams.get("DESCRIPTION"));
                prop.setProperty("pathURL","/inventoryReports.do?actionToCall=showHardwareReports");
                prop.setProperty("pathParameter",pathParameter);
                navigationPath.add(prop);
                request.getSession().setAttribute("navigationPath",navigationPath);
                
                // The inner crumb exists only for the two hardware categories and only when a
                // view-3 branch built pathParameterInner, meaning a filter was given. It then
                // overwrites viewProps with the view-3 tool's parameters.
                if(invCategory == HW_BY_MANUFACTURER||invCategory == HW_BY_TYPE){
                    if(pathParameterInner!=null && !pathParameterInner.equals("")){
                        String hwName = request.getParameter("HARDWARE_NAME");
                        titleparams = SYMReportUtil.getViewParams(toolID);
                        request.setAttribute("viewProps",titleparams);
                        prop = new Properties();
                        prop.setProperty("pathName",(String)titleparams.get("TITLE"));
                        prop.setProperty("title",(String)titleparams.get("TITLE"));
                        prop.setProperty("helpLink",helpLink);
                        // The hardware name comes straight from the request and is placed between
                        // bold tags in markup, so escapeHtml keeps characters such as < and & as
                        // text in the description.
                        prop.setProperty("description",(String)titleparams.get("DESCRIPTION")+"  Computers in which <b>"+ escapeHtml(hwName) + "</b> is installed.");
                        prop.setProperty("pathURL","/inventoryReports.do?actionToCall=showHardwareReports");
                        
                        String firstIndex = request.getParameter("index");
                        String pageNumber = request.getParameter("page");
                        String pageLength = request.getParameter("length");
                        if(firstIndex != null && pageNumber != null && pageLength != null) 
                        {
                            // Paging is appended only when all three paging values are present,
                            // the same rule used for the category crumb.
                            pathParameterInner = pathParameterInner + "&index="+firstIndex+"&page="+pageNumber+"&length="+pageLength;
                        }
                        prop.setProperty("pathParameter",pathParameterInner);
                        navigationPath.add(prop);
                    }
                    request.getSession().setAttribute("navigationPath",navigationPath);
                }
                
            }
            // The navigation path is stored on the session on every successful path, so it
            // outlives this request, and it is also put on the request for the page being
            // forwarded to.
            request.getSession().setAttribute("navigationPath",navigationPath);
            request.setAttribute("navigationPath",navigationPath);
            out.log(Level.FINE,"Ends InventoryReportsAction.showHardwareReports()");
            // Every category forwards to the same "invHardWareReport" mapping. The request
            // attributes set above decide what that page shows.
            return mapping.findForward( fwdString );
        }
        
        catch ( Exception exp )
        {
            
            // Any exception in the request, including bad numeric parameters, is logged with its
            // stack trace, wrapped in a SyMException with code 1002 and passed to handleException.
            // That call's returned forward becomes the response.
            out.log(Level.WARNING, "Exception occured while showing inventory hardware reports ",exp);
            return SYMClientUtil.handleException(    new SyMException( 1002, exp ),
                request,mapping,"configFailure");
        }
        
        finally
        {
            // The connection opened at the start is closed on success and on failure alike. A
            // failure while closing is only logged, so it cannot replace the forward already being
            // returned.
            try
            {
                if( conn != null )
                {
                    conn.close();
                }
            }
            catch(Exception e)
            {
                out.log(Level.WARNING, "Could not Close the Connection... ",e);
            }
        }
        
    }

    /**
     * Escapes the five HTML-significant characters: < > & " and '. For example, a<b & "c" becomes
     * a&lt;b &amp; &quot;c&quot;. It returns null for null input and leaves every other character
     * as it is.
     */
    private static String escapeHtml(String value)
    {
        if(value == null)
        {
            return null;
        }
        // The builder starts at the input's length and grows when an entity expands one character
        // into several.
        StringBuilder sb = new StringBuilder(value.length());
        for(int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            // Each character is examined once, so the output is built in a single pass. Characters
            // that match a case are replaced by their entity and all others are copied unchanged.
            switch(c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                // The apostrophe is written as the numeric reference &#39; rather than a named
                // entity.
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
