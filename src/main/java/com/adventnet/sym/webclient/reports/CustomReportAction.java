/*
 * Serves the Inventory custom report pages as a Struts dispatch action. It builds the report
 * builder page from the CRModule, CRSubModule and CRColumns tables, runs or runs-and-saves a
 * report through CustomReportUtil, stores a report as a client view, deletes reports, and fills
 * the browse and value-picker dialogs. Each public method that returns an ActionForward is a
 * dispatch target: it reads request parameters and hands its results to a JSP as request
 * attributes. Saving reads a CustomReportDetails object from the session key "CRSaveDetails".
 * fillQueryforMSSQL rebuilds that object from saved rows and then calls saveCRReport itself, so
 * opening a stored report for editing saves it again before the page is drawn.
 */
package com.adventnet.sym.webclient.reports;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.customreport.CreateQuery;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.customreport.CRConstantValues;
import com.me.devicemanagement.framework.server.customreport.CRCriteria;
import com.me.devicemanagement.framework.server.customreport.CRMickeyClientViewCreation;
import com.me.devicemanagement.framework.server.customreport.CustomReportDetails;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.reportcriteria.CriteriaColumnValueUtil;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.schedulereport.ScheduleReportUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class CustomReportAction extends DispatchAction 
{
    /**
     * Static logger shared by every request. It is named "CustomReportLogger" rather than after
     * the class, so its output follows whatever configuration that name has.
     */
    static Logger out = Logger.getLogger("CustomReportLogger");


    /**
     * Fills the report builder page: it may re-save the report given by crsaveviewid, then loads
     * the visible columns of each Inventory sub-module, the existing reports, the operator lists
     * and a default report name, and forwards to "showCustomReportPage". Any exception is logged
     * and the forward still happens, so the page can render with only part of its attributes set.
     */
    public ActionForward showCustomReport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try {

            out.log(Level.INFO,"Custom Report : Entered into CustomReportAction.showCustomReport()");

        	String query_id =request.getParameter("crsaveviewid");
        	// Only when a saved report id is passed is the stored definition rebuilt and saved
        	// again through fillQueryforMSSQL. The id is then handed back to the page.
        	if(query_id != null)
        	{
        		fillQueryforMSSQL(request);
        		request.setAttribute("crsaveviewid", query_id);
        	}
        	   
            request.getSession().setAttribute("selectedTab", "Reports");
            request.setAttribute("selectedTreeElem", "12345");
            request.setAttribute("disablecustomerfilter", "true");

            //To get the different submodule name for Inventory module
            List list = new ArrayList();
            // The sub-module names arrive ordered by SUB_MODULE_ID. The list is empty if the
            // lookup failed.
            list = subModuleList();

            
            // These ids carry over between loop iterations. If one sub-module lookup finds no row,
            // the previous ids stay in place, and the module_id left after the loop is the one
            // passed to getExistingCRDetails.
            Long module_id = 0L;
  	    Long sub_module_id = 0L;
  	    String selectedModule = "";
  	    
            
            int leng = list.size();
            // Holds one column list per sub-module, at the same index as that sub-module's name in
            // list.
            ArrayList[] columnList = new ArrayList[leng];
            
            ArrayList columnList2 = new ArrayList();
            for(int c=0; c<leng; c++)
            {
                String submodulename = (String)list.get(c);
                out.log(Level.FINE,"submodulename = " + submodulename);

                // The first query resolves the sub-module name to ids by joining CRModule to
                // CRSubModule, with the module fixed to "Inventory".
                SelectQuery selectQuery= new SelectQueryImpl(Table.getTable("CRModule"));
                selectQuery.addSelectColumn(Column.getColumn(null,"*"));
                
                Join join= new Join(Table.getTable("CRModule"),Table.getTable("CRSubModule"),new String[]{"MODULE_ID"},new String[]{"MODULE_ID"},Join.INNER_JOIN);
                selectQuery.addJoin(join);
                
                Criteria c1=new Criteria(Column.getColumn("CRModule","MODULE_NAME"),"Inventory",QueryConstants.EQUAL);
                Criteria c2=new Criteria(Column.getColumn("CRSubModule","SUB_MODULE_NAME"),submodulename,QueryConstants.EQUAL);
                c1=c1.and(c2);
                selectQuery.setCriteria(c1);
                
                DataObject data= DataAccess.get(selectQuery);
                
  				if (!data.isEmpty())
  				{
            		// getRow takes the first row of each table, so if several rows match, only the
            		// first pair of ids is used.
            		Row firstRow = data.getRow("CRModule");
                    Row submodulerow = data.getRow("CRSubModule");
                    module_id = (Long)firstRow.get("MODULE_ID");
                    sub_module_id = (Long)submodulerow.get("SUB_MODULE_ID");
                    selectedModule = (String)firstRow.get("MODULE_NAME");
  				}
  				
                // The second query lists the sub-module's columns whose DISPLAY_STATUS is "true".
                // It joins up to CRModule so that both the module id and the sub-module id must
                // match.
                SelectQuery query = new SelectQueryImpl(Table.getTable("CRColumns"));
                query.addJoin(new Join("CRColumns","CRSubModule",new String[]{"SUB_MODULE_ID"},new String[]{"SUB_MODULE_ID"},Join.INNER_JOIN));
                query.addJoin(new Join("CRSubModule","CRModule",new String[]{"MODULE_ID"},new String[]{"MODULE_ID"},Join.INNER_JOIN));
                query.addSelectColumn(Column.getColumn("CRColumns","COLUMN_ID"));
                query.addSelectColumn(Column.getColumn("CRColumns","DISPLAY_NAME"));
                query.addSelectColumn(Column.getColumn("CRColumns","DISPLAY_STATUS"));
                query.addSelectColumn(Column.getColumn("CRColumns","DATA_TYPE"));
                query.addSelectColumn(Column.getColumn("CRColumns","COLUMN_CATEGORY"));
                
                Criteria moduleCriteria = new Criteria(Column.getColumn("CRModule","MODULE_ID"),module_id, QueryConstants.EQUAL);
                Criteria subCriteria = new Criteria(Column.getColumn("CRSubModule","SUB_MODULE_ID"),sub_module_id, QueryConstants.EQUAL);
                Criteria colCriteria = new Criteria(Column.getColumn("CRColumns","SUB_MODULE_ID"),sub_module_id, QueryConstants.EQUAL);
                Criteria columnCriteria = new Criteria(Column.getColumn("CRColumns","DISPLAY_STATUS"),"true", QueryConstants.EQUAL);
                Criteria criteria = moduleCriteria.and(subCriteria).and(columnCriteria).and(colCriteria);
                query.setCriteria(criteria);
                
                // Sorting by CATEGORY_ORDER first and DISPLAY_ORDER second, both ascending, gives
                // the page its columns grouped by category, in display order within each group.
                SortColumn catetorysortCol = new SortColumn(Column.getColumn("CRColumns","CATEGORY_ORDER"), true);
                query.addSortColumn(catetorysortCol);
                SortColumn sortColumn = new SortColumn(Column.getColumn("CRColumns","DISPLAY_ORDER"), true);
                query.addSortColumn(sortColumn);


                out.log(Level.FINE,"Query is  "+query);
                DataObject resultDO = DataAccess.get(query);
        
                // The list is created even when no columns match, so the page gets an empty list
                // for that sub-module rather than null.
                columnList[c] = new ArrayList(100);

                if(!resultDO.isEmpty()){
        
                    Iterator columnDetails = resultDO.getRows("CRColumns");
                    while(columnDetails.hasNext()){
        
                        Row row = (Row)columnDetails.next();
                        // Each column becomes a Hashtable with the keys column_ID, column_Name,
                        // col_DataType and col_category. Hashtable rejects null values, so
                        // COLUMN_ID and DATA_TYPE must be non-null here.
                        Hashtable columnHash = new Hashtable();
                        Long coumnID = (Long) row.get("COLUMN_ID");
                        String columnName = (String) row.get("DISPLAY_NAME");
                        String colDataType = (String)row.get("DATA_TYPE");
        
                        columnHash.put("column_ID", coumnID);
                        columnHash.put("column_Name", I18N.getMsg(columnName));
                        columnHash.put("col_DataType", colDataType);
                        // Appending "" turns a null category into the text "null" before the I18N
                        // lookup.
                        columnHash.put("col_category", I18N.getMsg(row.get("COLUMN_CATEGORY")+""));
        
                        columnList[c].add(columnHash);
                    }
                }
               
            }
        
            CustomReportUtil cru=new CustomReportUtil();
            ArrayList CRDisplayNameList=cru.getCRDisplayName();
            request.setAttribute("CRDisplayNameList", CRDisplayNameList);
                
            // This receives the module id of the last sub-module that was resolved.
            cru.getExistingCRDetails(request,module_id);

            // If an earlier step put "notAuthorised" on the request, the page opens in create
            // mode. Otherwise a showstatus parameter selects "showview", and failing that the
            // requested operationType is passed through unchanged.
            Boolean notAuthorised = (request.getAttribute("notAuthorised") != null) ? Boolean.valueOf(true) : Boolean.valueOf(false);
            if (notAuthorised.booleanValue())
                request.setAttribute("operationType", "createCR");
            else if (request.getParameter("showstatus") != null)
                request.setAttribute("operationType", "showview");
            else {
                request.setAttribute("operationType", request.getParameter("operationType"));
            }
            
            if(request.getParameter("isClone")!=null){
                request.setAttribute("isClone", request.getParameter("isClone"));
            }
            // Fixed positions 0, 1 and 2 take the first three sub-modules in SUB_MODULE_ID order
            // as the computer, hardware and software lists. With fewer than three sub-modules, the
            // array index throws, and the catch below logs it.
            request.setAttribute("computercolumnList", columnList[0]);
            request.setAttribute("HWcolumnList", columnList[1]);
            request.setAttribute("SWcolumnList", columnList[2]);
            request.setAttribute("charlist",CRConstantValues.CHATOPERATORLIST);
            request.setAttribute("intlist",CRConstantValues.INTOPERATORLIST);
            request.setAttribute("datelist",CRConstantValues.DATEOPERATORLISTCR);
            request.setAttribute("booleanOperatorList",CRConstantValues.BOOLEANOPERATORLIST);
            request.setAttribute("booleanValueList",CRConstantValues.BOOLEANVALUELIST);
            request.setAttribute("equalNotEqualValueList",CRConstantValues.I18N_OPERATOR_LIST);
            
            // Each *_I18N key array is translated into an array of labels of the same length and
            // order.
            String[] booleanValueList = getI18Nlist(CRConstantValues.BOOLEANVALUELIST_I18N);
            request.setAttribute("booleanValueList_I18N", booleanValueList);
            String[] booleanOperatorList = getI18Nlist(CRConstantValues.BOOLEANOPERATORLIST_I18N);
            request.setAttribute("booleanOperatorList_I18N", booleanOperatorList);
            String[] charList = getI18Nlist(CRConstantValues.CHATOPERATORLIST_I18N);
            request.setAttribute("charlist_I18N", charList);
            String[] intList = getI18Nlist(CRConstantValues.INTOPERATORLIST_I18N);
            request.setAttribute("intlist_I18N", intList);
            String[] dateList = getI18Nlist(CRConstantValues.DATEOPERATORLISTCR_I18N);
            request.setAttribute("datelist_I18N", dateList);  
            String[] equalNotEqualList = getI18Nlist(CRConstantValues.I18N_OPERATOR_LIST_I18N);
            request.setAttribute("equalNotEqualValueList_I18N",equalNotEqualList);
                
            
            // The default name is the count of CRSaveViewDetails rows whose QR_QUERY is null, plus
            // one, placed after the translated "untitled" text. For example, 4 such rows give the
            // "untitled" label followed by 5.
            int recordSize = DBUtil.getRecordActualCount("CRSaveViewDetails", "CRSAVEVIEW_ID", new Criteria(Column.getColumn("CRSaveViewDetails", "QR_QUERY"), null, QueryConstants.EQUAL));
            recordSize++;
            request.setAttribute("newReportDefaultName", I18N.getMsg("untitled")+recordSize);
            
            String search_check = "CRSearchdisabled";
            request.setAttribute("CRSearch", search_check);
            request.setAttribute("reportCategory", 1001);
            SYMReportUtil.setViewList(request);
            SYMReportUtil.setCRViewList(request);
            // The CustomReportCreateCount counter goes up only when the page opens in create mode.
            // A request with no operationType throws here, after every attribute is already set,
            // and the catch still forwards to the page.
            if (request.getParameter("operationType").equalsIgnoreCase("createCR")) {
                com.me.devicemanagement.framework.webclient.reports.SYMReportUtil.increementParameterValue("CustomReportCreateCount");
            }
        }catch(Exception ee){
            out.log(Level.WARNING,"Exception while showing CustomReport Page",ee);
        }
        return mapping.findForward("showCustomReportPage");
    }
    
    /**
     * Runs a report, or runs and saves it, and answers through WebViewAPI.sendResponse with hm as
     * the payload. Generation errors give a failure response that carries the exception text. A
     * run-and-save also logs a create or modify event.
     */
    public ActionForward executeCustomReport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
    	request.getSession().setAttribute("selectedTab", "Home");
    	String reportName = request.getParameter("reportname");
        String isClone = request.getParameter("isClone");
    	// The view name comes from the session id, so "ABC" gives "CRVIEW_ABC". The reportname
    	// parameter is kept only as the display name.
    	reportName = "CRVIEW_" + request.getSession().getId();
    	HashMap hm = new HashMap();
    	hm.put("saveType", "run");
    	hm.put("reportName", reportName);
    	hm.put("reportDisplayName", request.getParameter("reportname"));    	
    	ActionForward af = null;
        try{
        	out.log(Level.INFO,"Custom Report : Entered into CustomReportAction.executeCustomReport()");
        	String saveType;
        	CustomReportUtil cru = new CustomReportUtil();
        	// This inner try keeps generation failures, which get a failure response, apart from
        	// later failures, which go to the configFailure handler.
        	try {
        		saveType="runandsave";
			 request.getParameter("reportsavetype");
        		request.setAttribute("isClone", request.getParameter("isClone"));
        		out.log(Level.INFO,"Report Save Type is "+request.getParameter("reportsavetype"));        		
        			// The save type is chosen by comparing reportsavetype with the translated "run
        			// and save" label, so the client must send that label in the same language. A
        			// missing parameter throws here and ends up as a failure response.
        			if (request.getParameter("reportsavetype").equals(I18N.getMsg("desktopcentral.common.run_and_save"))) {					
        				saveType="runandsave";
					cru.generateCustomReportView(request,saveType, hm);					
					// After a save, generateCustomReportView leaves the stored view name in the
					// reportName request attribute. It replaces the session-based name in the
					// response map.
					hm.put("reportName", request.getAttribute("reportName"));
					hm.put("reportDisplayName", request.getParameter("reportname"));
					hm.put("saveType", "runandsave");
        			}
        			else{
        				saveType="run";
        				cru.generateCustomReportView(request,saveType, hm);
        			}
        	} catch (SyMException exp) {
        		out.log(Level.WARNING,"SyMException while generating Custom Report...", exp);
        		// Double quotes in the exception text become spaces before the text goes into the
        		// failure response.
        		String failureMsg = exp.toString().replace('"', ' ');
                        hm.put("failure", failureMsg);
                        return WebViewAPI.sendResponse(request, response, false, null, hm);
        	} catch (Exception exp) {
        		out.log(Level.WARNING,"Exception while generating Custom Report...",exp);
        		String failureMsg = exp.toString().replace('"', ' ');
        		hm.put("failure", failureMsg);
                        return WebViewAPI.sendResponse(request, response, false, null, hm);
        	}
        	// The success response is built before event logging. If logging throws, the outer
        	// catch returns the configFailure result instead of af.
        	af = WebViewAPI.sendResponse(request, response, true, "TESTSTRING", hm);

            if (saveType.equalsIgnoreCase("runandsave")) {
                String preCRViewName = request.getParameter("previouscustomreport");
                String reportDisplayName = request.getParameter("reportname"); //For Event Log Message business rule log
                String customReportCreatedI18N = "dc.reports.custom_report_created";
                String customReportModifiedI18N = "dc.reports.custom_report_modified";
                
                String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                Long customerID = MSPWebClientUtil.getCustomerID(request);
                // A non-empty previouscustomreport together with isClone not equal to "true"
                // counts as a modification; anything else counts as a creation. Both parameters
                // must be present, because a null value would throw here.
                if (!preCRViewName.equalsIgnoreCase("")&&!isClone.equalsIgnoreCase("true")) {
                    DCEventLogUtil.getInstance().addEvent(EventConstant.CUSTOM_REPORT_MODIFY, owner, null, customReportModifiedI18N, reportDisplayName, true,customerID);
                }
                else
                {
                    DCEventLogUtil.getInstance().addEvent(EventConstant.CUSTOM_REPORT_CREATE, owner, null, customReportCreatedI18N,reportDisplayName, true,customerID);
                }
            }
        	return af;
        }catch (Exception exp){
            out.log(Level.WARNING,"Exception while initializing single configuration...",exp);
            // The cause is wrapped in a SyMException so that SYMClientUtil.handleException can
            // choose the "configFailure" response.
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Returns the sub-module names of the "Inventory" module ordered by SUB_MODULE_ID. If the
     * query fails, it returns whatever it had collected. showCustomReport depends on this order
     * for its fixed list positions.
     */
    private List subModuleList(){
        List list =new ArrayList();

        SelectQuery submoduleQuery= new SelectQueryImpl(Table.getTable("CRModule"));
        submoduleQuery.addSelectColumn(Column.getColumn(null,"*"));

        Join modulejoin= new Join(Table.getTable("CRModule"),Table.getTable("CRSubModule"),new String[]{"MODULE_ID"},new String[]{"MODULE_ID"},Join.INNER_JOIN);
        submoduleQuery.addJoin(modulejoin);

        Criteria c1=new Criteria(Column.getColumn("CRModule","MODULE_NAME"),"Inventory",QueryConstants.EQUAL);
        submoduleQuery.setCriteria(c1);
        
        SortColumn catetorysortCol = new SortColumn(Column.getColumn("CRSubModule","SUB_MODULE_ID"), true);
        submoduleQuery.addSortColumn(catetorysortCol);

        try{
            DataObject submoduleDO = DataAccess.get(submoduleQuery);
            Iterator iterator=submoduleDO.getRows("CRSubModule");//To get the sub module rows from the DataObject.

            int i=0;
            while(iterator.hasNext()){
                Row row=(Row)iterator.next();
                if (row!=null){
                    String submodulename = (String) row.get("SUB_MODULE_NAME");
                    list.add(submodulename);
                }
                i++;
            }
        }catch(Exception e){
            out.log(Level.WARNING,"Exception while getting subModuleList ",e);

        }
        return list;
    }
    
    /**
     * Saves the report held in the session, then redirects to the report tab. It returns null
     * because the redirect has already written the response. If saveCRReport throws, the exception
     * reaches Struts before any redirect.
     */
    public ActionForward saveCustomReport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
    	saveCRReport(request);
	    String fwdString = "/reportTab.do?actionToCall=showReportTab";
	    QuickLoadUtil.redirectURL(fwdString, request,response);
    	
	    return null;
    }
    
	/**
	 * Stores the session's CustomReportDetails as a client view, creating a new report, a clone,
	 * or a replacement for a previous report. The steps run in order: owner check, query building,
	 * event log, view creation, then removal of the old report and repointing of its schedules.
	 * The session must hold "CRSaveDetails", or the next line throws.
	 */
	public void saveCRReport(HttpServletRequest request) throws Exception {

		String dbName = com.me.devicemanagement.framework.server.util.DBUtil.getActiveDBName();
		Date date = new Date();
		CustomReportDetails crd = (CustomReportDetails) request.getSession().getAttribute("CRSaveDetails");
		String reportName = crd.reportDisplayName;
		// The view name is built from the current time in milliseconds, so a time of 1234 gives
		// "CRVIEW_1234". It replaces the display name read on the line above.
		reportName = "CRVIEW" + "_" + date.getTime();

		crd.reportName = reportName;
		String preCRViewName = "";
		String viewName = null;
		Long customerId = MSPWebClientUtil.getCustomerID(request);
		Long preCRViewID = null;
		// isClone is true only when the parameter equals "true", ignoring case. A missing
		// parameter gives false.
		Boolean isClone = (request.getParameter("isClone") != null) && request.getParameter("isClone").equalsIgnoreCase("true");
		// The precustomreport request attribute, set by fillQueryforMSSQL, takes precedence over
		// the request parameter of the same name.
		if (request.getAttribute("precustomreport") != null) {
			preCRViewName = (String) request.getAttribute("precustomreport");
		} else {
			preCRViewName = request.getParameter("precustomreport");
		}
		try {
			String reportDisplayName = crd.reportDisplayName.trim();
			// Looks up saved reports with the same trimmed display name. The result is used later
			// only to choose between the create and modify events.
			SelectQuery editQuery = CustomReportUtil.getCRSaveViewFromDisplayName(reportDisplayName);
			DataObject dataObject = DataAccess.get(editQuery);
			if (preCRViewName != null) {
				CustomReportUtil cru = new CustomReportUtil();
				// A clone takes the name returned by cloneExistingCustomReport with "_copy" added.
				// Otherwise the previous report is looked up for the ownership check.
				if (isClone) {
					viewName = cru.cloneExistingCustomReport(preCRViewName, customerId);
					viewName += "_copy";
				} else {
					Row crViewRow = SYMReportUtil.getCRDetailsFromViewName(preCRViewName);
					if (crViewRow != null) {
						preCRViewID = (Long) crViewRow.get("VIEWID");
						// A non-admin may only replace a report that customReportBelongsToUser
						// confirms. If not, the method returns quietly without storing anything.
						// If the previous name has no row, no check runs and preCRViewID stays
						// null.
						if (!SYMClientUtil.isUserInAdminRole(request) && !SYMReportUtil.customReportBelongsToUser((Long) crViewRow.get("CRSAVEVIEW_ID"), request)) {
							out.log(Level.WARNING, "User not authorized to modify custom report " + preCRViewName);
							return;
						}
					}
				}
				if (viewName != null) {
					crd.reportName = viewName;
				}
			}

			CreateQuery cq = new CreateQuery();

			//Query modification
			Long submoduleid = crd.subModuleID;
			// The sub-module name is resolved from crd.subModuleID. It stays null when no row
			// matches and is passed on as it is.
			String submodulename = null;
			SelectQuery submoduleQuery = new SelectQueryImpl(Table.getTable("CRModule"));
			submoduleQuery.addSelectColumn(Column.getColumn(null, "*"));

			Join modulejoin = new Join(Table.getTable("CRModule"), Table.getTable("CRSubModule"), new String[] { "MODULE_ID" }, new String[] { "MODULE_ID" }, Join.INNER_JOIN);
			submoduleQuery.addJoin(modulejoin);

			Criteria viewCriteria = new Criteria(Column.getColumn("CRSubModule", "SUB_MODULE_ID"), submoduleid, QueryConstants.EQUAL);
			submoduleQuery.setCriteria(viewCriteria);

			DataObject dobj = DataAccess.get(submoduleQuery);
			if (!dobj.isEmpty()) {
				submodulename = (String) dobj.getFirstValue("CRSubModule", "SUB_MODULE_NAME");
			}

			// CreateQuery builds the select query from the report details, and modifySelectQuery
			// then adjusts it using the sub-module name.
			SelectQuery sq = cq.getCRSelectQuery(crd);
			CustomReportUtil cru = new CustomReportUtil();
			SelectQuery modifysq = cru.modifySelectQuery(sq, submodulename);

			CRMickeyClientViewCreation viewcreation = new CRMickeyClientViewCreation();
			// These properties describe the client view: its name, controller class, table JSP,
			// date transformer and action URL. The <VIEWNAME_NO> and <VIEWNAME> placeholders are
			// left as literal text here.
			Properties webConfigProp = new Properties();
			webConfigProp.setProperty("VIEWNAME", crd.reportName);
			webConfigProp.setProperty("VIEWCONTROLLER", "com.adventnet.sym.server.customreport.DCCRViewController");
			webConfigProp.setProperty("URL", "/components/jsp/table/DCTable.jsp");
			webConfigProp.setProperty("TRANSFORMER_CLASS", "com.me.devicemanagement.framework.webclient.common.transformer.DateTransformer");
			webConfigProp.setProperty("ACTION_URL", "customReport.do?actionToCall=showCustomReport&operationType=editView&crsaveviewid=<VIEWNAME_NO>&reportName=<VIEWNAME>");

      String customReportCreatedI18N = "dc.reports.custom_report_created";
      String customReportModifiedI18N = "dc.reports.custom_report_modified";
      
      String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
      Long customerID = MSPWebClientUtil.getCustomerID(request);
      // A creation is logged when the previous name is empty and no saved report has this display
      // name, or when cloning; every other case logs a modification. The event is written before
      // the view is stored.
      if ((preCRViewName != null && preCRViewName.equalsIgnoreCase("") && dataObject.isEmpty()) || isClone)
      {
				DCEventLogUtil.getInstance().addEvent(EventConstant.CUSTOM_REPORT_CREATE, owner, null, customReportCreatedI18N, reportDisplayName, true,customerID);
      }
      else
      {
		DCEventLogUtil.getInstance().addEvent(EventConstant.CUSTOM_REPORT_MODIFY, owner, null, customReportModifiedI18N, reportDisplayName, true,customerID);
      }
			// A null result means the view was not stored. The SyMException skips the deletion
			// below, so the previous report is kept.
			if (viewcreation.createMickeyView(modifysq, crd, true, customerId, dbName,webConfigProp) == null) {
				throw new SyMException(1001, "Custom report " + reportDisplayName + " could not be stored", null);
			}
			// The report being modified is deleted only once its new version is stored.
			if ((preCRViewName != null) && (!isClone)) {
				// This runs for both the edit and the plain-save paths whenever preCRViewName is
				// non-null. Only clones keep the previous report.
				cru.deletexistingCR(preCRViewName, customerId);
			}
			// Schedules that point at the old view id are repointed to reportName, the time-based
			// name built above. This only happens when the old report row was found.
			if((preCRViewName != null && preCRViewID !=null) &&(!isClone)){
              ScheduleReportUtil.getInstance().replaceScheduleReportCustomReportViewID(preCRViewID.toString(), reportName);
			}
		}
		catch (Exception eee) {
			// The error is logged and its stack trace printed, then rethrown so the caller sees
			// the failure.
			out.log(Level.WARNING, "Exception while saving customReport  ", eee);
			eee.printStackTrace();
			throw eee;
		}
	}
            
    /**
     * Deletes the named report when the user is an admin or owns it, and logs a delete event with
     * its display name. It returns no forward on success, on a missing name or on an error. An
     * unauthorized user is forwarded to "notAuthorized" with setFooter set to "false".
     */
    public ActionForward deleteCustomReport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
    	String viewName = request.getParameter("reportName");
    	try{
			if(viewName == null){
				return null;
			}

	    	CustomReportUtil cru = new CustomReportUtil();
			Row crViewRow = SYMReportUtil.getCRDetailsFromViewName(viewName);
			Long customerId = MSPWebClientUtil.getCustomerID(request);
			Long viewidlong = (Long)crViewRow.get("CRSAVEVIEW_ID");
			//Get whether user is admin or not.
			boolean isAdmin = SYMClientUtil.isUserInAdminRole(request);
			if (isAdmin || SYMReportUtil.customReportBelongsToUser(viewidlong, request)) {
                            cru.deletexistingCR(viewName, customerId);
                            if (crViewRow != null) {
                                //For Event Log Message business rule log
                                String reportDisplayName = (String) crViewRow.get("DISPLAY_CRVIEWNAME");
                                String customReportCreatedI18N = "dc.reports.custom_report_deleted";
                                String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                                DCEventLogUtil.getInstance().addEvent(EventConstant.CUSTOM_REPORT_DELETE, owner, null, customReportCreatedI18N, reportDisplayName, true,customerId);
                            }
                            return null;
                        } else {
                            request.setAttribute("setFooter", "false");
                            return mapping.findForward("notAuthorized");
                        }
		}catch(Exception e){
			out.log(Level.WARNING,"Exception while deleting customReport  ",e);
		}
    	return null;
    }
    
    /**
     * Sets the attributes for the generated report page. When any operationType is given, the
     * operation becomes "runandsave" and the stored ACTION_URL of the view whose CRVIEWNAME equals
     * reportName is exposed as CRaction_url. Lookup errors are only logged, and the forward always
     * happens.
     */
    public ActionForward showGeneratedCustomReport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
    	String repname=request.getParameter("reportName");
    	String repdisplayname=request.getParameter("reportDisplayName");
    	String operationType = request.getParameter("operationType");
    	String action_url=null;
    	String search_check = "CRSearchdisabled";
        request.setAttribute("CRSearch", search_check);
        
    	request.setAttribute("originalReportName",repname);
    	request.setAttribute("reportName",repname);
    	request.setAttribute("reportDisplayName",repdisplayname);
		if (operationType != null) {
			request.setAttribute("operationType", "runandsave");
			
			try {
				SelectQuery sq= new SelectQueryImpl(Table.getTable("CRViewParams"));
                Join join= new Join(Table.getTable("CRViewParams"),Table.getTable("CRSaveViewDetails"),new String[]{"CRSAVEVIEW_ID"},new String[]{"CRSAVEVIEW_ID"},Join.INNER_JOIN);
                sq.addJoin(join);
				sq.addSelectColumn(Column.getColumn(null,"*"));
				
				Criteria viewCriteria = new Criteria(Column.getColumn("CRSaveViewDetails","CRVIEWNAME"),repname, QueryConstants.EQUAL);
				sq.setCriteria(viewCriteria);
				
				DataObject submoduleDO = DataAccess.get(sq);
				
				if(!submoduleDO.isEmpty()){
					// Only the first CRViewParams row supplies the action URL.
					Row firstRow = submoduleDO.getRow("CRViewParams");
					action_url = (String)firstRow.get("ACTION_URL");
					request.setAttribute("CRaction_url", action_url);
				}
			}catch (Exception e) {
				out.log(Level.WARNING,"Exception while showing generated Report "+e);
			}
		}
            return mapping.findForward("showGeneratedcustomReportView");
        }
        
        /**
         * Returns a two-element list, VIEWID then VIEWNAME, taken from the first CRViewDetails row
         * of the user. The list is empty when there is no row or the query fails.
         */
        private ArrayList getViewDetails(Long userID){
        	ArrayList viewlist=new ArrayList();
            try{
             SelectQuery sq =new SelectQueryImpl(Table.getTable("CRViewDetails"));
             sq.addSelectColumn(Column.getColumn(null,"*"));
             
             Criteria viewCriteria = new Criteria(Column.getColumn("CRViewDetails","USER_ID"),userID, QueryConstants.EQUAL);
             sq.setCriteria(viewCriteria);
             
             DataObject viewDO = DataAccess.get(sq);
             
             if(!viewDO.isEmpty()){
                 Row row = viewDO.getRow("CRViewDetails");
                 Long rowid = (Long)row.get("VIEWID");
                 String viewname = (String)row.get("VIEWNAME");
                 viewlist.add(rowid);
                 viewlist.add(viewname);
             }
            }catch(Exception eee){
             out.log(Level.WARNING,"Exception while getting viewDetails ",eee);
            }
        	return viewlist;
        }
        
        /**
         * Forwards to the date dialog with the row id. columnid is parsed as an Integer, so a
         * missing or non-numeric value throws NumberFormatException, which this method does not
         * catch.
         */
        public ActionForward showSearchValueWin(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        	Integer colid= new Integer(request.getParameter("columnid"));
        	request.setAttribute("rowid", request.getParameter("rowid"));
            return mapping.findForward("showDateDialogPage");
        	
        }
        
        /**
         * Passes rowid, columnid and columndatatype unchanged to the browse page.
         */
        public ActionForward showBrowseWindow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        	String columnid= request.getParameter("columnid");	    
        	request.setAttribute("rowid", request.getParameter("rowid"));
        	String columndataType = request.getParameter("columndatatype");
        	
        	request.setAttribute("columnid", columnid);
        	request.setAttribute("columndatatype", columndataType);
            return mapping.findForward("showBrowsePage");
        }
        
        /**
         * Builds the candidate values for one column, filtered by the typed search text. It uses
         * the column's constant values from CriteriaColumnValueUtil when there are any. Otherwise
         * it fetches distinct values from the column's table, scoped by login id and by the
         * All_Managed_Computer role.
         */
        public ActionForward showBrowseListWindow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
          HashMap<Object, Object> newColList;
          try{
            request.setAttribute("rowid", request.getParameter("rowid"));
            String columnid= request.getParameter("columnid").trim();
            Integer colid = new Integer(columnid);
            String colDataType= request.getParameter("columndatatype").trim();
            // Search text is read only for the CHAR and EQUALNOTEQUAL types. For other types it
            // stays the empty string set here.
            String searchChar = "";
            if (colDataType.equals("CHAR") || colDataType.equals("EQUALNOTEQUAL")) {
              searchChar = request.getParameter("searchchar");
            }
            out.log(Level.INFO,"search character  "+searchChar);
            
            newColList = new LinkedHashMap<>();        
            SelectQuery newSQ= new SelectQueryImpl(Table.getTable("CRColumns"));
            Criteria newCrit = new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"),colid,QueryConstants.EQUAL);
            newSQ.addSelectColumn(Column.getColumn(null,"*"));
            newSQ.setCriteria(newCrit);
            DataObject colDObj = SyMUtil.getPersistence().get(newSQ);
            Long loginID = SYMClientUtil.getLoginId(request);
            Boolean isUserManagedAllComp = request.isUserInRole("All_Managed_Computer");
            out.log(Level.FINE,"Data object CRColumns "+colDObj);
            
            LinkedHashMap<Object, Object> constantBrowseValues = CriteriaColumnValueUtil.getInstance().getTranformValueList((long) colid.intValue());
        
            // For the table query, "all" becomes "*" and any other text gets "*" appended, so
            // "win" becomes "win*". The result is the pattern passed to
            // getDistinctTableValuesForCRColumn.
            if (constantBrowseValues.isEmpty()) {
              if (searchChar.equals("all")) {
                searchChar = "*";
              } else {
                searchChar = searchChar+"*";
              }

              newColList = CustomReportUtil.getDistinctTableValuesForCRColumn(colDObj, searchChar, loginID, isUserManagedAllComp);
            }
            else
            {
              // Constant values are filtered in memory. "all" keeps every entry; otherwise only
              // values starting with the search text, ignoring case, are kept, so "y" keeps "Yes".
              // The LinkedHashMap preserves the order of the source values.
              for(Map.Entry<Object, Object> entry : constantBrowseValues.entrySet()) {
                String searchString = entry.getValue().toString();
                if (searchChar.equals("all")) {
                  newColList.put(entry.getKey(),searchString);
                } else if (searchString.toLowerCase().startsWith(searchChar.toLowerCase())) {
                  newColList.put(entry.getKey(),searchString);
                }
              }
            }
                
          	// If anything above throws, columnList is never set, but the list page is still
          	// forwarded to.
          	request.setAttribute("columnList",newColList);
          	out.log(Level.FINE,"List is " + newColList);
            
          }catch(Exception e){
        	  out.log(Level.WARNING,"Exception while showing browse window  " , e);
          }
          return mapping.findForward("showBrowseListPage");
          
        }

    /**
     * Shows the error page with a fixed title and the message from the failureMsg parameter.
     */
    public ActionForward failureMessage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
	request.setAttribute("ERROR_TITLE", "Error Occured whild generating Custom Report");
	request.setAttribute("ERROR_MESSAGE", request.getParameter("failureMsg"));
        return mapping.findForward("failureMessage");
    }

    /**
     * Reads the saved report whose VIEWID equals crsaveviewid and rebuilds its
     * CustomReportDetails: columns, criteria, names and sub-module. It puts the details in the
     * session and calls saveCRReport, which stores the report as a new view and replaces the old
     * one. Every error, including a non-numeric id, is only logged.
     */
    private void fillQueryforMSSQL(HttpServletRequest request)
    {
    	try
    	{
    		Long queryid=Long.parseLong(request.getParameter("crsaveviewid"));
                SelectQuery testQuery= new SelectQueryImpl(Table.getTable("CRSaveViewDetails"));
                testQuery.addSelectColumn(Column.getColumn(null,"*"));

                // Inner joins mean a report must have a stored SQL string and at least one saved
                // column to be found. Criteria are left-joined, so a report without criteria still
                // matches.
                Join testjoin= new Join(Table.getTable("CRSaveViewDetails"),Table.getTable("ACSQLString"),new String[]{"QUERYID"},new String[]{"QUERYID"},Join.INNER_JOIN);
                testQuery.addJoin(testjoin);

                Join testjoin1= new Join(Table.getTable("CRSaveViewDetails"),Table.getTable("CRSaveColumnDetails"),new String[]{"CRSAVEVIEW_ID"},new String[]{"CRSAVEVIEW_ID"},Join.INNER_JOIN);
                testQuery.addJoin(testjoin1);

                Join testjoin2= new Join(Table.getTable("CRSaveViewDetails"),Table.getTable("CRSaveCriteriaDetails"),new String[]{"CRSAVEVIEW_ID"},new String[]{"CRSAVEVIEW_ID"},Join.LEFT_JOIN);
                testQuery.addJoin(testjoin2);

                Criteria crit1 = new Criteria(Column.getColumn("ACSQLString","SQL"),"",QueryConstants.LIKE);

                // The crsaveviewid parameter is matched against VIEWID, not against CRSAVEVIEW_ID.
                Criteria crit2 = new Criteria(Column.getColumn("CRSaveViewDetails","VIEWID"),queryid,QueryConstants.EQUAL);
                Criteria finalCrit = crit1.and(crit2);
               
                testQuery.setCriteria(finalCrit);
                
                CustomReportDetails crd=new CustomReportDetails();
                DataObject data1 = DataAccess.get(testQuery);
                if(!data1.isEmpty()){ 
                	Iterator itr= data1.getRows("CRSaveColumnDetails"); 
                	while(itr.hasNext()){ 
                		Row saveColumnRows=(Row)itr.next();
                		Long column_id= (Long) saveColumnRows.get("COLUMN_ID");
                		// Column ids are kept as strings, in the order the rows come back.
                		crd.selectColumnList.add(column_id.toString());
                	}
                	
                	Iterator itr1= data1.getRows("CRSaveCriteriaDetails"); 
                	CRCriteria[] crc = new CRCriteria[20];
                	while(itr1.hasNext()){ 
                		int i=0;
                		crc[i] = new CRCriteria();
                		Row saveCriteriaRows=(Row)itr1.next();
                		// Each saved criterion becomes a CRCriteria added to criteriaList in row
                		// order. LOGICALOPERATOR is trimmed, so it must be non-null.
                		crc[i].columnID= (Long) saveCriteriaRows.get("COLUMN_ID");
                		crc[i].operatorValue= (String) saveCriteriaRows.get("CRITERIATYPE");
                		crc[i].searchValue= (String) saveCriteriaRows.get("SEARCHVALUE");
                		crc[i].logicalOperatorValue= ((String) saveCriteriaRows.get("LOGICALOPERATOR")).trim();
                	    crd.criteriaList.add(crc[i]);
                	    i++;
                	}
                	
                
                	
                	// If several view rows come back, the last one sets the names. The user and
                	// session are taken from the current login, not from the saved report.
                	Iterator itr2= data1.getRows("CRSaveViewDetails"); 
                	while(itr2.hasNext()){
                		Row saveViewRows=(Row)itr2.next();
                		crd.reportName=(String) saveViewRows.get("CRVIEWNAME");
                		crd.reportDisplayName=(String) saveViewRows.get("DISPLAY_CRVIEWNAME");
                		crd.reportDesc=(String) saveViewRows.get("CRVIEW_DESCRIPTION");
                		crd.moduleID= Long.valueOf("1");
                		crd.subModuleID=(Long) saveViewRows.get("SUB_MODULE_ID");
                		crd.userID=ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                		crd.sessionID=request.getSession().getId().trim();
                		
                	}
                	// This attribute makes saveCRReport treat the save as a replacement of the
                	// report just read.
                	request.setAttribute("precustomreport", crd.reportName);
                	if(crd.selectColumnList.size() > 0)
                	{
                		// The first selected column id becomes the default sort column.
                		crd.sortColumn=String.valueOf(crd.selectColumnList.get(0));
                	}
                	request.getSession().setAttribute("CRSaveDetails", crd); 
                	// Saves using the current request, so an isClone parameter on this request
                	// also affects the re-save.
                	this.saveCRReport(request);
                	

                	
                }
    	}catch(Exception e){
    		out.log(Level.WARNING,"Exception while adding sql query to acsqlstring  ", e);
    	}
    }
    
    /**
     * Translates each key through I18N.getMsg into an array of the same length and order. If a
     * lookup throws, the remaining slots stay null and the partly filled array is returned.
     */
    private String[] getI18Nlist(String[] filterList)
    {
    	String[] i18nedList = new String[filterList.length];
    	try
    	{
    		for(int i=0;i<filterList.length;i++)
    		{
    			i18nedList[i] = I18N.getMsg(filterList[i]); 
    		}
    	}
    	catch (Exception ex)
    	{
    		out.log(Level.WARNING, "Exception while getting I18N value for filter value  " , ex);
    	}
    	return i18nedList;
    }
}
