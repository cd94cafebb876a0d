/*
 * Serves the report tab of a Struts web client as a DispatchAction, with each public action method
 * chosen by the request's dispatch parameter. Most actions read request parameters, query the
 * persistence layer through SelectQuery objects and place the results in request or session
 * attributes for the mapped view. The site and container actions list AD sites and domain
 * controllers, and domainList redirects to containerDetails. getDetails assembles a resource
 * detail page through getDetailsProp, which uses getLink, getTransformedValue and the hard-coded
 * lookup tables to turn parameter rows into plain values or links. getDetails and containerDetails
 * share the session attribute "navigationPath", a Vector of breadcrumb Properties that later
 * requests with isMember=true extend. Failures in the page actions are logged and routed through
 * SYMClientUtil.handleException to the "configFailure" forward, using code 1001 for data access
 * errors and 1002 for other exceptions.
 */
package com.adventnet.sym.webclient.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.activedir.ADDataProvider;
import com.adventnet.sym.server.activedir.ADUpdateScopeProvider;
import com.adventnet.sym.server.activedir.task.ADUpdateTaskExecutor;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.userlogon.UserLogonUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SoMADUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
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
 * This class is invoked by the struts framework when the report Tab is selected.
 */
public class SYMReportAction extends DispatchAction 
{
    /**
     * Class name used only to name the logger below.
     */
    static String className = SYMReportAction.class.getName();
    /**
     * One static logger shared by every action and helper method, static or not.
     */
    static Logger out = Logger.getLogger(className);
    /**
     *  Method to display list of sites in the AD
    **/       
    public ActionForward siteList(ActionMapping mapping,
                                  ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response)
    {
        // The outer handler keeps a SyMException's own code, while any other exception, including
        // NumberFormatException or NullPointerException from below, is wrapped with code 1002.
        try{
            // Sets the shared report list attributes before the site query is built.
            SYMReportUtil.setReportListParameters(request);
            // RESOURCE_ID is added as the first select column because the loop below reads the
            // resource id from column index 0 of the table model.
            SelectQuery sq = new SelectQueryImpl(Table.getTable("Resource"));
            sq.addSelectColumn(Column.getColumn("Resource","RESOURCE_ID"));
            sq.addSelectColumn(Column.getColumn("Resource","NAME"));
            sq.addSelectColumn(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"));

           
            //Retrieve resources of the type AD site
            Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"),new Integer(4),QueryConstants.EQUAL);
            // Only the type filter is applied, so every resource of that type is listed, across
            // all domains.
            sq.setCriteria(criteria);

            // The view receives the container type as the string "4", not as an Integer.
            request.setAttribute("containerType",String.valueOf(4));
            
            // Builds a paged, NAME-sorted table model from the query and stores it in the request
            // under "siteData", which the next line reads back.
            SYMClientUtil.submitTableNavigatorModel(mapping, request, sq, "NAME", "siteData", "siteReport");
            // If no model is stored under "siteData", tableModel is null and the loop below
            // throws, which ends in the generic 1002 handler.
            TableNavigatorModel tableModel =(TableNavigatorModel) request.getAttribute("siteData");
            
            DataObject subnetDataObject = null;
            DataObject dcDataObject = null;
            
            // Maps each site resource id (Long) to a Hashtable with the keys "Subnet", "Netmask"
            // and "DC". It is published as "siteAttributes" only when all sites on the page are
            // processed.
            Hashtable hash = new Hashtable();

            try{
                // Both AD DataObjects are loaded once before the loop, and each site is then
                // filtered in memory, so the number of queries does not grow with the page size.
                subnetDataObject = ADDataProvider.getADObjects(null,null,ADDataProvider.SUBNETS_FOR_SITE);
                dcDataObject = ADDataProvider.getADObjects(null,null,ADDataProvider.AD_DC);

                // Only the rows on the current page of the table model are enriched, not every
                // site in the database.
                for(int i=0;i<tableModel.getRowCount();++i){
                    Hashtable attrHash = new Hashtable();
                    Long resId = (Long)tableModel.getValueAt(i,0);

                    // Criteria and join select the ADSubnet rows linked to this site through
                    // ADSubnetToSiteRel, evaluated against the DataObject already in memory.
                    Column col = Column.getColumn("ADSubnetToSiteRel","SITE_RESOURCE_ID");
                    criteria = new Criteria(col,resId,QueryConstants.EQUAL);
                    
                    Join join = new Join("ADSubnet","ADSubnetToSiteRel",new String[]{"RESOURCE_ID"},
                                         new String[]{"SUBNET_RESOURCE_ID"},Join.INNER_JOIN);
                    Iterator it = subnetDataObject.getRows("ADSubnet",criteria,join);
                    String subnet = null;
                    String netmask = null;
                    // Subnet ids and masks are appended in the same iteration, so the two
                    // comma-joined strings stay aligned by position; two linked subnets A and B
                    // with masks M1 and M2 give "A,B" and "M1,M2".
                    while(it.hasNext()){
                        Row row = (Row)it.next();
                        if(subnet == null)
                            subnet = (String)row.get("SUBNET_ID");
                        else
                            subnet = subnet + "," + (String)row.get("SUBNET_ID");
                        
                        if(netmask == null)
                            netmask = (String)row.get("SUBNET_MASK");
                        else
                            netmask = netmask + "," + (String)row.get("SUBNET_MASK");
                            
                    }
                    // A site with no linked subnet gets the placeholder "--" in both fields rather
                    // than a missing key.
                    if(subnet != null)
                        attrHash.put("Subnet",subnet);
                    else 
                        attrHash.put("Subnet","--");
                    if(netmask != null)
                        attrHash.put("Netmask",netmask);
                    else
                        attrHash.put("Netmask","--");

                    // col, criteria and join are reused for the domain controller lookup through
                    // ADDCToSiteRel, matching Resource.RESOURCE_ID against DC_RESOURCE_ID.
                    col = Column.getColumn("ADDCToSiteRel","SITE_RESOURCE_ID");
                    criteria = new Criteria(col,resId,QueryConstants.EQUAL);
                    join = new Join("Resource","ADDCToSiteRel",new String[]{"RESOURCE_ID"},
                                    new String[]{"DC_RESOURCE_ID"},Join.INNER_JOIN);

                    it = dcDataObject.getRows("Resource",criteria,join);
                    // Each DC becomes a one-entry Hashtable of resource id to name, so the view
                    // gets both values. A site without DCs gets an empty list, not "--".
                    List dcNameList = new ArrayList();
                    while(it.hasNext()){
                        Row row = (Row) it.next();
                        Hashtable dcHash = new Hashtable();
                        dcHash.put(row.get("RESOURCE_ID"),row.get("NAME"));
                        dcNameList.add(dcHash);
                    }
                    attrHash.put("DC",dcNameList);
                    // Keyed by the same Long resource id that the view reads from the table model
                    // row.
                    hash.put(resId,attrHash);
                }
                request.setAttribute("siteAttributes",hash);
 
            }catch(DataAccessException exp){
                // Data access failures inside the enrichment block are reported with code 1001,
                // separate from the outer handler's 1002.
                out.log(Level.WARNING,"DataAccessException while getting user list...",exp);
                return SYMClientUtil.handleException(new SyMException(1001,exp),request,mapping,"configFailure");
            }

        }catch(SyMException exp){
            out.log(Level.WARNING,"SyMException while getting site list...",exp);
            return SYMClientUtil.handleException(exp,request,mapping,"configFailure");
        }catch(Exception exp){
            out.log(Level.WARNING,"Exception while getting site list...",exp);
            return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
        }
       
        // Reached only when the table model and the site attributes were both built without an
        // exception.
        return mapping.findForward("siteReport");
    }

    /**
     *  Method to display list of domains in the AD
    **/
    public ActionForward domainList(ActionMapping mapping,
                                    ActionForm form,
                                    HttpServletRequest request,
                                    HttpServletResponse response)
    
    {       
        // Any exception, including a missing or non-numeric RESOURCE_ID, ends in one of the two
        // handlers below.
        try{
            SYMReportUtil.setReportListParameters(request);
            // Puts the domain information attributes into the request before the resource lookup.
            SYMReportUtil.getDomainInfo(request);
            out.log(Level.FINEST,"Inside domainList method,...resourceID"+request.getParameter("RESOURCE_ID"));

            // RESOURCE_ID is required; a null or non-numeric value throws NumberFormatException
            // and is reported as code 1002.
            Long resourceID = new Long(request.getParameter("RESOURCE_ID"));
            String baseTableName = "Resource";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
            // The inner join with ADResource means only resources that also have an ADResource row
            // can match.
            query.addJoin(new Join(baseTableName,"ADResource",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(null,"*"));
            Column resCol = Column.getColumn("Resource","RESOURCE_TYPE");
            // The type and the requested id are combined with AND, so the query matches at most
            // the one resource of type 5 with this id.
            Criteria criteria = new Criteria(resCol,new Integer(5),QueryConstants.EQUAL);
            Column col = Column.getColumn("Resource","RESOURCE_ID");
            Criteria crit1 = new Criteria(col,new Long(resourceID.longValue()),QueryConstants.EQUAL);
            criteria = criteria.and(crit1);
            query.setCriteria(criteria);
            DataObject resDO = SyMUtil.getPersistence().get(query);
            // getRow returns the first Resource row, or null when the query matched nothing.
            Row row= resDO.getRow("Resource");

            // When the id is not a type-5 AD resource, the domain controller view is shown with
            // defineDomain=false instead of redirecting.
            if (row == null)
            {
                request.setAttribute("defineDomain" ,new Boolean(false));
                return mapping.findForward("domainControllerReport");
            }

            String selectedTreeElem = request.getParameter("selectedTreeElem");
            String reportCategory = request.getParameter("reportCategory");
            // Redirects to containerDetails for the same resource. Parameters are appended without
            // encoding, so a missing selectedTreeElem or reportCategory appears as the text "null"
            // in the path.
            return new ActionForward("/reportTab.do?actionToCall=containerDetails&RESOURCE_ID="+row.get("RESOURCE_ID")+"&selectedTreeElem="+selectedTreeElem+"&reportCategory="+reportCategory);
        }catch(DataAccessException exp){
            out.log(Level.WARNING,"DataAccessException while getting domain list...",exp);
            return SYMClientUtil.handleException(new SyMException(1001,exp),request,mapping,"configFailure");
        }catch(Exception exp){
            out.log(Level.WARNING,"Exception while getting domain list...",exp);
            return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
        }
          
    }

    /**
     * Builds a query on baseTable, inner-joined on RESOURCE_ID to each table named as a key of
     * joinTables, and submits it as a paged table model, returning the forward that the utility
     * produces. joinTables maps a table name to the List of its column names to select; Hashtable
     * enumeration has no defined order, so the order of joins and of joined columns is not fixed.
     */
    private ActionForward constructTableModel(ActionMapping mapping,HttpServletRequest request,
                                                 String baseTable,List columnList,
                                                 Hashtable joinTables,Criteria criteria,
                                                 String sortColumnName,String tableModelName,
                                                 String forwardString)
    throws SyMException
    {        
        SelectQuery sq = new SelectQueryImpl(Table.getTable(baseTable));

        // Joins are added before any joined table's columns are selected; every join uses
        // RESOURCE_ID on both sides, so each joined table must have that column.
        Enumeration e = joinTables.keys();
        while(e.hasMoreElements()){
            Join join = new Join(baseTable,(String)e.nextElement(),new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
            sq.addJoin(join);
        }

        // The base table's columns come first, in list order.
        for(int i=0;i<columnList.size();i++)
            sq.addSelectColumn(Column.getColumn(baseTable,(String)columnList.get(i)));

        Enumeration e1 = joinTables.keys();
        while(e1.hasMoreElements()){
            String tableName = (String)e1.nextElement();
            // Only the local reference is reassigned; the caller's column lists are not modified.
            columnList = (List) joinTables.get(tableName);

            for(int i=0;i<columnList.size();i++)
                sq.addSelectColumn(Column.getColumn(tableName,(String)columnList.get(i)));
        }

        // With null criteria the query has no filter and returns every row of the join.
        if(criteria != null)
            sq.setCriteria(criteria);
        
        // The table model is stored in the request under tableModelName and sorted by
        // sortColumnName.
        return SYMClientUtil.submitTableNavigatorModel(mapping, request, sq, sortColumnName, tableModelName, forwardString);
    }


   
    /**
     * Builds the detail page description for one report category: REPORT_NAME, REPORT_TITLE,
     * REPORT_DESCRIPTION and DETAILS, a LinkedHashMap from translated subcategory name to
     * Properties holding "detailProp" (the list of NAME/VALUE Properties) and "detailSize". Each
     * parameter row names a key in resourceDetails, and its value is shown as text, as a link, or
     * as a transformed list.
     */
    public static Hashtable getDetailsProp(int reportConstant,Hashtable resourceDetails)
    throws Exception
    {
        // Stays empty when the category has no rows or a DataAccessException occurs, so callers
        // get a Hashtable without the REPORT_* keys in that case.
        Hashtable paramHash = new Hashtable();
        try{
            String baseTableName  = "ReportDetailsCategory";
            Table baseTable = Table.getTable(baseTableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            // Both joins are inner joins, so a category contributes rows only through
            // subcategories that have at least one parameter row.
            query.addJoin(new Join(baseTableName,"ReportDetailsSubCategory",new String [] { "CATEGORY_ID" },new String [] { "CATEGORY_ID" } ,Join.INNER_JOIN));
            query.addJoin(new Join("ReportDetailsSubCategory","ReportDetailsParams",new String [] { "SUB_CATEGORY_ID" },new String [] { "SUB_CATEGORY_ID" } ,Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(null,"*"));
            List sortColumns = new ArrayList();
            // Parameter display order is added as the first sort column and subcategory display
            // order as the second.
            sortColumns.add(new SortColumn(Column.getColumn("ReportDetailsParams","ORDER_OF_DISPLAY"),true));
            sortColumns.add(new SortColumn(Column.getColumn("ReportDetailsSubCategory","ORDER_OF_DISPLAY"),true));
            query.addSortColumns(sortColumns);
            
            // Restricts the whole result to the single category whose id equals reportConstant.
            Criteria criteria = new Criteria(Column.getColumn("ReportDetailsCategory","CATEGORY_ID"),
                                             new Integer(reportConstant),QueryConstants.EQUAL);
            query.setCriteria(criteria);
            
            DataObject dataObject  = SyMUtil.getPersistence().get(query);

            // isEmpty is true when no category, subcategory and parameter rows all match, and then
            // only the empty paramHash is returned.
            if(!dataObject.isEmpty()){
                // The criteria fix CATEGORY_ID, so the first category row is the only one.
                Row repCatRow = dataObject.getRow("ReportDetailsCategory");
                paramHash.put("REPORT_NAME",(String) repCatRow.get("CATEGORY_NAME"));
                paramHash.put("REPORT_TITLE",(String) repCatRow.get("TITLE"));
                paramHash.put("REPORT_DESCRIPTION",(String) repCatRow.get("DESCRIPTION"));
                // Keeps subcategories in the order the DataObject returns them. Because the key is
                // the translated name, two subcategories with the same translation would leave
                // only the later one.
                LinkedHashMap subCategoryHash = new LinkedHashMap();
                Iterator subRows = dataObject.getRows("ReportDetailsSubCategory");
                while(subRows.hasNext()){
                    Row subCatRow = (Row) subRows.next();
                    String scatName = (String)subCatRow.get("SUB_CATEGORY_NAME");
                    // Subcategory and parameter names are stored as message keys and translated
                    // here for the current locale.
                    scatName =  I18N.getMsg(scatName);
                    int scatID = ((Integer)subCatRow.get("SUB_CATEGORY_ID")).intValue();
                    List detailList  = new ArrayList();
                    //Adding into the details list
                        criteria = new Criteria(Column.getColumn("ReportDetailsParams","SUB_CATEGORY_ID"),
                                                new Integer(scatID),QueryConstants.EQUAL);
                        // Filters the parameter rows already in memory down to this subcategory;
                        // no new query is run.
                        Iterator paramRows = dataObject.getRows("ReportDetailsParams",criteria);
                        // Ends up equal to the size of detailList, since every parameter row adds
                        // exactly one entry.
                        int count = 0;
                    while(paramRows.hasNext()){
                        count++;
                        Properties detailProp = new Properties();                    
                        Row prow = (Row)paramRows.next();
                        String paramName = (String)prow.get("NAME");
                        paramName =  I18N.getMsg(paramName);                            
                        String paramValue = (String)prow.get("VALUE");
                        Boolean isLinked = (Boolean)prow.get("IS_LINKED");
                        Boolean isTransform = (Boolean)prow.get("IS_TRANSFORM");

                        // A parameter is filled only when resourceDetails has a non-null value
                        // under the row's VALUE key; otherwise the row is still listed with "--".
                        if(resourceDetails.get(paramValue) != null){
                            out.log(Level.FINEST,"PARAM VALUE "+paramValue);
                            detailProp.put("NAME",paramName);
                            // Linked parameters show the link text as VALUE. If getLink yields no
                            // LINK or LINK_VALUE, the entry keeps NAME but gets no VALUE at all.
                            if(isLinked != null && isLinked.booleanValue()){
                                Properties linkProp = getLink(paramValue,resourceDetails,reportConstant);
                                String link = (String) linkProp.get("LINK");
                                String linkValue = (String) linkProp.get("LINK_VALUE");
                                if(link != null && linkValue != null){
                                    detailProp.put("link",link);
                                    detailProp.put("VALUE",linkValue);
                                }                            
                            }else if(isTransform != null && isTransform.booleanValue()){                            
                                ArrayList transformedList = getTransformedValue(reportConstant,paramValue,resourceDetails);
                                int memberSize = transformedList.size();
                                if(memberSize > 0){
                                    // memberSize and detailSize are put into Properties as Integer
                                    // objects, so getProperty returns null for them and they must
                                    // be read with get.
                                    detailProp.put("memberSize",memberSize);
                                    detailProp.put("VALUE",transformedList);
                                }else{
                                    detailProp.put("VALUE","--");
                                }
                            }else{
                                // Plain parameters pass the stored object through unchanged, which
                                // need not be a String.
                                detailProp.put("VALUE",resourceDetails.get(paramValue));                                
                            }                                                        
                        }else{
                            detailProp.put("NAME",paramName);
                            detailProp.put("VALUE","--");
                            out.log(Level.FINEST,"--NULL Parameters which are null :"+paramValue);
                        }
                        detailList.add(detailProp);
                    }

                    Properties subCategoryProp = new Properties();
                    subCategoryProp.put("detailProp",detailList);
                    subCategoryProp.put("detailSize",count);
                    subCategoryHash.put(scatName,subCategoryProp);
                }
                
                out.log(Level.FINEST,"\n Details Params Hash :"+subCategoryHash);
                paramHash.put("DETAILS",subCategoryHash);
            }
        }
        catch(DataAccessException ex)
        {
            // Only DataAccessException is absorbed here; any other exception propagates to the
            // caller through the throws clause.
            out.log(Level.WARNING,"DataAccessException while getting report details prop...",ex);
        }
        return paramHash;
    }

    public ActionForward getDetails(ActionMapping mapping,
                                    ActionForm form,
                                    HttpServletRequest request,
                                    HttpServletResponse response)
    {
        try{
            Long resourceID = null;
            // A numeric RESOURCE_ID parameter wins. Otherwise the id is resolved from name, type
            // and domainName, and it is null when no resource matches.
            if(request.getParameter("RESOURCE_ID") != null){
                resourceID = new Long(request.getParameter("RESOURCE_ID"));
            }else{            
                //Retrieving the params to find the resourceID in case the request comes from the AllComuterView and the like
                String name = request.getParameter("name");
                // type is required on this path; a missing value throws NumberFormatException.
                int type = Integer.parseInt(request.getParameter("type"));
                String domainName = request.getParameter("domainName");
                resourceID = getResourceID(name,type,domainName);
            }
            request.setAttribute("RESOURCE_ID",resourceID);
            // reportConst is required, and it both selects the entry in the lookup table and is
            // echoed to the view as a string.
            int category = Integer.parseInt(request.getParameter("reportConst"));
            request.setAttribute("reportConst",request.getParameter("reportConst"));
            Hashtable detailsHash = getReportConstantsHash();
            // The int key is autoboxed to Integer to match the table keys. A category not in the
            // table gives null, and the PATH_NAME lookup further down then throws and is reported
            // as 1002.
            Properties detailsProp = (Properties)detailsHash.get(category);
            SYMReportUtil.setReportParameters(request,new Integer(category));
            
            //For finding out the navigation path
            String selectedTreeElem = request.getParameter("selectedTreeElem");
            String domainName = request.getParameter("domainName");            
            String isMember = request.getParameter("isMember");
            //Initializing the navigationPath vector
            boolean navigationFlag = false;
            Vector navigationPath = new Vector();
            // With isMember=true the breadcrumb trail from the session is continued; otherwise a
            // fresh trail is built from reportCategory and selectedTreeElem.
            if(isMember != null && isMember.equals("true")){
               navigationPath = (Vector)request.getSession().getAttribute("navigationPath");
            }else{
                int reportCategory = Integer.parseInt(request.getParameter("reportCategory"));
                // getNavigationPath fills the empty Vector passed in, so both parameters must be
                // numeric here.
                SYMReportUtil.getNavigationPath(reportCategory,new Integer(selectedTreeElem),navigationPath);
            }
            
            Hashtable hash = new Hashtable();            
            // The details come back keyed as "Table.COLUMN", for example "Resource.NAME".
            hash=SYMReportUtil.getDetailsAsHash(resourceID,category);
            
            //Resource Name to be displayed.
            String resourceName = (String)hash.get("GroupPolicyObject.DISPLAY_NAME");
            // The display name is chosen in order: the GroupPolicyObject display name, then
            // Resource.NAME, then a separate lookup by id. The short NAME key is only set when the
            // first source is absent.
            if(resourceName == null){
                if(hash.get("Resource.NAME") != null)
                    resourceName = (String)hash.get("Resource.NAME");
                else
                    resourceName = ResourceDataProvider.getResourceName(resourceID);
                hash.put("NAME",resourceName);
            }

            // DISPLAY_NAME is set whenever any of those sources gave a name, and it is one of the
            // keys that PATH_NAME can select below.
            if(resourceName != null)
                hash.put("DISPLAY_NAME",resourceName);
            
            // The id from the details replaces the request's id, so the later steps and the
            // managed-computer check use the stored resource id.
            if(hash.get("Resource.RESOURCE_ID") != null){
                resourceID = (Long)hash.get("Resource.RESOURCE_ID");
                hash.put("RESOURCE_ID",resourceID);
            }
            //Reporte will use this type to form the link OU/Users/Computer/Groups
            Integer resourceType  = (Integer) hash.get("Resource.RESOURCE_TYPE");
            if(resourceType != null){
                hash.put("TYPE",resourceType);
            }
            // The hash is completed before getDetailsProp runs because the parameter rows look up
            // the short keys (NAME, DISPLAY_NAME, RESOURCE_ID, TYPE) added above.
            request.setAttribute("resourceDetails",hash);
            out.log(Level.FINEST,"Inside getDetails method, resourceDetails hash : \n",hash);
            Hashtable paramHash = getDetailsProp(category,hash);
            request.setAttribute("reportDetails",paramHash);

            // PATH_NAME names which key of the details gives the breadcrumb text; for reportConst
            // 20 it is "DISPLAY_NAME", for 12 it is "NAME".
            String pathName = (String) hash.get(detailsProp.get("PATH_NAME"));

            //Forming the navigation path for the reports tree based on the reportsCategory
            if(isMember != null && isMember.equals("true")){
                navigationPath = (Vector)request.getSession().getAttribute("navigationPath");
                Properties checkProp = (Properties)navigationPath.lastElement();
                String checkPathName = checkProp.getProperty("pathName");
                if(!checkPathName.equals(pathName))
                    navigationFlag = true;
                else
                    navigationFlag = false;
            }else{
                navigationFlag = true;
            }
                
            // No crumb is added when the details have no value under the PATH_NAME key.
            if(navigationFlag && pathName != null){
                //Forming the prop to hold pathName and pathURL
                int reportCategory = Integer.parseInt(request.getParameter("reportCategory"));
                // The crumb URL leads back to getDetails for the resolved resource id and the
                // request's reportCategory.
                String pathURL = "/reportTab.do?actionToCall=getDetails&ACTION_SOURCE=AllComputersView&&reportConst="+12+"&reportCategory="+reportCategory+"&RESOURCE_ID="+resourceID+"&selectedTreeElem=200";
                Properties prop = new Properties();
                prop.setProperty("pathName",pathName);
                prop.setProperty("pathURL",pathURL);
                navigationPath.add(prop);
            }
            // The trail is written back to the session so that later isMember requests can extend
            // it.
            request.getSession().setAttribute("navigationPath",navigationPath);
            
            // Without selectedTreeElem the category's DEFAULT_REPORT is used; reportConst 12 gives
            // "200".
            if(selectedTreeElem != null && !selectedTreeElem.equals("")){
                request.setAttribute("selectedTreeElem",selectedTreeElem);
            }else{            
                request.setAttribute("selectedTreeElem",String.valueOf((Integer)detailsProp.get("DEFAULT_REPORT")));
            }
        
            // Whether the resource is a managed computer is exposed to the view as a boolean
            // attribute.
            boolean isManagedComputerFlag = SoMUtil.getInstance().isManagedComputer(resourceID);
            out.log(Level.INFO,"resourceID "+resourceID+"is ManagedComputer:"+isManagedComputerFlag);
            request.setAttribute("isManagedComputer", isManagedComputerFlag);
        }catch(SyMException exp){
            out.log(Level.WARNING,"SyMException while getting user details...",exp);
            return SYMClientUtil.handleException(exp,request,mapping,"configFailure");
        }catch(Exception exp){
            out.log(Level.WARNING,"Exception while getting user details...",exp);
            return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
        }

        return mapping.findForward("reportDetails");
    }

    public ActionForward containerDetails(ActionMapping mapping,ActionForm form,
                                          HttpServletRequest request,
                                          HttpServletResponse response)
    {
        try{
            // RESOURCE_ID is required and numeric; it is also echoed to the view as the raw
            // string.
            Long resourceID = new Long(request.getParameter("RESOURCE_ID"));
            request.setAttribute("RESOURCE_ID",request.getParameter("RESOURCE_ID"));
            // Container details are always loaded with category 18, whatever the resource type.
            Hashtable hash=SYMReportUtil.getDetailsAsHash(resourceID,18);
           
            String selectedTreeElem = request.getParameter("selectedTreeElem");
            String reportCategory = request.getParameter("reportCategory");
            
            //Forming the navigation path for the reports tree based on the reportsCategory
            Vector navigationPath = new Vector();
            // reportCategory and selectedTreeElem are both parsed as integers, so either one
            // missing throws NumberFormatException.
            SYMReportUtil.getNavigationPath(new Integer(reportCategory),new Integer(selectedTreeElem),navigationPath);

            int resourceType=0;
            
            String name = "";
            // The cast unboxes into an int, so details without Resource.RESOURCE_TYPE throw here,
            // ahead of the isEmpty check, and are handled by the generic catch.
            resourceType = (Integer)hash.get("Resource.RESOURCE_TYPE");
            name = (String)hash.get("Resource.NAME");            

            if(!hash.isEmpty()){
                // For type 4 the category-18 details are replaced by the site details, and the
                // report parameters are set for category 14.
                if(resourceType == 4){
                     SYMReportUtil.setReportParameters(request,new Integer(14));
                     hash = SYMReportUtil.getSiteDetails(resourceID);
                     name = (String)hash.get("Resource.NAME");
                     String  domainName = (String) hash.get("ADResource.DOMAIN_NAME");

                     hash.put("DOMAIN_NAME",domainName);

                }
                String  objectName = (String) hash.get("Resource.NAME");
                // For type 5 the full domain name is shown as the object name, while Resource.NAME
                // and DOMAIN_NAME are both set to the NetBIOS name.
                if(resourceType == 5 )
                {
                    objectName = (String) hash.get("ADResource.DOMAIN_NAME");
                    hash.put("Resource.NAME",(String)hash.get("Resource.DOMAIN_NETBIOS_NAME"));
                    String domainName = (String)hash.get("Resource.DOMAIN_NETBIOS_NAME"); 
                    hash.put("DOMAIN_NAME",domainName);
                }

                // The view reads these short keys, so they are copied from their "Table.COLUMN"
                // entries even when the values are null.
                String  creationTime  = (String) hash.get("ADResource.CREATION_TIME");
                String moificationTime  = (String) hash.get("ADResource.MODIFIED_TIME");
                String location = (String)hash.get("ADContainer.LOCATION");
                hash.put("NAME",objectName);
                hash.put("CREATION_TIME",creationTime);
                hash.put("MODIFIED_TIME",moificationTime);
                hash.put("LOCATION",location);
                request.setAttribute("resourceDetails",hash);
                //Forming the prop to hold pathName and pathURL
                
                Properties prop = new Properties();
                prop.setProperty("pathName",objectName);
                navigationPath.add(prop);
            }else{
                // With empty details no resourceDetails attribute is set, but the trail is still
                // stored and the normal forward is still used.
                out.log(Level.WARNING,"Hashtable for the ADContainer details of resourceID :"+resourceID+" is empty!");
            }

            request.getSession().setAttribute("navigationPath",navigationPath);
            if(selectedTreeElem != null && !selectedTreeElem.equals(""))
                request.setAttribute("selectedTreeElem",selectedTreeElem);

            // Only domains (type 5) get the domain controller table; every other type forwards to
            // the site or container details view.
            if(resourceType == 5)
            {
                request.setAttribute("domainDetails","true");

                // The primary DC's id is exposed only when one is found for the domain.
                Row primaryDcRow = ADDataProvider.getPrimaryDC(resourceID);
                if(primaryDcRow != null)
                    request.setAttribute("primaryDcResourceId",primaryDcRow.get("RESOURCE_ID"));
               
                // name holds Resource.NAME as read before the site and domain rewrites above, and
                // it filters controllers by NetBIOS domain name.
                String domainName = name;
                Criteria criteria = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),domainName,QueryConstants.EQUAL);
                // These four columns are selected from the joined ADDomainController table, and
                // the next list holds the Resource columns.
                List columnList =  new ArrayList();
                columnList.add("OPERATION_MODE");
                columnList.add("IS_GC_EXISTS");
                columnList.add("KDC_STATUS");
                columnList.add("FRS_STATUS");
                Hashtable joinTables = new Hashtable();
                joinTables.put("ADDomainController",columnList);

                columnList = new ArrayList();
                columnList.add("RESOURCE_ID");
                columnList.add("NAME");

                // Returns the domain controller table (model "dcData", sorted by NAME) in place of
                // the site details forward.
                return constructTableModel(mapping,request,"Resource",columnList,joinTables,criteria,"NAME","dcData","domainControllerReport");
           }

        }catch(SyMException exp){
            out.log(Level.WARNING,"SyMException while getting containter details...",exp);
            return SYMClientUtil.handleException(exp,request,mapping,"configFailure");
        }catch(Exception exp){
            out.log(Level.WARNING,"Exception while getting container details...",exp);
            return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
        } 
        return mapping.findForward("siteReportDetails");
    }

    /**
     * Action method for displaying the report tab
    **/
    public ActionForward showReportTab(ActionMapping mapping,
                                       ActionForm form,
                                       HttpServletRequest request,
                                       HttpServletResponse response)
    {
        try{                                                  
            // Puts the domain list into the request before any other attribute is set.
            SYMReportUtil.setDomainList(request);
            
            request.getSession().setAttribute("selectedTab","Reports");

            String showInvReport = request.getParameter("showInvReport");
            // Any value of showInvReport, even an empty one, turns the inventory report on and
            // sets the report type to "inv".
            if(showInvReport == null){
                request.setAttribute("showInvReport",false);
            }else{
                request.setAttribute("showInvReport",true);
                request.setAttribute("showReportType","inv");
            }

            // A non-empty showConfigReport sets the type to "config", and a non-empty
            // showReportType is applied last, so it overrides both earlier choices.
            String showConfigReport = request.getParameter("showConfigReport");
            if(showConfigReport != null && !showConfigReport.equals("")){
                request.setAttribute("showConfigReport",showConfigReport);     
                request.setAttribute("showReportType","config");
            }

            String reportType = request.getParameter("showReportType");
            if(reportType != null && !reportType.equals("")){
                request.setAttribute("showReportType",reportType);
            }

            Long loginID = SYMClientUtil.getLoginId(request);
            boolean isProfEdition = new DCLicenseImpl().isProfessionalEdition();
            // The summary report flag is set only for users who are not mapped to a custom group,
            // and only outside the professional edition.
            if( !DCCoreUserHandler.isUserMappedWithCustomGroup(loginID) && !isProfEdition){
                request.setAttribute("showROSummaryReport",true);
            }
            SYMReportUtil.setADUpdateOperationAndTime(request);
                    
            SchedulerUtil schedulerUtil = new SchedulerUtil();
            // The disabled state of the AD update scheduler is passed to the view as the string
            // "true" or "false".
            boolean disabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("ADUpdateScheduler");
            request.setAttribute("DISABLE_AD_UPDATE_SCHEDULER",String.valueOf(disabled));
            Properties executionTime = schedulerUtil.executionTime("ADUpdateScheduler"); 
            request.setAttribute("AD_UPDATE_SCHEDULER_DETAILS",executionTime);
                
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            Long currentlyLoggedInUserLoginId = SYMClientUtil.getLoginId(request);
            // Query reports are shown to every user outside MSP mode, and only to admin-role users
            // in MSP mode.
            if(!isMSP || SYMClientUtil.isUserInAdminRole(request)){
                request.setAttribute("SHOW_QUERY_REPORT","true");
            }

            Long customerID = MSPWebClientUtil.getCustomerID(request);
            MessageProvider msgPro = MessageProvider.getInstance();
            String isEmailConfigured = request.getParameter("isEmailConifigured");
            // The flag on the shared MessageProvider is set to false only for this one
            // getPropertiesList call and set back to true right after it.
            msgPro.isAutoCloseCountFromBackEnd = false;
            Properties msgProperty = msgPro.getPropertiesList("REPORT_MSG",null,customerID,request);
            msgPro.isAutoCloseCountFromBackEnd = true;
            request.setAttribute("messageProperties",msgProperty);
            List managedDomainList = SoMADUtil.getInstance().getADManagedDomainNames();
            // The AD report message is loaded only when no managed AD domain is configured.
            if(managedDomainList.isEmpty()){
                Properties adMsgProperty = msgPro.getPropertiesList("AD_REPORT_MSG",null,customerID,request);
                request.setAttribute("adMessageProperties",adMsgProperty);
            }
            request.setAttribute("MAIL_SERVER_NOT_CONFIGURED",isEmailConfigured);
            // The up-to-date check is scoped by whether the user manages all computers, the login
            // id, MSP mode and the customer.
            request.setAttribute("isSummaryUpToDate",InvDBUtil.getInstance().isInvSummaryUpToDate(DCCoreUserHandler.isUserManagingAllComputers(currentlyLoggedInUserLoginId),currentlyLoggedInUserLoginId, isMSP, customerID));
            request.setAttribute("CR_COUNT",SYMReportUtil.getCRCount(request));
        }catch(Exception exp){
            out.log(Level.WARNING,"Exception while showing report tab...",exp);
            return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
        }
        
        // Every failure above goes to the 1002 handler, so the intro view is shown only when all
        // attributes were set.
        return mapping.findForward("reportIntro");
    }

    
    /**
     * Action method for updating AD Contents. The selected domains are handed to the AD update task executor.
     * A domain that is already in the task list is skipped without sending an error message.
     */
    
    public ActionForward updateADContents(ActionMapping mapping,
                                          ActionForm form,
                                          HttpServletRequest request,
                                          HttpServletResponse response)
    {
        try{
            // Logs the raw parameters, so a null domains or updateOnlyModified value can be seen
            // in the log before the failure below.
            out.log(Level.INFO,"Inside updateADContents method.., UpdateOnlyModified : "+request.getParameter("updateOnlyModified")+" Domains : "+request.getParameter("domains"));
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            request.getParameter("reportCategory");
            String updateOnlyModified = request.getParameter("updateOnlyModified");
            String domains = request.getParameter("domains");
            // domains is required; a null value throws and is only logged. It is split on ";", so
            // "A;B;" gives the two names A and B because split drops trailing empty strings.
            String[] domainNames = domains.split(";");
            List domainList  = new ArrayList();
            for(int i=0;i<domainNames.length;i++){
                domainList.add(domainNames[i]);
            }
            Hashtable attributes = new Hashtable();
            attributes.put("USER_NAME",userName); 
            attributes.put("DOMAIN_NAMES",domainList);
            attributes.put("CUSTOMER_ID",customerID);
            // Only the exact text "false" selects 5000; any other value selects 5001, and a
            // missing parameter throws before the task is queued.
            if(updateOnlyModified.equals("false")){
                attributes.put("UPDATE_TYPE",new Integer(5000));
            }else{
                attributes.put("UPDATE_TYPE",new Integer(5001));
            }
            int resourceType = 111;
            try{
                // Hands the user name, domain list, customer id and update type to the executor to
                // run the update now.
                ADUpdateTaskExecutor.executeTaskNow(attributes);
           
            }catch(SyMException ex){
                // this exception will be thrown if it is trying to schedule a domain which is already there in the taskList
                if(ex.getErrorCode() != 1012){
                    throw ex;
                }else{
                    if(ADUpdateTaskExecutor.isUpdateInProgress()){
                        out.log(Level.FINEST,"update in progress!");
                    }
                }
            }
        }catch(Exception exp){
            out.log(Level.WARNING,"Exception while invoking AD Updates...",exp); 
        }
        // Returning null tells Struts the response is already handled, so no view is rendered, and
        // failures are not reported back to the caller.
        return null;
    }
    
    /**
     * Writes the AD update status as an XML object named "ADUpdateOperationStatus" straight into
     * the response and returns null, so no forward follows; errors are only logged.
     */
    public ActionForward getADUpdateStatus(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)
    {
        try{
            Properties prop = new Properties();
            String status = "";
            status = SYMReportUtil.getADUpdateStatus();
            prop.setProperty("allADUpdateStatus",status);
            SYMClientUtil.createXMLObject("ADUpdateOperationStatus",prop,response);
        }catch(Exception exp){
            out.log(Level.WARNING,"Exception while getting AD Update operation status...",exp);
        }
        return null;
    }

    /**
     * Action method to get getDomainUpdateDetails
     */
    public ActionForward getDomainUpdateDetails(ActionMapping mapping,
                                                ActionForm form,
                                                HttpServletRequest request,
                                                HttpServletResponse response)
    {
        try{
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            // Loads the AD update scope of the customer taken from the request; each entry is a
            // Properties with at least DOMAIN_NETBIOS_NAME.
            List adUpdateList = ADUpdateScopeProvider.getInstance().getOnlyADUpdateScopeProps(customerID);
            request.setAttribute("adUpdateList",adUpdateList);
            List domainList = ADUpdateTaskExecutor.getDomainNamesFromTaskList();
            
            // Marks each scoped domain that is currently in the executor's task list with
            // selectedForUpdate="true" by comparing names exactly; a scope entry without a NetBIOS
            // name throws.
            for(int i=0;i<adUpdateList.size();i++){
                Properties prop = (Properties) adUpdateList.get(i);
                String domainName = (String) prop.get("DOMAIN_NETBIOS_NAME");
                for(int j=0;j<domainList.size();j++){
                    String selectedDomain = (String) domainList.get(j);
                    if(domainName.equals(selectedDomain)){
                        prop.put("selectedForUpdate","true");
                    }
                }
            }
            String refresh = "false";
            for(int i=0;i<domainList.size();i++){
                String domainName = (String) domainList.get(i);
                int updateStatus = ADUpdateTaskExecutor.getTaskStatusFromTaskList(domainName); 
                if(updateStatus == 5004 ){
                    refresh = "true";
                }
            }
            request.setAttribute("refresh",true);
        }catch(Exception exp){
            out.log(Level.WARNING,"Exception while getting AD Update operation status...",exp);
        }
        // The status view is forwarded even after an exception, with whatever attributes were set
        // before it.
        return mapping.findForward("domainUpdateStatus");
    }

    public ActionForward showReportIntroPage(ActionMapping mapping,ActionForm form,
                                             HttpServletRequest request,
                                             HttpServletResponse response)
    {
        try{
            // Marks Reports as the selected tab in the session, as showReportTab does.
            request.getSession().setAttribute("selectedTab","Reports");

            // Enabling or disabling the report links in the Active Directory Reports Page
            SYMReportUtil.setViewListForADReport(request);
            
            //Enabling or disabling the reports link in Compliance and Risks Page
            SYMReportUtil.setCRViewList(request);

            Long customerID = MSPWebClientUtil.getCustomerID(request);
            // The AD update scope list is put into the request for the intro page as well.
            List adUpdateList = ADUpdateScopeProvider.getInstance().getOnlyADUpdateScopeProps(customerID);
             request.setAttribute("adUpdateList",adUpdateList);
            // The user logon flag decides below whether the logon report count is looked up at
            // all.
            boolean isUserLogonEnabled  = UserLogonUtil.getInstance().isUserLogonEnabled(customerID);
            request.setAttribute("IS_USERLOGON_ENABLED",isUserLogonEnabled);

            // The power report flag is read for the customer taken from the request.
            request.setAttribute("IS_POWER_REP_ENABLED",SYMReportUtil.isPowerReportEnabled(customerID));

            // USERLOGON_REPORT_COUNT is set only when user logon is enabled; otherwise the
            // attribute is absent.
            if(isUserLogonEnabled){
                int userlogonCount  = UserLogonUtil.getInstance().getUserLogonCount(customerID);
                if(userlogonCount == 0){
                   request.setAttribute("USERLOGON_REPORT_COUNT",0);
                } else {                   
                    request.setAttribute("USERLOGON_REPORT_COUNT",userlogonCount);      
                }
            }

            
            SchedulerUtil schedulerUtil = new SchedulerUtil();
            boolean disabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("ADUpdateScheduler");
            request.setAttribute("DISABLE_AD_UPDATE_SCHEDULER",String.valueOf(disabled));
            Properties executionTime = schedulerUtil.executionTime("ADUpdateScheduler");
            request.setAttribute("AD_UPDATE_SCHEDULER_DETAILS",executionTime);

            Long technicianID = SYMClientUtil.getLoginId(request);
            // This customer id comes from CustomerInfoUtil, not from the request as customerID
            // above, and it is passed with the technician id to the scan scheduler message.
            Long custID = CustomerInfoUtil.getInstance().getCustomerId();

            request.setAttribute("invSchedulerMsg", InvDBUtil.getInstance().setScanSchedulerInfo(technicianID, custID));
            
            String forwardString = "reportIntroPage";
            // A non-empty PATCH_TAB parameter switches the forward to the patch report intro page.
            String patchTab = request.getParameter("PATCH_TAB");
            if(patchTab != null && !patchTab.equals("")) {
                forwardString = "patchReportIntroPage";
            }
            
            return mapping.findForward(forwardString);
        }catch(Exception exp){
            out.log(Level.WARNING,"Exception while showing report tab...",exp);
            return SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"configFailure");
        }  
    }
    
    /**
     * Maps the reportConst value of getDetails to Properties holding REPORT_CATEGORY,
     * DEFAULT_REPORT and PATH_NAME. The table is rebuilt on every call, and keys not listed give
     * null.
     */
    private Hashtable getReportConstantsHash() 
    {
        Hashtable includeHash = new Hashtable();
        includeHash.put(new Integer(11),getAsProperties(1, 100,"NAME"));    
        includeHash.put(new Integer(40),getAsProperties(1, 100,"NAME"));    
        // Category 20 takes its breadcrumb text from DISPLAY_NAME; 11 and 40 share the same entry.
        includeHash.put(new Integer(20),getAsProperties(78, 700,"DISPLAY_NAME"));
        includeHash.put(new Integer(12),getAsProperties(2, 200,"NAME"));
        includeHash.put(new Integer(19),getAsProperties(301, 300,"NAME"));
        includeHash.put(new Integer(17),getAsProperties(7, 10,"NAME"));
        includeHash.put(new Integer(13),getAsProperties(3, 300,"NAME"));
        includeHash.put(new Integer(15),getAsProperties(10, 10,"NAME"));
        includeHash.put(new Integer(30),getAsProperties(78, 700,"NAME"));
        includeHash.put(new Integer(16),getAsProperties(6, 600,"NAME"));
        includeHash.put(new Integer(14),getAsProperties(4, 10,"NAME"));
        includeHash.put(new Integer(179),getAsProperties(179, 908,"NAME"));
        return includeHash;
    }

    /**
     * Values are put as autoboxed Integers, which lets getDetails cast DEFAULT_REPORT to Integer;
     * getProperty would return null for them.
     */
    private Properties getAsProperties(int reportCategory,int defaultReport,String pathName)
    {
        Properties prop  = new Properties();
        prop.put("REPORT_CATEGORY",reportCategory);
        prop.put("DEFAULT_REPORT",defaultReport);
        prop.put("PATH_NAME",pathName);
        return prop;
    }

    /**
     * PARENT values are nested Hashtables turned into a detail link; any other key is treated as a
     * member count link. Empty Properties come back when paramValue is null or has no value.
     */
    private static Properties getLink(String paramValue,Hashtable resourceDetails,int reportConst)
    {
        Properties prop = new Properties();
        if(paramValue != null && (resourceDetails.get(paramValue) != null)){
            if(paramValue.equals("PARENT")){
                Hashtable parent = (Hashtable)resourceDetails.get(paramValue);
                prop = getLinkProp(parent);
            }else{
                prop = getMemberLinkProp(resourceDetails,paramValue,reportConst);
            }
        }
        return prop;
    }

    /**
     * Only report constants 11 and 40 with the MEMBER_OF_GROUPS key produce entries, one link
     * Properties per group Hashtable. Every other case returns an empty list, which the caller
     * shows as "--".
     */
    private static ArrayList getTransformedValue(int reportConst,String paramValue,Hashtable resourceDetails)
    {
        ArrayList memberList = new ArrayList();
        String value ="";
        Properties prop = new Properties();
        switch(reportConst){
            case 11 :
            if(paramValue != null && paramValue.equals("MEMBER_OF_GROUPS")){
                // The value must be an ArrayList of Hashtables, each holding NAME, RESOURCE_TYPE
                // and RESOURCE_ID for getLinkProp.
                List memberOfGroups = (ArrayList)resourceDetails.get(paramValue);
                for(int i=0;i<memberOfGroups.size();i++){
                    Hashtable member = (Hashtable)memberOfGroups.get(i);
                    prop = getLinkProp(member);
                    memberList.add(prop);
                }
            }
            break;
            case 40 :
            if(paramValue != null && paramValue.equals("MEMBER_OF_GROUPS")){
                List memberOfGroups = (ArrayList)resourceDetails.get(paramValue);
                for(int i=0;i<memberOfGroups.size();i++){
                    Hashtable member = (Hashtable)memberOfGroups.get(i);
                    prop = getLinkProp(member);
                    memberList.add(prop);
                }
            }
            break;
            default:
            break;
        }
        return memberList;
    }

    /**
     * Builds a detail link for one resource from its NAME, RESOURCE_TYPE and RESOURCE_ID. A
     * missing type or id fails when unboxed, and a type not in the relation table leaves prop
     * null, so the next lookup throws.
     */
    private static Properties getLinkProp(Hashtable detailsHash)
    {
        Properties prop = new Properties();
        String link = "";
        String value = "";
        String name = (String)detailsHash.get("NAME");
        int resourceType = ((Integer)detailsHash.get("RESOURCE_TYPE")).intValue();
        long resourceID = ((Long)detailsHash.get("RESOURCE_ID")).longValue();
            
        /**
         * This ReportDetailsHash will contain the default report, report category, actionURL, methodName according to the type.
         * If anything modifies latter, these values should also be modified
         */
        Hashtable detailRelHash = getReportDetailRel();
        
        // prop is replaced by the table's entry, and LINK_VALUE and LINK are added to that same
        // object; the table is rebuilt per call, so nothing is shared between calls.
        prop = (Properties) detailRelHash.get(resourceType);
        String actionURL = (String) prop.get("ACTION_URL");
        String methodName = (String) prop.get("METHOD_NAME");
        int detailConstant = ((Integer) prop.get("DETAIL_CONSTANT")).intValue();
        int defaultReport = ((Integer)prop.get("DEFAULT_REPORT")).intValue();
        int  reportCategory = ((Integer)prop.get("REPORT_CATEGORY")).intValue();
        //For built-in containers, the default report link points to Users, Computers or Groups.
        if(resourceType == 9){
            if(name.equals("Users"))
                defaultReport = 800;
            if(name.equals("Computers"))
                defaultReport = 802;
            else if(name.equals("Builtin"))
                defaultReport = 801;
        }

        value = name;
        // Type 1 with id 42 named PC1 gives
        // "reportTab.do?actionToCall=getDetails&RESOURCE_ID=42&selectedTreeElem=200&reportCategory=2&reportConst=12"
        // with link text "PC1".
        link = actionURL + "actionToCall="+methodName+"&RESOURCE_ID="+resourceID+"&selectedTreeElem="+defaultReport+"&reportCategory="+reportCategory;
        link = link + "&reportConst="+detailConstant;
        prop.put("LINK_VALUE",value);
        prop.put("LINK",link);
        return prop;
    }

    /**
     * Rebuilt on each call; types 5 and 9 route to domainList and to adReport.do's
     * buildInContainerList instead of getDetails.
     */
    private static Hashtable getReportDetailRel() 
    {
        Hashtable detailRelationHash = new Hashtable();
        // Keyed by resource type; each value holds the default report number, reportCategory, ActionUrl, MethodName and the DetailConstant
        detailRelationHash.put(new Integer(2),getRelAsProp(100,1,"reportTab.do?","getDetails",11));
        detailRelationHash.put(new Integer(1),getRelAsProp(200,2,"reportTab.do?","getDetails",12));
        detailRelationHash.put(new Integer(7),getRelAsProp(300,3,"reportTab.do?","getDetails",13));
        detailRelationHash.put(new Integer(6),getRelAsProp(600,6,"reportTab.do?","getDetails",16));
        detailRelationHash.put(new Integer(8),getRelAsProp(10,10,"reportTab.do?","getDetails",17));
        detailRelationHash.put(new Integer(3),getRelAsProp(10,10,"reportTab.do?","getDetails",15));
        detailRelationHash.put(new Integer(5),getRelAsProp(5,10,"reportTab.do?","domainList",15));
        detailRelationHash.put(new Integer(9),getRelAsProp(800,10,"adReport.do?","buildInContainerList",18));
                   
        return detailRelationHash;
    }

    /**
     * Numbers are stored as Integer objects, and getLinkProp casts them back with intValue.
     */
    private static Properties getRelAsProp(int defaultReport,int reportCategory,String actionURL,String methodName,int detailConstant)
    {
        Properties prop = new Properties();
        prop.put("DEFAULT_REPORT",new Integer(defaultReport));
        prop.put("REPORT_CATEGORY",new Integer(reportCategory));
        prop.put("ACTION_URL",actionURL);
        prop.put("METHOD_NAME",methodName);
        prop.put("DETAIL_CONSTANT",new Integer(detailConstant));
        return prop;
    }

    /**
     * For reportConst 18 the link table depends on the container details; otherwise fixed in-page
     * anchors are used. The link text is the count stored under COUNT_NAME, so "Users" with
     * UsersCount 7 gives "7" and "#userTable".
     */
    private static Properties getMemberLinkProp(Hashtable detailsHash,String paramValue,int reportConst)
    {
        Properties prop = new Properties();
        Hashtable memberLinkHash = new Hashtable();
        if(reportConst == 18){
            memberLinkHash = getContainerMemberLinkHash(reportConst,detailsHash);
        }else{
            memberLinkHash = getMemberLinkHash();            
        }
        // A paramValue not in the table, or details without its count key, throws when the result
        // is dereferenced.
        Properties memberLinkProp = (Properties) memberLinkHash.get(paramValue);
        String hashkey  = (String) memberLinkProp.get("COUNT_NAME");
        String linkhref = (String) memberLinkProp.get("LINK_HREF");
        Integer count  = (Integer) detailsHash.get(hashkey);
        String linkValue  = count.toString();
        prop.put("LINK_VALUE",linkValue);
        prop.put("LINK",linkhref); 
        return prop;
    }

    /**
     * Links a container's member counts to the built-in container lists of its domain.
     * Resource.DOMAIN_NETBIOS_NAME must be present, since a null value throws on the comparison.
     */
    private static Hashtable getContainerMemberLinkHash(int reportConst,Hashtable detailsHash)
    {
        String domainName  = (String) detailsHash.get("Resource.DOMAIN_NETBIOS_NAME");
        // "All Domains" is sent as an empty domainName parameter.
        if(domainName.equals("All Domains")){
            domainName="";
        }
        Hashtable memberLinkHash =  new Hashtable();
        // The link ends with "selectedTreeElem=", so the 800, 802 or 801 appended below completes
        // it.
        String link = "adReport.do?actionToCall=buildInContainerList&reportCategory="+10+"&domainName="+domainName+"&selectedTreeElem=";
        memberLinkHash.put("Members",getMemberLinkProperties("MembersCount",""));
        String name = (String) detailsHash.get("Resource.NAME");
        // A container's own kind is not linked to itself. The names "Users", "Computers" and
        // "BuiltIn" are compared exactly, case included, and a null name gives all three an empty
        // href.
        if(name != null && !name.equals("Users")){
            memberLinkHash.put("Users",getMemberLinkProperties("UsersCount",link+"800"));
        }else{
            memberLinkHash.put("Users",getMemberLinkProperties("UsersCount",""));            
        }

        if(name != null && !name.equals("Computers")){
            memberLinkHash.put("Computers",getMemberLinkProperties("ComputersCount",link+"802"));                        
        }else{
            memberLinkHash.put("Computers",getMemberLinkProperties("ComputersCount",""));                        
        }
        
        if(name != null && !name.equals("BuiltIn")){
            memberLinkHash.put("Groups",getMemberLinkProperties("GroupsCount",link+"801"));                         
        }else{
            memberLinkHash.put("Groups",getMemberLinkProperties("GroupsCount",""));                                     
        }
        // FSPs, OUs and Members never get a link target in container view.
        memberLinkHash.put("FSPs",getMemberLinkProperties("FSPsCount",""));                 
        memberLinkHash.put("OUs",getMemberLinkProperties("OUsCount",""));                
        return memberLinkHash;
    }
    
    /**
     * Non-container details link each count to an anchor on the same page.
     */
    private static Hashtable getMemberLinkHash()
    {
        Hashtable memberLinkHash =  new Hashtable();
        memberLinkHash.put("Members",getMemberLinkProperties("MembersCount",""));
        memberLinkHash.put("Users",getMemberLinkProperties("UsersCount","#userTable"));
        memberLinkHash.put("Computers",getMemberLinkProperties("ComputersCount","#computerTable"));
        memberLinkHash.put("Groups",getMemberLinkProperties("GroupsCount","#groupTable"));
        memberLinkHash.put("FSPs",getMemberLinkProperties("FSPsCount","#fspTable"));
        memberLinkHash.put("OUs",getMemberLinkProperties("OUsCount","#ouTable"));
        return memberLinkHash;
    }
    
    /**
     * Pairs the details key holding the count with the href shown for it; an empty href is stored
     * as "".
     */
    private static Properties getMemberLinkProperties(String countName,String linkhref)
    {
        Properties memberLinkProp =  new Properties();
        memberLinkProp.put("COUNT_NAME",countName);
        memberLinkProp.put("LINK_HREF",linkhref);
        return memberLinkProp;
    }

    /**
     * Finds the first resource whose type, name and NetBIOS domain name all match. It returns null
     * when nothing matches or the query fails, and that null then flows on as the resource id in
     * getDetails.
     */
    private static Long getResourceID(String name,int resource_type,String domainName)
    {
        Long resourceID = null;
        try{
            String baseTableName = "Resource";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
            query.addSelectColumn(Column.getColumn("Resource","RESOURCE_ID"));
            //Constraints
            Criteria typeCrit = new Criteria(Column.getColumn("Resource","RESOURCE_TYPE"),new Integer(resource_type),QueryConstants.EQUAL);
            Criteria nameCrit = new Criteria(Column.getColumn("Resource","NAME"),name,QueryConstants.EQUAL);
            Criteria domainNameCrit = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),domainName,QueryConstants.EQUAL);
            Criteria criteria = typeCrit.and(nameCrit).and(domainNameCrit);
            query.setCriteria(criteria);
            
            DataObject resDO = SyMUtil.getPersistence().get(query);
            // When several resources match, only the first Resource row's id is returned.
            if(!resDO.isEmpty()){
                Row row = resDO.getFirstRow("Resource");
                resourceID = (Long)row.get("RESOURCE_ID");
            }
        }catch(DataAccessException exp){
            out.log(Level.WARNING,"DataAccessException while getting resourceID...",exp);
        }
        return resourceID;
    }
}
