/*
 * Runs one search across many kinds of data for a Struts request and fills request attributes for
 * the result page. execute reads the searchText parameter and calls the list methods one after
 * another. Most of them build a select query that matches the text, with "*" added on both sides,
 * against several columns. Each query is then handed to submitTableNavigatorModel, which sorts it,
 * wraps it in a TableNavigatorModel and stores it under a fixed attribute name. The order of calls
 * matters: helpList and addConfigList put "helpData" and "addConfigList" on the request before
 * searchSecurityPolicy reads and extends them. Any failure is logged and turned into a
 * SyMException, which SYMClientUtil.handleException routes to the "configFailure" forward.
 */
package com.adventnet.sym.webclient.configurations;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.query.GetPatchSelectQuery;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Holds no state except the static logger, so one instance can serve concurrent requests.
 * Everything a request produces is kept in its own HttpServletRequest attributes.
 */
public class SearchAction extends Action {

    /**
     * Shared by every request. Search failures are logged at WARNING, and help-URL query failures
     * at SEVERE.
     */
    private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger(SearchAction.class.getName());

    /**
    * This method handles the incoming request and invokes the respective
    * methods to handle the task.
    */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // Declared outside the try so both catch blocks can put the search text in their log
        // messages. It is still null if the failure happens before the parameter is read.
        String searchStr = null;
        try {
            // Read from the session, not the request, so it stays set across searches. It also
            // chooses the forward name built at the end, e.g. "Reports" gives "ReportsSearch".
            String selectedTab = (String)request.getSession().getAttribute("selectedTab");
            // The null check comes first so that a session without the attribute skips this step
            // instead of failing.
            if(selectedTab!=null && selectedTab.equals("Reports")) {
                SYMReportUtil.setViewList(request);
            }
            // Passed unchanged to the list methods. Of those shown, only vulReportList checks it
            // for null or empty before using it.
            searchStr = request.getParameter("searchText");
            //To remember last tree path selected.
        	String selTree = request.getParameter("selectedTreeElem");
        	// Only a non-empty value is copied to the request, so the result page can reopen the
        	// tree path the user last selected.
        	if(selTree != null && !selTree.equals("")) {
        		request.setAttribute("selectedTreeElem", selTree);
        	}
            //Collection List
            configurationList(mapping, form, request, response, searchStr);
            
            //User List
            userList(mapping, form, request, response);

            // Computer List
            computerList(mapping, form, request, response, searchStr);

            // Group List
            groupList(mapping, form, request, response, searchStr);
            
            // Container List
            containerOUList(mapping, form, request, response, searchStr);

            // Printer List
            printerList(mapping, form, request, response);
            
            //Site list
            containerSiteList(mapping, form, request, response, searchStr);
            
            //For Searching help urls. 
            helpList(request,searchStr);
            
            // Add configuration List
            addConfigList(request, searchStr);
            
            //VulnerabilityReport List
            vulReportList(request, searchStr);

            // Computer Inventory List
            inventoryComputerList(mapping, form, request, response, searchStr);

            // Hardware Inventory List
            inventoryHardwareList(mapping, form, request, response, searchStr);

            // Software Inventory List
            inventorySoftwareList(mapping, form, request, response, searchStr);
        
            //Security policy list
            List addConfigList = (List)request.getAttribute("addConfigList");
            // Depends on two attributes set by earlier calls: "addConfigList" from addConfigList
            // and "helpData" from helpList. It must stay after both. If it ran first, getAttribute
            // would return null and the help-list loop would throw, which ends the whole search in
            // the failure forward.
            searchSecurityPolicy(request, searchStr,addConfigList);
            
         // Patch Details for search string.
            searchPatchDetails(request, searchStr);
            
            // Stored last, after every list has been built, so the result page can show the text
            // that was searched.
            request.setAttribute("searchStr", searchStr);

            // The forward is looked up by name, so the Struts mapping must declare "<tab>Search"
            // for each tab that can start a search. Struts findForward returns null when no such
            // forward exists.
            String forwardStr = selectedTab+"Search";
            return(mapping.findForward(forwardStr));
        } catch(SyMException e) {
            // A SyMException from any list method arrives here unchanged and keeps its own error
            // code.
            logger.log(java.util.logging.Level.WARNING, "Exception while searching the string :" + searchStr, e);
            // Both catch blocks go through the same handler and the same "configFailure" forward.
            // They differ only in whether the exception is wrapped first.
            return(SYMClientUtil.handleException(e, request, mapping, "configFailure"));
        } catch(Exception e) {
            // Catches everything else, including DataAccessException from configurationList and
            // runtime exceptions such as a NullPointerException.
            logger.log(java.util.logging.Level.WARNING, "Exception while searching the string :" + searchStr, e);
            // Non-SyM exceptions are wrapped with code 1002, so the handler always receives a
            // SyMException.
            return(SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "configFailure"));
        }
	}
	
	
	/**
	 * Adds security policies that match the search text to the add-config list, and adds help
	 * links for them to the help list. It reads the list behind the "helpData" attribute, so
	 * helpList must already have run. Any exception inside, including a missing attribute, is
	 * logged and rethrown as SyMException 1002.
	 */
	private void searchSecurityPolicy(HttpServletRequest request,
                                    String searchStr,List addConfigList) throws SyMException {
	    try {
         
         // The policies come back as a DataObject. An empty result skips all the work below, so
         // the help list is then left as helpList built it.
         DataObject dataObject = SYMClientUtil.getSecurityPolicyDO(searchStr);
         System.out.println("dataObject for sec. policies :" + dataObject);
         if(!dataObject.isEmpty()) {
             // The categories found among the matched policies. Below, "USER" and "COMPUTER" each
             // decide whether their own help link is added.
             List catList = SYMClientUtil.getSecurityPolicyCategory(dataObject);
             boolean configFind = false; 
             // The merge uses both the matched policies and their categories.
             addConfigList = SYMClientUtil.updateAddConfigListForSearch(dataObject,addConfigList,catList);
             System.out.println("addConfigList after sec. policies have been added :" + addConfigList);
             //Add the data in help list as well.
             List helpList = (List)request.getAttribute("helpData");
             // Scans the existing help entries for one whose DISPLAY_TEXT contains "security
             // policies". The indexOf check is case-sensitive: "Configuring security policies
             // [User Configuration]" matches, but "Security Policies" would not.
             for(int i=0;i<helpList.size();i++) {
                 Properties prop = (Properties) helpList.get(i);
                 String displayText = (String)prop.get("DISPLAY_TEXT");
                 if(displayText.indexOf("security policies") != -1) {                     
                         configFind = true;
                         break;
                 }                
             }
         
             // Prevents duplicate links. If any keyword-based help entry already mentions security
             // policies, neither the user link nor the computer link is added, even if only one
             // category matched.
             if(!configFind) {             
                 if(catList.contains("USER")) {
                     Properties prop = new Properties();
                     // The link has the same shape that helpList produces when it expands
                     // $(traceurl): base dcUrl, help path, "?", tracking code, "&did=", then the
                     // cached DID_STRING value.
                     prop.put("HELP_URL",ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/user_configuration/configuring_security_policies.html"+"?"+ProductUrlLoader.getInstance().getValue("trackingcode")+"&did="+ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING"));
                     prop.put("DISPLAY_TEXT","Configuring security policies [User Configuration]");
                     helpList.add(prop);        
                 }
                 // Checked on its own, not as an else, so a search that matches policies of both
                 // categories adds two links.
                 if(catList.contains("COMPUTER")) {
                     Properties prop = new Properties();
                     prop.put("HELP_URL",ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/computer_configuration/configuring_security_policies.html"+"?"+ProductUrlLoader.getInstance().getValue("trackingcode")+"&did="+ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING"));
                     prop.put("DISPLAY_TEXT","Configuring security policies [Computer Configuration]");
                     helpList.add(prop);        
                 }
            }        

         }
        }catch(Exception e) {
            // Logged here with the search text, then logged again by execute when the wrapped
            // exception reaches it.
            logger.log(java.util.logging.Level.WARNING, "Exception while searching security policies for the string :" + searchStr, e);
            // Uses the same code 1002 that execute uses for unexpected exceptions, so both paths
            // look the same to SYMClientUtil.handleException.
            throw new SyMException(1002, e);
        }
	}
     
	/**
	 * Stores the list under "addConfigList". execute later reads it back and passes it to
	 * searchSecurityPolicy, so this call must come first.
	 */
	private void addConfigList(HttpServletRequest request,String searchStr) throws SyMException {
        List list = SYMClientUtil.getAddConfigListForSearch(searchStr);
        System.out.println("List that is returned for add config search .." + list);
        request.setAttribute("addConfigList", list);        
    }
    
    /**
     * Finds help links whose keywords match the search text. It joins SearchKeyWord to
     * SearchKeyWordToURL to HelpKeyURL and matches KEY_WORD against "*" + searchStr + "*", e.g.
     * "usb" gives "*usb*". Each row becomes a Properties with HELP_URL and DISPLAY_TEXT, and the
     * list is stored as "helpData".
     */
    private void helpList(HttpServletRequest request,String searchStr) throws SyMException {           
        SelectQuery sq = new SelectQueryImpl(Table.getTable("SearchKeyWord"));
        Join join = new Join("SearchKeyWord","SearchKeyWordToURL", new String[] {"KEY_WORD_ID"},new String[] {"KEY_WORD_ID"},Join.INNER_JOIN);
        sq.addJoin(join);
        join = new Join("SearchKeyWordToURL","HelpKeyURL", new String[] {"HELP_URL_ID"},new String[] {"HELP_URL_ID"},Join.INNER_JOIN);
        sq.addJoin(join);
        // Only the keyword column is searched. The URL text and display text themselves are not
        // matched.
        Criteria statusCriteria = new Criteria(Column.getColumn("SearchKeyWord", "KEY_WORD"), "*"+searchStr+"*", QueryConstants.LIKE , false);
        sq.setCriteria(statusCriteria);
        Column selCol = new Column("HelpKeyURL","HELP_URL");
        // Marks HELP_URL as distinct so that a URL reached through several matching keywords is
        // not listed once per keyword.
        selCol = selCol.distinct();
        sq.addSelectColumn(selCol);        
        sq.addSelectColumn(Column.getColumn("HelpKeyURL","DISPLAY_TEXT"));
        // Runs the query directly on a connection, without a table model, because the rows are
        // copied into plain Properties objects.
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        List list = new ArrayList();
        try {
            conn = relapi.getConnection();
            DataSet ds = relapi.executeQuery(sq, conn); 
            while(ds.next()) {                         
                Properties prop = new Properties();               
                // Values are read by position in select order: 1 is HELP_URL and 2 is
                // DISPLAY_TEXT. Reordering the addSelectColumn calls above would swap them.
                Object value = ds.getValue(1);
                // Properties extends Hashtable, which rejects null values. That is why each value
                // is put only when it is non-null.
                if(value != null) {
                    // replaceAll takes a regular expression, so the $, ( and ) of the "$(dcUrl)"
                    // placeholder are escaped. The placeholder is replaced with the configured
                    // base URL.
                    value = value.toString().replaceAll("\\$\\(dcUrl\\)", com.me.devicemanagement.framework.webclient.common.ProductUrlLoader.getInstance().getValue("dcUrl"));                        
                    // replace works on literal text, so no escaping is needed. For example,
                    // "$(dcUrl)/help/a.html$(traceurl)" becomes
                    // "<dcUrl>/help/a.html?<trackingcode>&did=<DID_STRING>".
                    value = value.toString().replace("$(traceurl)","?"+com.me.devicemanagement.framework.webclient.common.ProductUrlLoader.getInstance().getValue("trackingcode")+"&did="+ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING"));
                    prop.put("HELP_URL", value);
                } 
                value = ds.getValue(2);
                if(value != null) {
                    prop.put("DISPLAY_TEXT", value);
                } 
                // A row is added even when both values were null, and then it holds an empty
                // Properties.
                list.add(prop);                        
            }                       
            ds.close();                    
        }
        catch(QueryConstructionException ex) {
            // Query-building and SQL failures are both logged at SEVERE and rethrown with code
            // 1001.
            logger.log(java.util.logging.Level.SEVERE, "Caught exception while getting help urls for keyword : "+searchStr,ex);
            throw new SyMException(1001, "Exception occured while getting help urls for keyword : "+searchStr, ex);
        }
        catch(SQLException ex) {
            logger.log(java.util.logging.Level.SEVERE, "Caught exception while getting help urls for keyword : "+searchStr,ex);
            throw new SyMException(1001, "Exception occured while getting getting help urls for keyword : "+searchStr, ex);
        }
        finally {   
            // The close runs in finally, so the connection is released whether the query succeeded
            // or threw.
            try {         
                if(conn != null) {
                    conn.close();
                }
            }catch(SQLException ex) {               
                // A failure while closing is also reported as code 1001. If an exception was
                // already being thrown, this one replaces it.
                throw new SyMException(1001, "Exception occured while getting getting help urls for keyword : "+searchStr, ex);
            }               
        }      
        // Set only after the query succeeds. searchSecurityPolicy depends on this attribute being
        // present.
        request.setAttribute("helpData",list);          
    }
    
    /**
     * Method to generate Configuration List 
     */
    private void configurationList(ActionMapping mapping, 
                                        ActionForm form,
                                        HttpServletRequest request,
                                        HttpServletResponse response,String searchStr) throws DataAccessException,SyMException {

                // The inner joins run from keyword through configuration, config data and
                // collection to status definition. A collection is therefore listed only if it is
                // linked to at least one SearchKeyWord row and has a status row, even when the
                // match is on its name.
                SelectQuery query = new SelectQueryImpl(Table.getTable("SearchKeyWord"));
                
                Join join = new Join("SearchKeyWord","SearchKeyWordToCfg", new String[] {"KEY_WORD_ID"},new String[] {"KEY_WORD_ID"},Join.INNER_JOIN);
                query.addJoin(join);
                
                join = new Join("SearchKeyWordToCfg","Configuration", new String[] {"CONFIG_ID"},new String[] {"CONFIG_ID"},Join.INNER_JOIN);
                query.addJoin(join);
                
                join = new Join("Configuration","ConfigurationParams", new String[] {"CONFIG_ID"},new String[] {"CONFIG_ID"},Join.INNER_JOIN);
                query.addJoin(join);
                
                join = new Join("ConfigurationParams","ConfigData", new String[] {"CONFIG_ID"},new String[] {"CONFIG_ID"},Join.INNER_JOIN);
                query.addJoin(join);
                                
                join = new Join("ConfigData","CfgDataToCollection", new String[] {"CONFIG_DATA_ID"},new String[] {"CONFIG_DATA_ID"},Join.INNER_JOIN);
                query.addJoin(join);
                
                join = new Join("CfgDataToCollection","Collection", new String[] {"COLLECTION_ID"},new String[] {"COLLECTION_ID"},Join.INNER_JOIN);
                query.addJoin(join);

                join = new Join("Collection","CollectionStatus", new String[] {"COLLECTION_ID"},new String[] {"COLLECTION_ID"},Join.INNER_JOIN);
                query.addJoin(join);

                // This link joins on differently named columns: CollectionStatus.STATUS to
                // ConfigStatusDefn.STATUS_ID.
                join = new Join("CollectionStatus","ConfigStatusDefn", new String[] {"STATUS"},new String[] {"STATUS_ID"},Join.INNER_JOIN);
                query.addJoin(join);

                                                 
                if(query != null) {
                    // COLLECTION_ID is given an explicit alias so the table model can refer to it
                    // by that name.
                    Column selCol = new Column("Collection","COLLECTION_ID","COLLECTION_ID");
                    selCol.setColumnAlias("COLLECTION_ID");
                    query.addSelectColumn(selCol);
                    query.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
                    query.addSelectColumn(Column.getColumn("Collection", "IS_SINGLE_CONFIG"));
                    query.addSelectColumn(Column.getColumn("ConfigurationParams", "SMALL_IMAGE_NAME"));
                    query.addSelectColumn(Column.getColumn("ConfigurationParams", "LABEL"));
                    // The two ConfigStatusDefn columns get their own aliases, StatusImage and
                    // StatusLabel, so they do not clash with the ConfigurationParams LABEL column
                    // selected above.
                    query.addSelectColumn(Column.getColumn("ConfigStatusDefn", "IMAGE_NAME", "StatusImage"));
                    query.addSelectColumn(Column.getColumn("ConfigStatusDefn", "LABEL", "StatusLabel"));
                    query.addSelectColumn(Column.getColumn("ConfigStatusDefn","STATUS_NAME"));                    
                    query.addSelectColumn(Column.getColumn("Collection", "MODIFIED_TIME"));
                    // Distinct is needed because the keyword and config-data joins repeat a
                    // collection once per matching keyword and per config-data row.
                    query.setDistinct(true);

                }

                // Search criteria based on collection name, description, labels and keywords
                Criteria statusCriteria = new Criteria(Column.getColumn("Collection", "COLLECTION_NAME"), "*"+searchStr+"*", QueryConstants.LIKE , false);
                // The name, description, configuration label, status label and keyword conditions
                // are OR-ed together. A match in any one of the five is enough.
                statusCriteria = statusCriteria.or(new Criteria(Column.getColumn("Collection", "DESCRIPTION"), "*"+searchStr+"*", QueryConstants.LIKE , false));
                statusCriteria = statusCriteria.or(new Criteria(Column.getColumn("ConfigurationParams", "LABEL"), "*"+searchStr+"*", QueryConstants.LIKE , false));
                statusCriteria = statusCriteria.or(new Criteria(Column.getColumn("ConfigStatusDefn", "LABEL"), "*"+searchStr+"*", QueryConstants.LIKE , false));
                statusCriteria = statusCriteria.or(new Criteria(Column.getColumn("SearchKeyWord", "KEY_WORD"), "*"+searchStr+"*", QueryConstants.LIKE , false));
                // Limits results to rows with IS_CONFIG_COLLECTION true and COLLECTION_STATE equal
                // to 0.
                Criteria collectionTypeCrit = new Criteria(Column.getColumn("Collection", "IS_CONFIG_COLLECTION"), Boolean.valueOf(true), QueryConstants.EQUAL);
                collectionTypeCrit =  collectionTypeCrit.and(new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), Integer.valueOf(0), QueryConstants.EQUAL));
                //Exclude the template collections
            List collIDList = SYMConfigUtil.getTemplateCollectionIDs();
            // The template IDs become an array for the NOT_IN criterion, which removes template
            // collections from the results.
            Object[] collectionIDArr = collIDList.toArray();
            Criteria collectionIDCrit = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"),collectionIDArr, QueryConstants.NOT_IN);
            // The and calls wrap the existing OR group as one unit. The result is (any of the five
            // matches) AND NOT template AND (config collection with state 0).
            statusCriteria = statusCriteria.and(collectionIDCrit);
            statusCriteria = statusCriteria.and(collectionTypeCrit);
                query.setCriteria(statusCriteria);

                // Set up Table Navigator Model
                submitTableNavigatorModel( request, query, "MODIFIED_TIME","collectionListSearch");
    }


    /**
     * Joins Resource to ADResource to ADComputer, and Resource to Computer, all as inner joins.
     * Only resources with rows in all three related tables appear; no RESOURCE_TYPE filter is
     * needed. A match on any of seven name, domain, DNS, role or OS columns qualifies a computer,
     * and the result is stored as "computerData" sorted by NAME.
     */
    private void computerList(ActionMapping mapping, 
                                           ActionForm form,
                                           HttpServletRequest request,
                                           HttpServletResponse response,String searchStr) throws  SyMException{


        SelectQuery sq = new SelectQueryImpl(Table.getTable("Resource"));

        Join join = new Join("Resource","ADResource", new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
        sq.addJoin(join);        
        join = new Join("ADResource","ADComputer", new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
        sq.addJoin(join);
        join = new Join("Resource","Computer", new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
        sq.addJoin(join);

        // Add columns to the query
        sq.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        sq.addSelectColumn(Column.getColumn("Resource", "NAME"));
        sq.addSelectColumn(Column.getColumn("Computer", "OS_NAME"));

        // Search criteria based on computer name, domain and OS details
        Criteria statusCriteria = new Criteria(Column.getColumn("Resource", "NAME"), "*"+searchStr+"*", QueryConstants.LIKE , false);
        statusCriteria = statusCriteria.or(new Criteria(Column.getColumn("ADResource", "DOMAIN_NAME"), "*"+searchStr+"*", QueryConstants.LIKE , false));
        statusCriteria = statusCriteria.or(new Criteria(Column.getColumn("ADComputer", "DNS_NAME"), "*"+searchStr+"*", QueryConstants.LIKE , false));
        statusCriteria = statusCriteria.or(new Criteria(Column.getColumn("ADComputer", "ROLE"), "*"+searchStr+"*", QueryConstants.LIKE , false));
        statusCriteria = statusCriteria.or(new Criteria(Column.getColumn("Computer", "OS_NAME"), "*"+searchStr+"*", QueryConstants.LIKE , false));
        statusCriteria = statusCriteria.or(new Criteria(Column.getColumn("Computer", "OS_VERSION"), "*"+searchStr+"*", QueryConstants.LIKE , false));
        statusCriteria = statusCriteria.or(new Criteria(Column.getColumn("Computer", "SERVICE_PACK"), "*"+searchStr+"*", QueryConstants.LIKE , false));
        sq.setCriteria(statusCriteria);
        // Set up Table Navigator Model
        submitTableNavigatorModel( request, sq, "NAME","computerData");
    }   
    
    
    
    /**
     * Builds a search query from table and column specs, not from hand-written joins. It reads
     * searchText from the request itself. Each key in joinTables is inner-joined to baseTable on
     * RESOURCE_ID. The base columns are selected first, then each joined table's columns. Every
     * listed search column is OR-ed into one LIKE criterion.
     */
    private void constructSearchTableModel(ActionMapping mapping,
                                           HttpServletRequest request,
                                           String baseTable,List columnList,Hashtable joinTables,String sortColumnName,
                                           String tableModelName,String forwardString,Hashtable joinSearchTables) throws SyMException{
        String searchStr = request.getParameter("searchText");
                                           
        SelectQuery sq = new SelectQueryImpl(Table.getTable(baseTable));
        // Hashtable keys come out in hash order, not insertion order. The join order, and the
        // position of each joined table's columns, therefore do not follow the order in which the
        // caller added them.
        Enumeration e = joinTables.keys();
        while(e.hasMoreElements()) {
                // Every join goes directly from baseTable on RESOURCE_ID. A table that can only be
                // reached through another joined table cannot be described with these specs.
                Join join = new Join(baseTable,(String)e.nextElement(), new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
                sq.addJoin(join);
        }
        for(int i=0;i<columnList.size();i++) {
            sq.addSelectColumn(Column.getColumn(baseTable , (String)columnList.get(i)));            
        }
        Enumeration e1 = joinTables.keys();
        while(e1.hasMoreElements()) {
            String tableName = (String)e1.nextElement();
            // columnList is reused as the loop variable. The base table's columns have already
            // been added, so overwriting it here loses nothing.
            columnList = (List)joinTables.get(tableName);
            for(int i=0;i<columnList.size();i++) {
                sq.addSelectColumn(Column.getColumn(tableName , (String)columnList.get(i)));            
            }
                
        }
        // Stays null until the first search column is seen. The first column creates the
        // criterion, and each later one is OR-ed onto it. For userList that gives 1 + 1 + 9 = 11
        // OR-ed conditions.
        Criteria searchCriteria = null;
        Enumeration e2 = joinSearchTables.keys();
        while(e2.hasMoreElements()) {
            String tableName = (String)e2.nextElement();
            columnList = (List)joinSearchTables.get(tableName);
            for(int i=0;i<columnList.size();i++) {
                if(searchCriteria != null) {
                    searchCriteria = searchCriteria.or(new Criteria(Column.getColumn(tableName,(String)columnList.get(i)), "*"+searchStr+"*", QueryConstants.LIKE , false));                
                }
                else {
                    searchCriteria = new Criteria(Column.getColumn(tableName,(String)columnList.get(i)), "*"+searchStr+"*", QueryConstants.LIKE , false);
                }
            }
        }        
        // An empty joinSearchTables leaves the query without any criteria, so it would return
        // every joined row.
        if(searchCriteria != null) {
            sq.setCriteria(searchCriteria);
        }
        // Set up Table Navigator Model
        submitTableNavigatorModel( request, sq, sortColumnName,tableModelName);
    }
    
    
    /**
     * Describes a user search for constructSearchTableModel. ADUser supplies OFFICE_LOCATION and
     * LAST_LOGON, ADResource supplies CREATION_TIME, and Resource supplies RESOURCE_ID and NAME.
     * Any of 11 name, contact and location columns may match. The result is stored as
     * "userDataSearch", sorted by NAME.
     */
    private void userList(ActionMapping mapping, 
                                        ActionForm form,
                                        HttpServletRequest request,
                                        HttpServletResponse response) throws SyMException{                                  
                                  
               List columnList = new ArrayList();
               columnList.add("OFFICE_LOCATION");columnList.add("LAST_LOGON");
               Hashtable joinTables = new Hashtable();
               joinTables.put("ADUser",columnList);
               // A new ArrayList is created each time because the Hashtable keeps a reference to
               // the list. Clearing and reusing the previous list would change the entry already
               // stored.
               columnList = new ArrayList();
               columnList.add("CREATION_TIME");
               joinTables.put("ADResource",columnList);
               // This last columnList is the base-table column list, passed separately from
               // joinTables.
               columnList = new ArrayList();columnList.add("RESOURCE_ID");columnList.add("NAME");
               Hashtable joinSearchTables = new Hashtable();
               List columnSearchList =  new ArrayList();
               columnSearchList.add("NAME");
               // "Resource" here is the base table itself, not a joined table. Its columns can be
               // searched because the base table is always in the query.
               joinSearchTables.put("Resource",columnSearchList);
               columnSearchList =  new ArrayList();
               columnSearchList.add("DOMAIN_NAME");
               joinSearchTables.put("ADResource",columnSearchList);
               columnSearchList =  new ArrayList();
               columnSearchList.add("FULL_NAME");columnSearchList.add("LAST_NAME");columnSearchList.add("DISPLAY_NAME");columnSearchList.add("EMAIL_ADDR");
               columnSearchList.add("TITLE");columnSearchList.add("DEPT");columnSearchList.add("MOBILE");columnSearchList.add("HOME_PHONE");columnSearchList.add("OFFICE_LOCATION");               
               joinSearchTables.put("ADUser",columnSearchList);
               constructSearchTableModel(mapping,request,"Resource",columnList,joinTables,"NAME","userDataSearch","userReport",joinSearchTables);
    }

    /**
     * Finds Resource rows with RESOURCE_TYPE 7 that have ADResource and ADContainer rows and whose
     * name, domain or container location matches. They are stored as "groupData", sorted by NAME.
     */
    private void groupList(ActionMapping mapping, 
                                      ActionForm form,
                                      HttpServletRequest request,
                                      HttpServletResponse response,String searchStr) throws SyMException{ 


        SelectQuery sq = new SelectQueryImpl(Table.getTable("Resource"));
        Join join = new Join("Resource","ADResource", new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
        sq.addJoin(join);
        join = new Join("ADResource","ADContainer", new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
        sq.addJoin(join);
        sq.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        sq.addSelectColumn(Column.getColumn("Resource", "NAME"));
        sq.addSelectColumn(Column.getColumn("ADResource", "CREATION_TIME"));
        sq.addSelectColumn(Column.getColumn("ADResource", "MODIFIED_TIME"));
        
        // The type condition is built on its own so it can be AND-ed with the whole OR group
        // below.
        Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), Integer.valueOf(7), QueryConstants.EQUAL);

        Criteria searchCriteria = new Criteria(Column.getColumn("Resource", "NAME"), "*"+searchStr+"*", QueryConstants.LIKE , false);
        searchCriteria = searchCriteria.or(new Criteria(Column.getColumn("ADResource", "DOMAIN_NAME"), "*"+searchStr+"*", QueryConstants.LIKE , false));
       searchCriteria = searchCriteria.or(new Criteria(Column.getColumn("ADContainer", "LOCATION"), "*"+searchStr+"*", QueryConstants.LIKE , false));        
       // AND-ing with the OR group as one unit means all three text matches are limited to type 7
       // rows.
       criteria = criteria.and(searchCriteria);

        sq.setCriteria(criteria);
        
        // Set up Table Navigator Model
        submitTableNavigatorModel( request, sq, "NAME","groupData");       
    }

    /**
     * Same query shape as groupList and containerSiteList, with RESOURCE_TYPE 6. It selects the
     * container LOCATION and stores the result as "containerData".
     */
    private void containerOUList(ActionMapping mapping, 
                                           ActionForm form,
                                           HttpServletRequest request,
                                           HttpServletResponse response,String searchStr) throws SyMException {
    	Integer type = Integer.valueOf(6); 
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Resource"));
        Join join = new Join("Resource","ADResource", new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
        sq.addJoin(join);
        join = new Join("ADResource","ADContainer", new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
        sq.addJoin(join);
        sq.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        sq.addSelectColumn(Column.getColumn("Resource", "NAME"));
        sq.addSelectColumn(Column.getColumn("ADContainer", "LOCATION"));
        Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), type, QueryConstants.EQUAL);
           Criteria searchCriteria = new Criteria(Column.getColumn("Resource", "NAME"), "*"+searchStr+"*", QueryConstants.LIKE , false);
        searchCriteria = searchCriteria.or(new Criteria(Column.getColumn("ADResource", "DOMAIN_NAME"), "*"+searchStr+"*", QueryConstants.LIKE , false));
       searchCriteria = searchCriteria.or(new Criteria(Column.getColumn("ADContainer", "LOCATION"), "*"+searchStr+"*", QueryConstants.LIKE , false));
        criteria = criteria.and(searchCriteria);
        sq.setCriteria(criteria);
        
        // Set up Table Navigator Model
        submitTableNavigatorModel( request, sq, "NAME","containerData");
    }
    
    /**
     * Joins Resource to ADResource to ADDomainController without a RESOURCE_TYPE filter; the inner
     * join alone limits the rows. Name or domain may match. It selects controller mode and status
     * columns and stores the result as "containerDomainData".
     */
    private void containerDomainList(ActionMapping mapping, 
                                           ActionForm form,
                                           HttpServletRequest request,
                                           HttpServletResponse response,String searchStr) throws  SyMException{
                                                  

    SelectQuery sq = new SelectQueryImpl(Table.getTable("Resource"));
    Join join = new Join("Resource","ADResource", new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
    sq.addJoin(join);
    join = new Join("ADResource","ADDomainController", new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
    sq.addJoin(join);
    sq.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
    sq.addSelectColumn(Column.getColumn("Resource", "NAME"));
    sq.addSelectColumn(Column.getColumn("ADDomainController","OPERATION_MODE"));
    sq.addSelectColumn(Column.getColumn("ADDomainController","IS_GC_EXISTS"));
    sq.addSelectColumn(Column.getColumn("ADDomainController","KDC_STATUS"));
    sq.addSelectColumn(Column.getColumn("ADDomainController","FRS_STATUS"));
   
      Criteria searchCriteria = new Criteria(Column.getColumn("Resource", "NAME"), "*"+searchStr+"*", QueryConstants.LIKE , false);
      searchCriteria = searchCriteria.or(new Criteria(Column.getColumn("ADResource", "DOMAIN_NAME"), "*"+searchStr+"*", QueryConstants.LIKE , false));
            
      
    sq.setCriteria(searchCriteria);
    // Set up Table Navigator Model
    submitTableNavigatorModel( request, sq, "NAME","containerDomainData");
    }
    
    
    /**
     * Same query as containerOUList except for RESOURCE_TYPE 4 and the attribute name
     * "containerSiteData". A change to one of these container queries usually belongs in the
     * others too.
     */
    private void containerSiteList(ActionMapping mapping, 
                                           ActionForm form,
                                           HttpServletRequest request,
                                           HttpServletResponse response,String searchStr) throws SyMException{ 
        Integer type = Integer.valueOf(4);
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Resource"));
        Join join = new Join("Resource","ADResource", new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
        sq.addJoin(join);
        join = new Join("ADResource","ADContainer", new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
        sq.addJoin(join);
        sq.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        sq.addSelectColumn(Column.getColumn("Resource", "NAME"));
        sq.addSelectColumn(Column.getColumn("ADContainer", "LOCATION"));
        Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), type, QueryConstants.EQUAL);
           Criteria searchCriteria = new Criteria(Column.getColumn("Resource", "NAME"), "*"+searchStr+"*", QueryConstants.LIKE , false);
        searchCriteria = searchCriteria.or(new Criteria(Column.getColumn("ADResource", "DOMAIN_NAME"), "*"+searchStr+"*", QueryConstants.LIKE , false));
       searchCriteria = searchCriteria.or(new Criteria(Column.getColumn("ADContainer", "LOCATION"), "*"+searchStr+"*", QueryConstants.LIKE , false));
        criteria = criteria.and(searchCriteria);
        sq.setCriteria(criteria);
        
        // Set up Table Navigator Model
        submitTableNavigatorModel( request, sq, "NAME", "containerSiteData");
    }


    /**
     * Describes a printer search for constructSearchTableModel. ADPrinter supplies server, model,
     * location and share columns, and ADResource supplies RESOURCE_ID. Resource supplies
     * RESOURCE_ID and NAME, so RESOURCE_ID is selected from two tables. Any of six columns may
     * match, and the result is stored as "printerData".
     */
    private void printerList(ActionMapping mapping, 
                                      ActionForm form,
                                      HttpServletRequest request,
                                      HttpServletResponse response) throws SyMException{
       
               List columnList = new ArrayList();
               columnList.add("SERVER_NAME");columnList.add("MODEL");columnList.add("PRINTER_LOCATION");columnList.add("SHARE_NAME");
               Hashtable joinTables = new Hashtable();
               joinTables.put("ADPrinter",columnList);
               columnList = new ArrayList();
               columnList.add("RESOURCE_ID");
               joinTables.put("ADResource",columnList);
               columnList = new ArrayList();columnList.add("RESOURCE_ID");columnList.add("NAME");
               Hashtable joinSearchTables = new Hashtable();
               List columnSearchList =  new ArrayList();
               columnSearchList.add("NAME");
               joinSearchTables.put("Resource",columnSearchList);
               columnSearchList =  new ArrayList();
               columnSearchList.add("DOMAIN_NAME");
               joinSearchTables.put("ADResource",columnSearchList);
               columnSearchList =  new ArrayList();
               columnSearchList.add("SERVER_NAME");columnSearchList.add("MODEL");columnSearchList.add("PRINTER_LOCATION");columnSearchList.add("SHARE_NAME");               
               joinSearchTables.put("ADPrinter",columnSearchList);
               constructSearchTableModel(mapping,request,"Resource",columnList,joinTables,"NAME","printerData","printerReport",joinSearchTables);                   

     }

    /**
     * Takes a prepared summary query from SYMReportUtil, called with 2, adds resource, count,
     * image, label and applied-time columns, and stores it as "userConfigList". The columns are
     * added only when a query comes back.
     */
    private void userBasedConfigList(ActionMapping mapping, 
                                         ActionForm form,
                                         HttpServletRequest request,
                                         HttpServletResponse response,String searchStr) throws SyMException{
        SelectQuery query = SYMReportUtil.getSelectQueryForCfgSummary(request, Integer.valueOf(2));        
        if(query != null) {
            query.addSelectColumn(Column.getColumn("Resource","RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource","NAME"));
            query.addSelectColumn(Column.getColumn("ResToCfgSummary", "TOTAL_CONFIG_COUNT"));
            query.addSelectColumn(Column.getColumn("ConfigurationParams", "IMAGE_NAME"));
            query.addSelectColumn(Column.getColumn("ConfigurationParams", "LABEL"));                
            query.addSelectColumn(Column.getColumn("AppliedConfigHistory", "APPLIED_TIME"));
        }  
         // Set up the TableNavigatorModel
         submitTableNavigatorModel( request, query, "NAME","userConfigList");
    }

    /**
     * Same as userBasedConfigList but calls the summary query with 1 and stores the result as
     * "computerConfigList".
     */
    private void computerBasedConfigList(ActionMapping mapping, 
                                         ActionForm form,
                                         HttpServletRequest request,
                                         HttpServletResponse response,String searchStr) throws SyMException{
        SelectQuery query = SYMReportUtil.getSelectQueryForCfgSummary(request, Integer.valueOf(1));
        if(query != null) {
            query.addSelectColumn(Column.getColumn("Resource","RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource","NAME"));
            query.addSelectColumn(Column.getColumn("ResToCfgSummary", "TOTAL_CONFIG_COUNT"));
            query.addSelectColumn(Column.getColumn("ConfigurationParams", "IMAGE_NAME"));
            query.addSelectColumn(Column.getColumn("ConfigurationParams", "LABEL"));                
            query.addSelectColumn(Column.getColumn("AppliedConfigHistory", "APPLIED_TIME"));
        }
         // Set up the TableNavigatorModel
         submitTableNavigatorModel( request, query, "NAME","computerConfigList");
    }

    /**
     * Extends the configuration summary query with image, label, count, configuration name and
     * applied-time columns, sorts by LABEL and stores it as "typeConfigList".
     */
    private void typeBasedConfigList(ActionMapping mapping, 
                                     ActionForm form,
                                     HttpServletRequest request,
                                     HttpServletResponse response,String searchStr) throws SyMException{        
            SelectQuery query = null;
            try {
               query = SYMReportUtil.getSelectQueryForConfigSummary(null);
            }catch(Exception e) {
                e.printStackTrace();
            }
            query.addSelectColumn(Column.getColumn("ConfigurationParams", "IMAGE_NAME"));
            query.addSelectColumn(Column.getColumn("ConfigurationParams", "LABEL"));
            query.addSelectColumn(Column.getColumn("ConfigTypeSummary", "CONFIG_COUNT"));
            // The ConfigData LABEL is aliased "ConfigurationName" so it does not clash with the
            // ConfigurationParams LABEL selected two lines above.
            query.addSelectColumn(Column.getColumn("ConfigData", "LABEL", "ConfigurationName"));
            query.addSelectColumn(Column.getColumn("AppliedConfigHistory", "APPLIED_TIME"));

             submitTableNavigatorModel(request, query, "LABEL", "typeConfigList");
    }

    /**
     * Searches inventoried OS details of managed computers. The path is ManagedComputer to
     * Resource to InvResource to InvOSInfo to InvOperatingSystem, with InvOSInfo also joined
     * through InvAuditTrial to InvCurrentAudit. Because all joins are inner, a computer appears
     * only if its OS record has an audit-trail row in InvCurrentAudit. The result is stored as
     * "inventoryComputerData", sorted by NAME.
     */
    private void inventoryComputerList(ActionMapping mapping, 
                                           ActionForm form,
                                           HttpServletRequest request,
                                           HttpServletResponse response,String searchStr) throws SyMException{                                         
   
                

          SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedComputer"));
          Join join = new Join("ManagedComputer","Resource", new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
          sq.addJoin(join);
          join = new Join("Resource","InvResource", new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
          sq.addJoin(join);
          join = new Join("InvResource","InvOSInfo", new String[] {"INVENTORY_ID"},new String[] {"INVENTORY_ID"},Join.INNER_JOIN);
          sq.addJoin(join);
          join = new Join("InvOSInfo","InvOperatingSystem", new String[] {"OS_ID"},new String[] {"OS_ID"},Join.INNER_JOIN);
          sq.addJoin(join);
          join = new Join("InvOSInfo","InvAuditTrial", new String[] {"INV_REF_ID"},new String[] {"INV_REF_ID"},Join.INNER_JOIN);
          sq.addJoin(join);
          join = new Join("InvAuditTrial","InvCurrentAudit", new String[] {"AUDIT_ID"},new String[] {"AUDIT_ID"},Join.INNER_JOIN);
          sq.addJoin(join);
          
          sq.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
          sq.addSelectColumn(Column.getColumn("Resource", "NAME"));
          sq.addSelectColumn(Column.getColumn("InvOperatingSystem", "DISPLAY_NAME"));
          sq.addSelectColumn(Column.getColumn("InvOSInfo", "VERSION"));
          sq.addSelectColumn(Column.getColumn("InvOSInfo", "SERVICE_PACK"));
           

          // Name, OS display name, version, service pack, CD key, registered user and OS name are
          // OR-ed together. The CD key and registered user are searched but not selected.
          Criteria statusCriteria = new Criteria(Column.getColumn("Resource", "NAME"), "*"+searchStr+"*", QueryConstants.LIKE , false);
          statusCriteria = statusCriteria.or(new Criteria(Column.getColumn("InvOperatingSystem", "DISPLAY_NAME"), "*"+searchStr+"*", QueryConstants.LIKE , false));
          statusCriteria = statusCriteria.or(new Criteria(Column.getColumn("InvOSInfo", "VERSION"), "*"+searchStr+"*", QueryConstants.LIKE , false));
          statusCriteria = statusCriteria.or(new Criteria(Column.getColumn("InvOSInfo", "SERVICE_PACK"), "*"+searchStr+"*", QueryConstants.LIKE , false));
          statusCriteria = statusCriteria.or(new Criteria(Column.getColumn("InvOSInfo", "OS_CD_KEY"), "*"+searchStr+"*", QueryConstants.LIKE , false));
          statusCriteria = statusCriteria.or(new Criteria(Column.getColumn("InvOSInfo", "REGISTERED_USER"), "*"+searchStr+"*", QueryConstants.LIKE , false));
          statusCriteria = statusCriteria.or(new Criteria(Column.getColumn("InvOperatingSystem", "OS_NAME"), "*"+searchStr+"*", QueryConstants.LIKE , false));
          Column delCritCol = Column.getColumn("InvAuditTrial", "OPERATION_TYPE");
          // OPERATION_TYPE is compared with the string "3" here, not an Integer as the
          // RESOURCE_TYPE filters use.
          Criteria deletedCriteria = new Criteria(delCritCol,"3",QueryConstants.NOT_EQUAL);
          statusCriteria =  statusCriteria.and(deletedCriteria);
          // The scope criterion is AND-ed last, so it narrows the whole match to whatever scope
          // SoMUtil supplies for the request.
          statusCriteria = statusCriteria.and(SoMUtil.getInstance().getScopeCriteria());
          sq.setCriteria(statusCriteria);
          // Set up Table Navigator Model
          submitTableNavigatorModel( request, sq, "NAME" ,"inventoryComputerData");
    }

    /**
     * Groups by HARDWARE_ID to give one row per hardware item, matched on name, type description
     * or manufacturer. It counts RESOURCE_ID per group as HW_COPIES: a hardware item joined to
     * three computers with one audit row each gives 3. The result is stored as
     * "inventoryHardwareData".
     */
    private void inventoryHardwareList(ActionMapping mapping, 
                                           ActionForm form,
                                           HttpServletRequest request,
                                           HttpServletResponse response,String searchStr) throws SyMException{                                         
   
                

          SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedComputer"));
          Join join = new Join("ManagedComputer","Resource", new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
          sq.addJoin(join);
          join = new Join("Resource","InvResource", new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
          sq.addJoin(join);
          // Unlike the computer and software searches, InvAuditTrial is reached from the
          // manufacturer relation on INVENTORY_ID, not from an info table on INV_REF_ID.
          join = new Join("InvResource","InvHWtoManufacturerRel", new String[] {"INVENTORY_ID"},new String[] {"INVENTORY_ID"},Join.INNER_JOIN);
          sq.addJoin(join);
          join = new Join("InvHWtoManufacturerRel","InvHardware", new String[] {"HARDWARE_ID"},new String[] {"HARDWARE_ID"},Join.INNER_JOIN);
          sq.addJoin(join);
          join = new Join("InvHardware","InvHardwareType", new String[] {"HARDWARE_TYPE"},new String[] {"HARDWARE_TYPE"},Join.INNER_JOIN);
          sq.addJoin(join);
          join = new Join("InvHWtoManufacturerRel","InvManufacturer", new String[] {"MANUFACTURER_ID"},new String[] {"MANUFACTURER_ID"},Join.INNER_JOIN);
          sq.addJoin(join);            
          join = new Join("InvHWtoManufacturerRel","InvAuditTrial", new String[] {"INVENTORY_ID"},new String[] {"INVENTORY_ID"},Join.INNER_JOIN);
          sq.addJoin(join);
          join = new Join("InvAuditTrial","InvCurrentAudit", new String[] {"AUDIT_ID"},new String[] {"AUDIT_ID"},Join.INNER_JOIN);
          sq.addJoin(join);            

          // Columns not in the GROUP BY must be aggregated. maximum() picks one value per hardware
          // ID. The alias keeps the "Table.COLUMN" form so the grouped name still reads as the
          // plain column.
          Column hardwareName = Column.getColumn("InvHardware", "HARDWARE_NAME").maximum();
          hardwareName.setColumnAlias("InvHardware.HARDWARE_NAME");
          sq.addSelectColumn(hardwareName);
          Column description = Column.getColumn("InvHardwareType", "DESCRIPTION").maximum();
          description.setColumnAlias("InvHardwareType.DESCRIPTION");
          sq.addSelectColumn(description);
          Column manufactureName = Column.getColumn("InvManufacturer", "MANUFACTURER_NAME").maximum();
          manufactureName.setColumnAlias("InvManufacturer.MANUFACTURER_NAME");
          sq.addSelectColumn(manufactureName);
          // A plain count of joined rows, not a distinct count. A computer that appears in several
          // joined rows for the same hardware is counted once per row.
          Column copies= new Column("Resource", "RESOURCE_ID").count();
          copies.setColumnAlias("HW_COPIES");
          sq.addSelectColumn(copies);
          sq.addGroupByColumn(Column.getColumn("InvHardware","HARDWARE_ID"));
          Criteria statusCriteria = new Criteria(Column.getColumn("InvHardware", "HARDWARE_NAME"), "*"+searchStr+"*", QueryConstants.LIKE , false);
          statusCriteria = statusCriteria.or(new Criteria(Column.getColumn("InvHardwareType", "DESCRIPTION"), "*"+searchStr+"*", QueryConstants.LIKE , false));
          statusCriteria = statusCriteria.or(new Criteria(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"), "*"+searchStr+"*", QueryConstants.LIKE , false));
          Column delCritCol = Column.getColumn("InvAuditTrial", "OPERATION_TYPE");
          Criteria deletedCriteria = new Criteria(delCritCol,"3",QueryConstants.NOT_EQUAL);
          statusCriteria =  statusCriteria.and(deletedCriteria);
          Column hwType_id = Column.getColumn("InvHardwareType", "HARDWARE_TYPE");
          // Rows with HARDWARE_TYPE 4 are excluded, in addition to the OPERATION_TYPE "3" rows
          // filtered just above.
          Criteria hwTypeCriteria = new Criteria(hwType_id,Integer.valueOf(4),QueryConstants.NOT_EQUAL);
          statusCriteria =  statusCriteria.and(hwTypeCriteria);
          statusCriteria = statusCriteria.and(SoMUtil.getInstance().getScopeCriteria());
          sq.setCriteria(statusCriteria);
          
          // Set up Table Navigator Model
          submitTableNavigatorModel( request, sq, "HARDWARE_NAME" ,"inventoryHardwareData");
    }

    /**
     * Searches installed software of managed computers by name, version or manufacturer. Inner
     * joins to InvProhibitedSW, InvSWLicenseStatus and InvSWType mean that software lacking a row
     * in any of them is not listed. The result is stored as "inventorySoftwareData", sorted by
     * SOFTWARE_NAME.
     */
    private void inventorySoftwareList(ActionMapping mapping, 
                                           ActionForm form,
                                           HttpServletRequest request,
                                           HttpServletResponse response,String searchStr) throws SyMException{                                         
   
                

          SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedComputer"));
          Join join = new Join("ManagedComputer","Resource", new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
          sq.addJoin(join);
          join = new Join("Resource","InvResource", new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
          sq.addJoin(join);
          join = new Join("InvResource","InvSoftwareInfo", new String[] {"INVENTORY_ID"},new String[] {"INVENTORY_ID"},Join.INNER_JOIN);
          sq.addJoin(join);
          join = new Join("InvSoftwareInfo","InvSWtoManufacturerRel", new String[] {"INVENTORY_ID"},new String[] {"INVENTORY_ID"},Join.INNER_JOIN);
          sq.addJoin(join);
          join = new Join("InvSWtoManufacturerRel","InvSoftware", new String[] {"SOFTWARE_ID"},new String[] {"SOFTWARE_ID"},Join.INNER_JOIN);
          sq.addJoin(join);
          join = new Join("InvSWtoManufacturerRel","InvManufacturer", new String[] {"MANUFACTURER_ID"},new String[] {"MANUFACTURER_ID"},Join.INNER_JOIN);
          sq.addJoin(join);
          join = new Join("InvSoftware","InvProhibitedSW", new String[] {"SOFTWARE_ID"},new String[] {"SOFTWARE_ID"},Join.INNER_JOIN);
          sq.addJoin(join);
          join = new Join("InvSoftware","InvSWLicenseStatus", new String[] {"SOFTWARE_ID"},new String[] {"SOFTWARE_ID"},Join.INNER_JOIN);
          sq.addJoin(join);            
          join = new Join("InvSoftware","InvSWType", new String[] {"SOFTWARE_ID"},new String[] {"SOFTWARE_ID"},Join.INNER_JOIN);
          sq.addJoin(join);
          join = new Join("InvSoftwareInfo","InvAuditTrial", new String[] {"INV_REF_ID"},new String[] {"INV_REF_ID"},Join.INNER_JOIN);
          sq.addJoin(join);
          join = new Join("InvAuditTrial","InvCurrentAudit", new String[] {"AUDIT_ID"},new String[] {"AUDIT_ID"},Join.INNER_JOIN);
          sq.addJoin(join);
          sq.addSelectColumn(Column.getColumn("InvSoftware","SOFTWARE_ID"));
          sq.addSelectColumn(Column.getColumn("InvSoftware","SOFTWARE_NAME"));
          sq.addSelectColumn(Column.getColumn("InvSoftware","SOFTWARE_VERSION"));
          sq.addSelectColumn(Column.getColumn("InvSWType","SW_TYPE"));
          sq.addSelectColumn(Column.getColumn("InvSWLicenseStatus","COMPLIANT_STATUS"));
          sq.addSelectColumn(Column.getColumn("InvProhibitedSW","IS_USAGE_PROHIBITED"));
          Criteria statusCriteria = new Criteria(Column.getColumn("InvSoftware", "SOFTWARE_NAME"), "*"+searchStr+"*", QueryConstants.LIKE , false);
          statusCriteria = statusCriteria.or(new Criteria(Column.getColumn("InvSoftware", "SOFTWARE_VERSION"), "*"+searchStr+"*", QueryConstants.LIKE , false));
          // The manufacturer name can match, but it is not among the selected columns, so the
          // result does not show why such a row matched.
          statusCriteria = statusCriteria.or(new Criteria(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"), "*"+searchStr+"*", QueryConstants.LIKE , false));
          Column delCritCol = Column.getColumn("InvAuditTrial", "OPERATION_TYPE");
          Criteria deletedCriteria = new Criteria(delCritCol,"3",QueryConstants.NOT_EQUAL);
          statusCriteria =  statusCriteria.and(deletedCriteria);
          // None of the selected columns is per computer. Distinct therefore collapses the
          // one-row-per-installation result to one row per software ID and attribute combination.
          sq.setDistinct(true);
          statusCriteria = statusCriteria.and(SoMUtil.getInstance().getScopeCriteria());
          sq.setCriteria(statusCriteria);
          // Set up Table Navigator Model
          submitTableNavigatorModel( request, sq, "SOFTWARE_NAME" ,"inventorySoftwareData");
    }
    
    /**
     * Shared end step for most list methods. It adds a sort on the named column with the "true"
     * flag and builds a TableNavigatorModel from the query. The model shows rows 1 through the
     * total count, so the whole result is on one page instead of being paged. The query is
     * modified by adding the sort; each caller builds a new query, so sorts do not pile up.
     */
    private static void submitTableNavigatorModel(HttpServletRequest request, SelectQuery sq, String sortColumnName, String tableModelName) throws SyMException {
        // Set up sort column and order
        SortColumn sortColumn = SYMClientUtil.getSortColumn(sq,sortColumnName,"true");
        sq.addSortColumn(sortColumn);

        // Set up the TableNavigatorModel
        TableNavigatorModel tableModel = SYMClientUtil.getTableNavigatorModel(sq);
        // The range starts at 1 and ends at the model's own total, so every matching row is shown
        // at once.
        tableModel.showRange(1L, tableModel.getTotalRecordsCount());
        // Each caller passes its own attribute name. The result page finds each list only by these
        // names, so renaming one needs a matching change there.
        request.setAttribute(tableModelName, tableModel);
    }

    /**
     * Builds the vulnerability report query through GetPatchSelectQuery. A non-empty search
     * matches Resource NAME or PatchMgmtOSInfo OS_NAME. A null or empty search passes a null
     * criterion to getVulReportQuery instead of a "**" pattern. The result is stored as
     * "searchVulReport", sorted by NAME.
     */
    private void vulReportList(HttpServletRequest request, String search) throws SyMException{
        SelectQuery sq =null;
        Criteria crit = null;
        Column collectionColumn = null;
        GetPatchSelectQuery patchSelectQuery = new GetPatchSelectQuery();
        
        if(search !=null && !search.equals("")){
            String searchVal = "*"+search+"*";
            collectionColumn = Column.getColumn("Resource", "NAME");
            crit = new Criteria(collectionColumn,searchVal,QueryConstants.LIKE, false);
            crit = crit.or(new Criteria(Column.getColumn("PatchMgmtOSInfo", "OS_NAME"),searchVal,QueryConstants.LIKE, false));
            // "search" is set only when a search text was given, alongside the "searchStr" that
            // execute always sets.
            request.setAttribute("search",search);
        }        
        // The false argument is passed through to getVulReportQuery unchanged.
        sq = patchSelectQuery.getVulReportQuery(crit, false);              
        submitTableNavigatorModel( request, sq, "NAME","searchVulReport");
    }
    
    /**
     * The patch search model comes ready-made from EPMDataProvider. This method adds no sort and
     * only widens the visible range to all rows, as submitTableNavigatorModel does, before storing
     * the model as "searchPatchList".
     */
    private void searchPatchDetails(HttpServletRequest request, String search) throws SyMException {
    	
    	EPMDataProvider epmDataProvider =EPMDataProvider.getInstance();
    	TableNavigatorModel tableModel = epmDataProvider.getPatchSearchTNModel(search);
        // Same 1-to-total range as submitTableNavigatorModel, so patch matches are also shown on a
        // single page.
        tableModel.showRange(1L, tableModel.getTotalRecordsCount());
        request.setAttribute("searchPatchList", tableModel);
    }   
    
    
}
