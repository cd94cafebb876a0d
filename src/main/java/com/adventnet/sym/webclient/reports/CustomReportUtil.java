/*
 * Turns custom-report requests into stored report definitions and web views, and reads them back
 * for editing, cloning, filtering and cleanup. On the edit path, getExistingCRDetails loads a
 * saved view's columns and criteria into request attributes. On the save path,
 * generateCustomReportView parses request parameters into a CustomReportDetails, and
 * createCustomReport builds its select query, adjusts it through modifySelectQuery and hands it to
 * CRMickeyClientViewCreation. Saved criteria are also written to a JSON string whose "criteria"
 * array getNativeDCViewFilterCriteria and addNativeCriteriaToQuery later turn into native SQL
 * text. The static logger is the only field, so calls share no other state.
 */
package com.adventnet.sym.webclient.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.util.SQLGeneratorForMSP;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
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
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.customreport.CRCriteria;
import com.me.devicemanagement.framework.server.customreport.CRMickeyClientViewCreation;
import com.me.devicemanagement.framework.server.customreport.CustomReportCriteriaUtil;
import com.me.devicemanagement.framework.server.customreport.CustomReportDetails;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;
import com.me.devicemanagement.framework.server.dynamic.criteria.DynamicCriteriaAPI;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.reportcriteria.CriteriaColumnValueUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.devicemanagement.framework.server.util.ProductClassLoader;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.webclient.schedulereport.ScheduleReportUtil;

import java.security.SecureRandom;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.RandomStringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class CustomReportUtil {

    /**
     * Every method logs through this one logger, named "CustomReportLogger", including most of the
     * exceptions it catches and does not rethrow.
     */
    static Logger out= Logger.getLogger("CustomReportLogger");
    public CustomReportUtil() {

    }

    /**
     * Fills request attributes for the custom report editor, but only when operationType is
     * "editView"; any other call leaves the request untouched. The saved view is found by the
     * reportName parameter, and without that parameter the id stays 0. Admins and the report's
     * owner get the selected columns, the remaining selectable columns and the saved criteria;
     * everyone else gets only notAuthorised=true. Every exception is logged and dropped, so a
     * failing lookup leaves the request with whatever attributes were set before it.
     */
    public void getExistingCRDetails(HttpServletRequest request, Long moduleid) {
        try {
            out.log(Level.INFO, "Custom Report : Entered into CustomReportUtil.getExistingCRDetails()");
            ArrayList selectedColList = new ArrayList();
            ArrayList availableColList = new ArrayList();
            String displayViewName = "";

            String reporttype = request.getParameter("operationType");
            if (reporttype != null && reporttype.equals("editView")) {

                String viewName = request.getParameter("reportName");
                Long viewidlong = 0L;
                if (viewName != null) {
                    Row crsaveViewRow = SYMReportUtil.getCRDetailsFromViewName(viewName);
                    viewidlong = (Long) crsaveViewRow.get("CRSAVEVIEW_ID");
                    displayViewName = (String) crsaveViewRow.get("DISPLAY_CRVIEWNAME");
                }
                // The admin role or ownership of the view is enough; the ownership check receives
                // the id found above, or 0 when reportName was absent.
                boolean isAdmin = SYMClientUtil.isUserInAdminRole(request);
                if (isAdmin || SYMReportUtil.customReportBelongsToUser(viewidlong,request))
                {

                // The saved columns and CRColumns are joined with inner joins, so a saved column
                // with no CRColumns row drops out. The submodule join is a left join, so view rows
                // survive without a CRSubModule match. Only columns whose DISPLAY_STATUS is still
                // true are kept, ordered by the saved DISPLAY_ORDER.
                SelectQuery editcrquery = new SelectQueryImpl(Table.getTable("CRSaveViewDetails"));
                editcrquery.addSelectColumn(Column.getColumn(null, "*"));

                Join editjoin = new Join(Table.getTable("CRSaveViewDetails"), Table.getTable("CRSaveColumnDetails"), new String[]{"CRSAVEVIEW_ID"}, new String[]{"CRSAVEVIEW_ID"}, Join.INNER_JOIN);
                editcrquery.addJoin(editjoin);

                editcrquery.addJoin(new Join(Table.getTable("CRSaveViewDetails"), Table.getTable("CRSubModule"), new String[]{"SUB_MODULE_ID"}, new String[]{"SUB_MODULE_ID"}, Join.LEFT_JOIN));
                editcrquery.addJoin(new Join(Table.getTable("CRSaveColumnDetails"), Table.getTable("CRColumns"), new String[]{"COLUMN_ID"}, new String[]{"COLUMN_ID"}, Join.INNER_JOIN));
                //select column criteria
                Criteria editc1 = new Criteria(Column.getColumn("CRSaveColumnDetails", "CRSAVEVIEW_ID"), viewidlong, QueryConstants.EQUAL);
                Criteria disstatuscri = new Criteria(Column.getColumn("CRColumns", "DISPLAY_STATUS"), true, QueryConstants.EQUAL);
                Criteria colcriteria = editc1.and(disstatuscri);
                editcrquery.setCriteria(colcriteria);
                editcrquery.addSortColumn(new SortColumn(Column.getColumn("CRSaveColumnDetails", "DISPLAY_ORDER"), true));

                //get datas                        
                DataObject resultDO = DataAccess.get(editcrquery);
                // All joined rows belong to the one view, so the submodule name and id are read
                // once from the first row.
                String submodulename = (String) resultDO.getFirstValue("CRSubModule", "SUB_MODULE_NAME");
                Long submodulevalue = (Long) resultDO.getFirstValue("CRSaveViewDetails", "SUB_MODULE_ID");


                // Each saved column row is matched to its CRColumns row inside the same
                // DataObject, so no further query runs per column. The collected ids are what the
                // IN and NOT IN column queries below receive.
                Iterator columnID = resultDO.getRows("CRSaveColumnDetails");
                ArrayList colidlist = new ArrayList();
                while (columnID.hasNext()) {
                
                    Row row = (Row) columnID.next();
                    Long colid = (Long) row.get("COLUMN_ID");

                    Row ds1 = resultDO.getRow("CRColumns", new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), colid, QueryConstants.EQUAL));
                    // A Hashtable refuses null values, so a CRColumns row with a null DATA_TYPE
                    // throws here; the outer catch then ends the method before any request
                    // attribute is set. The stored DISPLAY_NAME is passed to I18N.getMsg, so it is
                    // used as a message key.
                    Hashtable columnHash = new Hashtable();
                    Long coumnID = (Long) ds1.get("COLUMN_ID");
                    String columnName = (String) ds1.get("DISPLAY_NAME");
                    String colDataType = (String) ds1.get("DATA_TYPE");


                    columnHash.put("column_ID", coumnID);
                    columnHash.put("column_Name", I18N.getMsg(columnName, new Object[0]));
                    columnHash.put("col_DataType", colDataType);


                    selectedColList.add(columnHash);


                    colidlist.add(colid);

                }

                SelectQuery query = getColumnListQuery(moduleid, submodulevalue, colidlist, "IN");
                DataObject queryDOobj = DataAccess.get(query);
                queryDOobj.getRows("CRColumns");

                // The NOTIN variant returns every displayable column of this module and submodule
                // that the view does not already select. getColumnList turns those rows into the
                // same map shape as the selected list, with a localized category entry added.
                SelectQuery availquery = getColumnListQuery(moduleid, submodulevalue, colidlist, "NOTIN");
                DataObject availqueryDO = DataAccess.get(availquery);
                Iterator availableColID = availqueryDO.getRows("CRColumns");

                availableColList = getColumnList(availableColID);

                //To get the value of criteria list
                SelectQuery editcriteriaquery = new SelectQueryImpl(Table.getTable("CRSaveViewDetails"));
                editcriteriaquery.addSelectColumn(Column.getColumn(null, "*"));
                Join editcriteriajoin = new Join(Table.getTable("CRSaveViewDetails"), Table.getTable("CRSaveCriteriaDetails"), new String[]{"CRSAVEVIEW_ID"}, new String[]{"CRSAVEVIEW_ID"}, Join.INNER_JOIN);
                editcriteriaquery.addJoin(editcriteriajoin);
                Criteria editcriteriac1 = new Criteria(Column.getColumn("CRSaveCriteriaDetails", "CRSAVEVIEW_ID"), viewidlong, QueryConstants.EQUAL);
                editcriteriaquery.setCriteria(editcriteriac1);
                editcriteriaquery.addSortColumn(new SortColumn(Column.getColumn("CRSaveCriteriaDetails", "DISPLAY_ORDER"), true));
                DataObject resultCriteriaDO = DataAccess.get(editcriteriaquery);
                Iterator criteriaIter = resultCriteriaDO.getRows("CRSaveCriteriaDetails");

                ArrayList columnDetails = new ArrayList();
                SelectQuery columnNamequery = new SelectQueryImpl(Table.getTable("CRColumns"));
                columnNamequery.addSelectColumn(Column.getColumn(null, "*"));
                DataObject colDO = DataAccess.get(columnNamequery);
                while (criteriaIter.hasNext()) {


                    Row row = (Row) criteriaIter.next();

                    Long colid = (Long) row.get("COLUMN_ID");
                    Row columnNameRow = colDO.getRow("CRColumns", new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), colid, QueryConstants.EQUAL));
                    String columnName = "";
                    String columnDataType = "";
                    if (columnNameRow != null) {
                        columnName = I18N.getMsg((String) columnNameRow.get("DISPLAY_NAME"), new Object[0]);
                        columnDataType = I18N.getMsg((String) columnNameRow.get("DATA_TYPE"), new Object[0]);
                    }
                    // browseValues holds the column's selectable values from
                    // CriteriaColumnValueUtil; an empty map is stored on the criterion as null.
                    LinkedHashMap browseValues = CriteriaColumnValueUtil.getInstance().getTranformValueList(colid);
                    CRCriteria c1 = new CRCriteria();
                    c1.columnID = colid;
                    c1.columnName = columnName;                    
                    c1.operatorValue = (String) row.get("CRITERIATYPE");
                    c1.searchValue = (String) row.get("SEARCHVALUE");
                    // LOGICALOPERATOR is trimmed because getI18NoperatorHash matches keys such as
                    // "AND" and "OR" exactly. A null value throws here and ends the method through
                    // the outer catch.
                    String logicaloper = (String) row.get("LOGICALOPERATOR");
                    c1.logicalOperatorValue = logicaloper.trim();

                    //Retrieve I18N Search Operator text
                    c1.operatorValue_i18n = getI18NoperatorHash(c1.operatorValue);
                    c1.logicalOperatorValue_i18n = getI18NoperatorHash(c1.logicalOperatorValue);

                    c1.columnDataType = columnDataType;
                    c1.browseValues = browseValues.isEmpty() == true ? null : browseValues;

                    browseValues.toString();
                    columnDetails.add(c1);



                }




                    request.setAttribute("selectedColumnList", columnDetails);
                    request.setAttribute("reportName", request.getParameter("reportName"));
                    // For a clone, the display name gets an underscore and a number from 0 to 99
                    // from SecureRandom.nextInt(100), e.g. "Disk Report_42". The number is random,
                    // so two clones of one report can receive the same suffix.
                    if(request.getParameter("isClone")!=null && request.getParameter("isClone").equalsIgnoreCase("true") ){
                    SecureRandom randomGenerator = new SecureRandom();
                    int randomInt = randomGenerator.nextInt(100);
                    request.setAttribute("reportDisplayName", displayViewName + "_" + randomInt);
                    }else{
                        request.setAttribute("reportDisplayName", displayViewName);
                    }
                    // previousCRReport and reportName both carry the view name given in the
                    // request, for clones and edits alike.
                    request.setAttribute("previousCRReport", request.getParameter("reportName"));

                    request.setAttribute("submodulename", submodulename);
                    request.setAttribute("selectedsavecollist", selectedColList);

                    request.setAttribute("availablecollist", availableColList);
                    request.setAttribute("previousCRReport", request.getParameter("reportName"));

                }
                else {
                    request.setAttribute("notAuthorised", true);
                }
            }

        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while showing CustomReport Page", e);
        }
    }

// clone an existing CustomReport    
     public String cloneExistingCustomReport(String crsaveviewname,Long customerID){
        // Returns the view name that should get "_copy" appended for a new clone. It looks up
        // crsaveviewname, then checks whether that name plus "_copy" is already stored; if so, it
        // recurses on that name. With "R" and "R_copy" stored but not "R_copy_copy", the second
        // call returns "R_copy" and createCustomReport saves "R_copy_copy". If crsaveviewname is
        // not found, viewName stays null and createCustomReport keeps its own report name.
        // Exceptions are logged and the name found so far is returned.
        String viewName = null;
        String viewExist = null;
       try {
            out.log(Level.INFO, "This Report  "+crsaveviewname+"is Going to clone");
           SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CRSaveViewDetails"));
            selectQuery.addSelectColumn(new Column(null, "*"));
            Criteria c1 = new Criteria(Column.getColumn("CRSaveViewDetails", "CRVIEWNAME"), crsaveviewname, QueryConstants.EQUAL);
            selectQuery.setCriteria(c1);
            DataObject data = DataAccess.get(selectQuery);
            if (!data.isEmpty()) {
                    Row row = data.getRow("CRSaveViewDetails");
                    if (row != null) {
                       viewName = row.get("CRVIEWNAME") + "";
                       viewExist = viewName;
                    }
                }

             //For  verifying existence of  report with _copy String
              viewExist += "_copy";
               SelectQuery selectQueryforExist = new SelectQueryImpl(Table.getTable("CRSaveViewDetails"));
               selectQueryforExist.addSelectColumn(new Column(null, "*"));
               Criteria exist = new Criteria(Column.getColumn("CRSaveViewDetails", "CRVIEWNAME"), viewExist, QueryConstants.EQUAL);
               selectQueryforExist.setCriteria(exist);
               DataObject dataExist = DataAccess.get(selectQueryforExist);
               if(!dataExist.isEmpty()){
                    Row row = dataExist.getRow("CRSaveViewDetails");
                   if (row != null) {
                    viewExist = row.get("CRVIEWNAME") + "";
                     viewName = cloneExistingCustomReport(viewExist, customerID);
                    }
                }
          } catch (Exception ee) {
           out.log(Level.WARNING, "Exception while cloning temp customReport :", ee);
        }
        return viewName;

    }

    /**
     * Builds the CRColumns query for one module and submodule, keeping only columns whose
     * DISPLAY_STATUS is "true". type "IN" restricts the result to the given column ids; any other
     * value, such as "NOTIN", excludes them. Results sort by CATEGORY_ORDER and then
     * DISPLAY_ORDER, so columns come out grouped by category. The submodule id is tested on both
     * CRSubModule and CRColumns, which the inner join already ties together.
     */
    private  SelectQuery getColumnListQuery(Long moduleid, Long submoduleid, ArrayList columnList, String type) {

        SelectQuery query = new SelectQueryImpl(Table.getTable("CRColumns"));
        query.addJoin(new Join("CRColumns", "CRSubModule", new String[]{"SUB_MODULE_ID"}, new String[]{"SUB_MODULE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CRSubModule", "CRModule", new String[]{"MODULE_ID"}, new String[]{"MODULE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("CRColumns", "COLUMN_ID"));
        query.addSelectColumn(Column.getColumn("CRColumns", "DISPLAY_NAME"));
        query.addSelectColumn(Column.getColumn("CRColumns", "DISPLAY_STATUS"));
        query.addSelectColumn(Column.getColumn("CRColumns", "DATA_TYPE"));
        query.addSelectColumn(Column.getColumn("CRColumns", "COLUMN_CATEGORY"));

        Criteria moduleCriteria = new Criteria(Column.getColumn("CRModule", "MODULE_ID"), moduleid, QueryConstants.EQUAL);
        Criteria subCriteria = new Criteria(Column.getColumn("CRSubModule", "SUB_MODULE_ID"), submoduleid, QueryConstants.EQUAL);
        Criteria colCriteria = new Criteria(Column.getColumn("CRColumns", "SUB_MODULE_ID"), submoduleid, QueryConstants.EQUAL);
        Criteria columnCriteria = new Criteria(Column.getColumn("CRColumns", "DISPLAY_STATUS"), "true", QueryConstants.EQUAL);
        Criteria colcriteria = null;

        if (type.equals("IN")) {
            colcriteria = new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), columnList.toArray(), QueryConstants.IN);
        } else {
            colcriteria = new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), columnList.toArray(), QueryConstants.NOT_IN);
        }
        Criteria colIDcriteria = moduleCriteria.and(subCriteria).and(columnCriteria).and(colCriteria).and(colcriteria);

        query.setCriteria(colIDcriteria);
        SortColumn catetorysortCol = new SortColumn(Column.getColumn("CRColumns", "CATEGORY_ORDER"), true);
        query.addSortColumn(catetorysortCol);
        SortColumn sortColumn = new SortColumn(Column.getColumn("CRColumns", "DISPLAY_ORDER"), true);
        query.addSortColumn(sortColumn);

        return query;
    }

    /**
     * Converts CRColumns rows into Hashtables keyed column_ID, column_Name, col_DataType and
     * col_category, with the name and category passed through I18N.getMsg. A Hashtable rejects
     * nulls, so a row with a null DATA_TYPE throws; the catch logs it and the rows gathered before
     * it are returned.
     */
    private ArrayList getColumnList(Iterator selectedColID) {
        ArrayList selectedColList = new ArrayList();
        try {
            while (selectedColID.hasNext()) {
                Row ds1 = (Row) selectedColID.next();
                Hashtable columnHash = new Hashtable();
                Long coumnID = (Long) ds1.get("COLUMN_ID");
                String columnName = (String) ds1.get("DISPLAY_NAME");
                String colDataType = (String) ds1.get("DATA_TYPE");
                String category = (String) ds1.get("COLUMN_CATEGORY");
                columnHash.put("column_ID", coumnID);
                columnHash.put("column_Name", I18N.getMsg(columnName, new Object[0]));
                columnHash.put("col_DataType", colDataType);
                columnHash.put("col_category", I18N.getMsg(category, new Object[0]));
                selectedColList.add(columnHash);
            }
        } catch (Exception e) {
            out.log(Level.INFO, "Exception while getting available column list..", e);
        }

        return selectedColList;
    }

    /**
     * Adjusts a generated query for two submodules and returns the same SelectQuery object it was
     * given. For "Computer", share-permission and firewall tables pull in extra columns, and BIOS
     * or disk tables limit InvHW.COMPONENT_TYPE to the matching component types. For "Hardware",
     * InvPhysicalMemorySlot rows with MEMORY_TYPE 5 are excluded. Existing criteria are kept by
     * ANDing the new condition with them.
     */
    public SelectQuery modifySelectQuery(SelectQuery sq, String submodule) {

        List listofTable = sq.getTableList();
        Integer computerType = new Integer(0);
        ArrayList computerTypeList = new ArrayList();
        if (submodule.equals("Computer")) {


            for (int i = 0; i < listofTable.size(); i++) {
                // Adding the empty string gives the table's string form, such as "InvBios AS
                // InvBios", which the comparisons below match exactly. A table carried under a
                // different alias therefore matches none of them.
                String tablename = listofTable.get(i) + "".trim();


                if (tablename.equals("InvSharePermissions AS InvSharePermissions")) {
                    sq.addSelectColumn(new Column("InvSharePermissions", "WRITE", "InvSharePermissions.WRITE"));
                    sq.addSelectColumn(new Column("InvSharePermissions", "FULL_CONTROL", "InvSharePermissions.FULL_CONTROL"));
                }

                if (tablename.equals("InvFirewallStatus AS InvFirewallStatus")) {
                    sq.addSelectColumn(new Column("InvWindowsFirewallStatus", "COMPUTER_ID", "InvWindowsFirewallStatus.COMPUTER_ID"));
                }


                // getComponentType looks the label up in the database and yields 0 when it finds
                // nothing, and the check below keeps zero out of the list.
                if (tablename.equals("InvBios AS InvBios")) {
                    computerType = getComponentType("BIOS");
                } else if (tablename.equals("InvDiskDrive AS InvDiskDrive")) {
                    computerType = getComponentType("Hard Drive");
                }
                if (computerType != 0) {
                    computerTypeList.add(computerType);
                }
            }
            // The IN condition is built only when at least one component type was found, so a
            // query without BIOS or disk tables keeps its criteria unchanged.
            if (computerTypeList.size() > 0) {


                Criteria componentCri = new Criteria(Column.getColumn("InvHW", "COMPONENT_TYPE"), computerTypeList.toArray(), QueryConstants.IN);
                Criteria existingCri = sq.getCriteria();
                if (existingCri != null) {
                    componentCri = componentCri.and(existingCri);
                }
                sq.setCriteria(componentCri);
            }
        }

        if (submodule.equals("Hardware")) {
            String tablename;
            for (int i = 0; i < listofTable.size(); i++) {
                tablename = listofTable.get(i) + "".trim();
                if (tablename.equals("InvPhysicalMemorySlot AS InvPhysicalMemorySlot")) {
                    // Each matching table ANDs this condition onto whatever criteria the query
                    // holds at that moment.
                    Criteria componentCri = new Criteria(Column.getColumn("InvPhysicalMemorySlot", "MEMORY_TYPE"), 5, QueryConstants.NOT_EQUAL);
                    Criteria existingCri = sq.getCriteria();
                    if (existingCri != null) {
                        componentCri = componentCri.and(existingCri);
                    }
                    sq.setCriteria(componentCri);
                }
            }
        }
        return sq;
    }

    /*
     * Builds the custom report details from the request parameters and creates the report view
     */
    public void generateCustomReportView(HttpServletRequest request, String saveType, HashMap hm) throws SyMException {


        // The saved view name is "CRVIEW_" plus the current time in milliseconds for "runandsave",
        // or "CRVIEW_" plus the session id for anything else. Repeated runs in one session
        // therefore reuse one name, while each run-and-save gets a fresh one. The typed name is
        // kept as the display name. A missing reportname or selectedColList parameter throws, and
        // every failure is logged and rethrown as SyMException 1001.
        try {
            out.log(Level.INFO, "Custom Report : Entered into CustomReportUtil.generateCustomReportView()");

            String dbName = DBUtil.getActiveDBName();

            String reportName = request.getParameter("reportname");
            String displayReportname = reportName.trim();
            request.setAttribute("displayreportname", reportName);
            if (saveType.equals("runandsave")) {
                Date date = new Date();
                reportName = "CRVIEW_" + (date.getTime());
            } else {
                reportName = "CRVIEW_" + request.getSession().getId();
            }
            Long customerId = MSPWebClientUtil.getCustomerID(request);



            String parameterNames = "";
            String criteriaList = request.getParameter("criterialist");
            String[] criteriavalList = null;
            String reportDesc = "";
            String colNameList = request.getParameter("selectedColList");


            Long moduleid = new Long(0);
            Long submoduleid = new Long(0);

            String submodulename = request.getParameter("selectedsubmodule");
            Long userID = 0l;
            userID = SyMUtil.getInstance().getLoggedInUserID();
            String sessionID = request.getSession().getId().trim();

            out.log(Level.INFO, "submodulename " + submodulename);

            // Module and submodule ids start at 0 and are replaced by those of the first
            // CRSubModule row whose name equals the selectedsubmodule parameter.
            SelectQuery submoduleQuery = new SelectQueryImpl(Table.getTable("CRSubModule"));
            submoduleQuery.addSelectColumn(Column.getColumn(null, "*"));
            Criteria subCriteria = new Criteria(Column.getColumn("CRSubModule", "SUB_MODULE_NAME"), submodulename, QueryConstants.EQUAL);
            submoduleQuery.setCriteria(subCriteria);
            DataObject submoduleDO = DataAccess.get(submoduleQuery);
            if (submoduleDO != null) {
                Row firstRow = submoduleDO.getRow("CRSubModule");
                moduleid = (Long) firstRow.get("MODULE_ID");
                submoduleid = (Long) firstRow.get("SUB_MODULE_ID");
                out.log(Level.INFO, "submoduleid " + submoduleid);
            }


            CustomReportDetails crd = new CustomReportDetails();
            crd.reportName = reportName;
            crd.reportDisplayName = displayReportname;
            crd.reportDesc = reportDesc;
            crd.moduleID = new Long(moduleid);
            crd.subModuleID = new Long(submoduleid);
            crd.userID = userID;
            crd.sessionID = sessionID;                   


            // column details
            String[] colNames = colNameList.split(",");
            for (int i = 0; i < colNames.length; i++) {
                crd.selectColumnList.add(colNames[i]);   }
            Long extracol[] = CustomReportCriteriaUtil.getInstance().addExtraColumns(colNames);
            for (int p = 0; p < extracol.length; p++) {
                if (extracol[p] != null && !crd.selectColumnList.contains(extracol[p] + "")) {
                    crd.selectColumnList.add(extracol[p] + "");
                }
            }




            //criteria details
            CRCriteria crc[] = null;
            List criteriaColumns = new ArrayList();
            // criterialist names request parameters, one per criterion, e.g. "crit1,crit2". Each
            // named parameter is multi-valued: index 0 is the search value, 1 the logical
            // operator, 2 the column id and 3 the comparison operator, and an optional index 4
            // supplies the value when index 0 is empty. An entry whose column is still "Select
            // Column" leaves a blank CRCriteria in crc and adds nothing to crd.criteriaList.
            if (criteriaList != null && !criteriaList.equals("")) {
                criteriavalList = criteriaList.split(",");
                crc = new CRCriteria[criteriavalList.length];
                //criteria details
                for (int k = 0; k < criteriavalList.length; k++) {
                    crc[k] = new CRCriteria();
                    String[] ItemNames = request.getParameterValues(criteriavalList[k]);
                    if (!ItemNames[2].equals("Select Column") && ItemNames[2] != null) {

                        if (ItemNames[0] != null) {
                            String colValue = ItemNames[0];
                            // "N/A" and "NotEmpty" become a null search value, so such criteria
                            // carry only their operator. Values {"", "OR", "15", "like", "abc"}
                            // give searchValue "abc" because there are five values and index 0 is
                            // empty.
                            if (colValue.equals("N/A") || colValue.equals("NotEmpty")) {
                                colValue = null;
                            } else if (colValue.equals("") && ItemNames.length == 5) {
                                colValue = ItemNames[4];
                            }
                            crc[k].searchValue = colValue;
                        }
                        if (!ItemNames[2].equals("Select Column")) {
                            crc[k].columnID = new Long(ItemNames[2]);
                            criteriaColumns.add(new Long(ItemNames[2]));
                        }
                        if (ItemNames[3] != null) {
                            crc[k].operatorValue = ItemNames[3];
                        }
                        if (ItemNames[1] != null) {
                            crc[k].logicalOperatorValue = ItemNames[1];
                        }
                        crc[k].caseSensitive = false;

                        crd.criteriaList.add(crc[k]);
                        out.log(Level.INFO, "selected Column -> " + crd);
                     
                        // After each accepted criterion, the extra columns for every criterion
                        // column gathered so far are computed again, and each non-null extra id is
                        // appended to the select list.
                        Object[] extracol_list = criteriaColumns.toArray();
                        int objarrLength = extracol_list.length;
                        if(objarrLength>0){
                            String[] extracolumn_list = new String[objarrLength];
                            for(int le=0;le < objarrLength; le++){
                                extracolumn_list[le] = extracol_list[le].toString();
                            }
                        Long[] extracol_criteria =  CustomReportCriteriaUtil.getInstance().addExtraColumns(extracolumn_list);
                         for (int p = 0; p < extracol_criteria.length; p++) {
                            if (extracol_criteria[p] != null ) {
                                 crd.selectColumnList.add(extracol_criteria[p] + "");
                                  out.log(Level.INFO, "selected Column -> " + extracol_criteria[p]);
                             }
                        }
                        }

                    }
                }
            }




            // User-chosen columns were added first, so the first entry of the select list, one of
            // them, becomes the sort column.
            if (crd.selectColumnList.size() > 0) {
                crd.sortColumn = String.valueOf(crd.selectColumnList.get(0));
            }
            // createCustomReport runs before the criteria JSON and the session attribute are
            // stored, so a failed save leaves hm and the session untouched. The JSON is built from
            // the in-memory list, so its criteriaIndex values are list positions.
            createCustomReport(saveType, crd, submodulename, request, customerId, dbName);
            hm.put("criteriaJSONString",buildCriteriaJSON(crd.criteriaList));
            request.getSession().setAttribute("CRSaveDetails", crd);

        } catch (Exception e) {
            e.printStackTrace();
            out.log(Level.WARNING, "Exception while generating customReport  ", e);
            throw new SyMException(1001, e);

        }
     }


    /**
     * Delegates to the framework class of the same simple name, passing Boolean.TRUE as the third
     * argument, and returns its int unchanged.
     */
    public int deletexistingCR(String crsaveviewname,Long customerID) {

       com.me.devicemanagement.framework.server.customreport.CustomReportUtil customReportUtil = new com.me.devicemanagement.framework.server.customreport.CustomReportUtil();
       return customReportUtil.deleteExistingCR(crsaveviewname,customerID, Boolean.TRUE);

    }


    /**
     * Returns the COMPONENT_TYPE of the first InvHW row reached from a component type whose
     * COMPONENT_LABEL equals componentType, such as "BIOS". It returns 0 when nothing matches or
     * the query fails. The query runs through SyMUtil.getPersistence() rather than DataAccess.
     */
    private Integer getComponentType(String componentType) {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("InvHWComponent"));
        Integer compid = new Integer(0);
        sq.addSelectColumn(Column.getColumn(null, "*"));
        Join hwjoin = new Join("InvHWComponent", "InvHW", new String[]{"HW_ID"}, new String[]{"HW_ID"}, Join.LEFT_JOIN);
        sq.addJoin(hwjoin);
        Join componentjoin = new Join("InvHW", "InvComponentType", new String[]{"COMPONENT_TYPE"}, new String[]{"COMPONENT_TYPE"}, Join.LEFT_JOIN);
        sq.addJoin(componentjoin);
        Criteria componentCriteria = new Criteria(Column.getColumn("InvComponentType", "COMPONENT_LABEL"), componentType, QueryConstants.EQUAL);
        sq.setCriteria(componentCriteria);


        try {
            DataObject queryDO = SyMUtil.getPersistence().get(sq);
            out.log(Level.INFO, "QueryDO is " + queryDO);
            if (!queryDO.isEmpty()) {
                Row invHWRow = queryDO.getRow("InvHW");
                compid = (Integer) invHWRow.get("COMPONENT_TYPE");
            }
        } catch (Exception ee) {
            out.log(Level.WARNING, "Exception is ", ee);
        }
        if (compid != 0) {
            return compid;
        }
        return 0;
    }

    //Get the display names of saved custom reports that are not query reports
    public ArrayList getCRDisplayName() {
        // Only reports whose QR_QUERY is null are listed, so query-based reports are left out. A
        // failed query is logged and yields the names read before it, possibly none.
        ArrayList CRDisplayName = new ArrayList();

        try {

            SelectQuery query = new SelectQueryImpl(Table.getTable("CRSaveViewDetails"));
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(new Criteria(Column.getColumn("CRSaveViewDetails", "QR_QUERY"), null, QueryConstants.EQUAL));
            DataObject displayNameDO = DataAccess.get(query);
            Iterator displayNames = displayNameDO.getRows("CRSaveViewDetails");
            while (displayNames.hasNext()) {
                Row row = (Row) displayNames.next();
                String displayName = (String) row.get("DISPLAY_CRVIEWNAME");
                CRDisplayName.add(displayName);
            }

        } catch (Exception ee) {
            out.log(Level.WARNING, "Exception is ", ee);
        }
        return CRDisplayName;

    }

    /**
     * For every row of CRViewDetailsInfo, removes the SelectQuery row with that QUERYID, the
     * ViewConfiguration row whose VIEWNAME_NO equals VIEWID and the ACColumnConfigurationList row
     * named after VIEWNAME. Ids are read as strings and parsed back into Long, so a null QUERYID
     * or VIEWID becomes "null", the parse throws, and the catch stops the whole loop.
     */
    public void deleteTempCustomReport() {
        try {
            out.log(Level.INFO, "entering into deleteCRViewDetails method.....");
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CRViewDetailsInfo"));
            selectQuery.addSelectColumn(new Column(null, "*"));
            DataObject data = DataAccess.get(selectQuery);
            if (!data.isEmpty()) {
                Iterator viewRows = data.getRows("CRViewDetailsInfo");
                while (viewRows.hasNext()) {
                    Row row = (Row) viewRows.next();
                    if (row != null) {
                        String queryID = row.get("QUERYID") + "";
                        String viewID = row.get("VIEWID") + "";
                        String viewName = row.get("VIEWNAME")+"";
                        out.log(Level.INFO, "VIEW NAME is "+viewName);
                        Criteria deleCri = new Criteria(Column.getColumn("SelectQuery", "QUERYID"), new Long(queryID), QueryConstants.EQUAL);
                        DataAccess.delete(deleCri);

                        Criteria deleCriView = new Criteria(Column.getColumn("ViewConfiguration", "VIEWNAME_NO"), new Long(viewID), QueryConstants.EQUAL);
                        DataAccess.delete(deleCriView);

                        Criteria deleCri2 = new Criteria(Column.getColumn("ACColumnConfigurationList", "NAME"), viewName, QueryConstants.EQUAL);
                        DataAccess.delete(deleCri2);
                        out.log(Level.INFO, "Temporary View is deleted successfully ViewName = "+viewName);
                    }

                }
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while deleting temp customReport :", e);
        }

    }
    /* This function returns the i18n text for a custom report search operator          */
    private static String getI18NoperatorHash(String operator) throws Exception {
        // Maps an operator or logical connective to its localized text. Keys match exactly and
        // case-sensitively, e.g. "not equal" or "AND", and anything else, including "and", returns
        // null. The map is rebuilt on every call, so each lookup resolves all the message keys
        // again.
        HashMap I18Nhash = new HashMap();
        I18Nhash.put("equal", I18N.getMsg("dc.rep.customReport.equal", new Object[0]));
        I18Nhash.put("not equal", I18N.getMsg("dc.rep.customReport.not_equal", new Object[0]));
        I18Nhash.put("like", I18N.getMsg("dc.rep.customReport.like", new Object[0]));
        I18Nhash.put("not like", I18N.getMsg("dc.rep.customReport.not_like", new Object[0]));
        I18Nhash.put("starts with", I18N.getMsg("dc.rep.customReport.starts_with", new Object[0]));
        I18Nhash.put("ends with", I18N.getMsg("dc.rep.customReport.ends_with", new Object[0]));
        I18Nhash.put("empty", I18N.getMsg("dc.rep.customReport.empty", new Object[0]));
        I18Nhash.put("not empty", I18N.getMsg("dc.rep.customReport.not_empty", new Object[0]));
        I18Nhash.put("greater than", I18N.getMsg("dc.rep.customReport.greater_than", new Object[0]));
        I18Nhash.put("greater or equal", I18N.getMsg("dc.rep.customReport.greater_or_equal", new Object[0]));
        I18Nhash.put("less than", I18N.getMsg("dc.rep.customReport.less_than", new Object[0]));
        I18Nhash.put("less or equal", I18N.getMsg("dc.rep.customReport.less_or_equal", new Object[0]));
        I18Nhash.put("between", I18N.getMsg("dc.xsl.adreports.between", new Object[0]));
        I18Nhash.put("AND", I18N.getMsg("dc.common.AND", new Object[0]));
        I18Nhash.put("OR", I18N.getMsg("dc.rep.customReport.OR", new Object[0]));
        I18Nhash.put("is", I18N.getMsg("dc.rep.customReport.IS", new Object[0]));
        I18Nhash.put("Before", I18N.getMsg("dc.rep.customReport.before",new Object[0]));
        I18Nhash.put("After", I18N.getMsg("dc.rep.customReport.after",new Object[0]));
        I18Nhash.put("Last n Days",I18N.getMsg("dc.common.viewFilter.Last_N_Days",new Object[0]));
        I18Nhash.put("Before n Days",I18N.getMsg("dc.common.scheduleReport.Before_N_Days",new Object[0]));
        I18Nhash.put("Next n Days",I18N.getMsg("dc.common.scheduleReport.Next_N_Days",new Object[0]));
        I18Nhash.put("After n Days",I18N.getMsg("dc.rep.customReport.After_N_Days",new Object[0]));
        return (String) I18Nhash.get(operator);
    }

    /**
     * This method is used to get all Columns in a CustomReport
     * @param crSaveViewID
     *
     * @return columns
     *
     *
     */
    public static ArrayList<String> getSelectedColumnsInCustomReport(Long crSaveViewID) {
        // Returns the column ids saved for the view as strings, in the order DBUtil returns the
        // rows. No saved columns or a failure give an empty list.
        ArrayList<String> selectedColumns = new ArrayList<String>();
        try {
            DataObject viewsWithCustomColumnDO = DBUtil.getDataObjectFromDB("CRSaveColumnDetails", "CRSAVEVIEW_ID", crSaveViewID);
            if(viewsWithCustomColumnDO != null) {
                Iterator customColumnViewsIterator = viewsWithCustomColumnDO.getRows("CRSaveColumnDetails");
                while ( customColumnViewsIterator.hasNext()) {
                    Row customColumnViewRow = (Row)customColumnViewsIterator.next();
                    Long columnID = (Long) customColumnViewRow.get("COLUMN_ID");
                    selectedColumns.add(columnID.toString());
                }
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while getting ", e);
        }
     return selectedColumns;
    }

    /**
     * This method is used to get all criterias & columns in the criteria  of a CustomReport
     * @param crSaveViewID
     *
     * @return hashmap of arraylist of criterias and columns
     *
     *
     */
    public static HashMap<String, ArrayList> getCustomReportCriteriaDetails(Long crSaveViewID) {
         // The returned map always holds both keys. "criteriaArrayList" has one CRCriteria per
         // saved criterion with caseSensitive set to false, and "columnsInCriteria" has the
         // matching column ids as strings in the same order. On error, both lists keep whatever
         // was read before it.
         HashMap<String, ArrayList>  customReportCriteriaDetails = new HashMap<String, ArrayList> ();
         ArrayList criteriaList = new ArrayList();
         ArrayList criteriaColumns = new ArrayList();
        try {
            DataObject viewsWithCriteria = DBUtil.getDataObjectFromDB("CRSaveCriteriaDetails", "CRSAVEVIEW_ID", crSaveViewID);
            if(viewsWithCriteria != null)
            {
                Iterator criteriaIterator = viewsWithCriteria.getRows("CRSaveCriteriaDetails");
                while (criteriaIterator.hasNext()) {
                    CRCriteria customReportCriteria = new CRCriteria();
                    Row criteriaRow = (Row) criteriaIterator.next();
                    Long columnID = (Long) criteriaRow.get("COLUMN_ID");
                    customReportCriteria.caseSensitive = false;
                    customReportCriteria.searchValue = (String) criteriaRow.get("SEARCHVALUE");
                    customReportCriteria.columnID = columnID;
                    customReportCriteria.operatorValue = (String) criteriaRow.get("CRITERIATYPE");
                    customReportCriteria.logicalOperatorValue = (String) criteriaRow.get("LOGICALOPERATOR");
                    criteriaList.add(customReportCriteria);
                    criteriaColumns.add(String.valueOf(columnID));
                }
             }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while getting criteria list for Custom Reports", e);
        }
        customReportCriteriaDetails.put("criteriaArrayList", criteriaList);
        customReportCriteriaDetails.put("columnsInCriteria", criteriaColumns);
        return customReportCriteriaDetails;
    }

   /**
     * This method is used to reinitialise a CustomReport
     * @param crSaveViewID
     *
     * @return none
     *
     *
     */
    public void reinitialiseCustomReportViews(Long crSaveViewID) {
        // Rebuilds the stored query and view of a saved report from its saved columns and
        // criteria. In MSP mode the thread's customer filter is skipped while the rows are read
        // and the view built, and the finally block sets it back to "false" even on failure. The
        // new view gets a fresh "CRVIEW_" plus milliseconds name and a random 20-character
        // letter-and-digit session id. Only when createMickeyView returns non-null is the old view
        // deleted and its schedule reports switched to the new name, so a failed build leaves the
        // old report in place.
        Boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
        try {
        if(isMsp)
        {
            CustomerInfoThreadLocal.setSkipCustomerFilter("true");
        }
        CreateQuery createQuery = new CreateQuery();
        CustomReportDetails customReportDetails = new CustomReportDetails();
        CRMickeyClientViewCreation viewcreation = new CRMickeyClientViewCreation();
        Row crSaveViewRow = DBUtil.getRowFromDB("CRSaveViewDetails", "CRSAVEVIEW_ID",crSaveViewID);
        Long subModuleID = (Long)crSaveViewRow.get("SUB_MODULE_ID");
        Long userID = (Long)crSaveViewRow.get("USER_ID");
        String preCRViewName = (String)crSaveViewRow.get("CRVIEWNAME");
        Row crSubModuleRow = DBUtil.getRowFromDB("CRSubModule", "SUB_MODULE_ID",subModuleID);
        Long moduleID = (Long)crSubModuleRow.get("MODULE_ID");
        String subModuleName = (String)crSubModuleRow.get("SUB_MODULE_NAME");
        Row crCustomerRow = DBUtil.getRowFromDB("CRToCustomerRel", "CR_VIEW_ID",crSaveViewID);
        Long customerID = (Long) crCustomerRow.get("CUSTOMER_ID");
        HashMap<String, ArrayList> customReportCriteriaDetails = getCustomReportCriteriaDetails(crSaveViewID);
        ArrayList<String> selectedColumns = getSelectedColumnsInCustomReport(crSaveViewID);
        ArrayList criteriaArrayList = customReportCriteriaDetails.get("criteriaArrayList");
        ArrayList criteriaColumnList = customReportCriteriaDetails.get("columnsInCriteria");
        // Arrays.copyOf with String[].class turns the Object arrays returned by toArray into the
        // String arrays addExtraColumns takes.
        String[] selectedColumnsStringArray = Arrays.copyOf(selectedColumns.toArray(), selectedColumns.size(), String[].class);
        String[] criteriaColumnStringArray = Arrays.copyOf(criteriaColumnList.toArray(), criteriaColumnList.size(), String[].class);
        Long[] extraSelectColumns = CustomReportCriteriaUtil.getInstance().addExtraColumns(selectedColumnsStringArray);
        Long[] criteriaExtraColumns = CustomReportCriteriaUtil.getInstance().addExtraColumns(criteriaColumnStringArray);
        // Extras for both the selected and the criterion columns are merged into the list without
        // duplicates, after the saved columns. When the view has saved columns, get(0) below is
        // still the first of them.
        addExtraSelectColumns(selectedColumns,extraSelectColumns);
        addExtraSelectColumns(selectedColumns,criteriaExtraColumns);
        String sortColumn = String.valueOf(selectedColumns.get(0));
        Date date = new Date();
        String reportName = "CRVIEW_" + (date.getTime());
        customReportDetails.reportDisplayName = (String)crSaveViewRow.get("DISPLAY_CRVIEWNAME");
        customReportDetails.criteriaList = criteriaArrayList;
        customReportDetails.moduleID = moduleID;
        customReportDetails.subModuleID = subModuleID;
        customReportDetails.reportDesc = (String)crSaveViewRow.get("CRVIEW_DESCRIPTION");
        customReportDetails.selectColumnList = selectedColumns;
        customReportDetails.sortColumn = sortColumn;
        customReportDetails.reportName = reportName;
        customReportDetails.userID = userID;
        customReportDetails.sessionID = RandomStringUtils.random(20, 0, 0, true, true, null, new SecureRandom());
        String dbName = DBUtil.getActiveDBName();
        Long[] custID = new Long[1];
        custID[0] = customerID;
        SelectQuery sq = createQuery.getCRSelectQuery(customReportDetails);
        SelectQuery modifysq = modifySelectQuery(sq, subModuleName);
        // The query is restricted to the report's customer, as read from CRToCustomerRel, by
        // appending a customer criterion for that single id.
        modifysq = (SelectQuery) SQLGeneratorForMSP.getInstance().appendCustomerCriteriaToQuery(modifysq,custID);
        if (viewcreation.createMickeyView(modifysq,customReportDetails,true,customerID,dbName,getWebViewProps(reportName)) != null) {
            deletexistingCR(preCRViewName,customerID);
            ScheduleReportUtil.getInstance().replaceScheduleReportCustomReportViewID(String.valueOf(crSaveViewID),reportName);
        }
        }
        catch (Exception e) {
            out.log(Level.WARNING, "Exception while getting reinitialising ACSQLString for CustomReport Views", e);
        }
        finally {
        if(isMsp)
        {
           CustomerInfoThreadLocal.setSkipCustomerFilter("false");
        }
        }
    }
    /**
     * This method is used to add Extra Columns to SelectColumnList
     * @param selectedColumns
     * @param extraColumns
     *
     * @return none
     *
     *
     */
    private static void addExtraSelectColumns(ArrayList<String> selectedColumns,Long extraColumns[]) {

        // Appends each non-null id from extraColumns as a string unless the list already holds it,
        // changing selectedColumns in place. ["3","7"] with {7, null, 9} becomes ["3","7","9"].
        // Failures are logged, and the list keeps what was added before them.
        try {
            for (int i = 0; i < extraColumns.length; i++) {
                if (extraColumns[i] != null && !selectedColumns.contains(extraColumns[i].toString())) {
                    selectedColumns.add(extraColumns[i].toString());
                }
            }
            out.log(Level.INFO, "Successfully added extra Columns in the select COlumn list");
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while adding extra columns in Select Column list", e);
        }

    }

    /**
     * Builds the select query from crd, applies modifySelectQuery and creates the view. With
     * saveType "run", createMickeyView gets false as its third argument and its result is ignored.
     * Any other saveType passes true, throws SyMException 1001 when creation returns null, and
     * then handles the report being replaced or cloned.
     */
    public void createCustomReport(String saveType,CustomReportDetails crd,String submodulename,HttpServletRequest request,Long customerId,String dbName) throws SyMException {
        CreateQuery cq = new CreateQuery();
        CRMickeyClientViewCreation viewcreation = new CRMickeyClientViewCreation();
        SelectQuery sq = null;
        String reportName = crd.reportName;
        String displayReportname = crd.reportDisplayName;
        SelectQuery modifysq =null;
        Properties webConfigProp = getWebViewProps(reportName);

        if (saveType.equals("run")) {
            sq = cq.getCRSelectQuery(crd);
            modifysq = modifySelectQuery(sq, submodulename);
            viewcreation.createMickeyView(modifysq, crd, false, customerId, dbName, webConfigProp);
            request.setAttribute("reportName", reportName);
        } else {

            String preCRViewName = request.getParameter("previouscustomreport");
            String preCRViewID = request.getParameter("existingcrreportId");
            request.setAttribute("reportName", reportName);

            String viewName = "";
             // For a clone, the report name becomes the name returned by cloneExistingCustomReport
             // plus "_copy". If that call returns null, the name chosen by
             // generateCustomReportView stays. The display name is kept as typed.
             if(request.getParameter("isClone")!=null && request.getParameter("isClone").equalsIgnoreCase("true")){
              viewName = cloneExistingCustomReport(preCRViewName,customerId);
              if (viewName != null ) {
                 crd.reportName = viewName + "_copy";
                 request.setAttribute("reportName", viewName + "_copy");
                 crd.reportDisplayName = displayReportname;
                  request.setAttribute("reportDisplayName", crd.reportDisplayName);
                    out.log(Level.INFO, "rep view -> " + crd.reportDisplayName);
                }
            }
            sq = cq.getCRSelectQuery(crd);
            modifysq = modifySelectQuery(sq, submodulename);
            if (viewcreation.createMickeyView(modifysq,crd,true,customerId,dbName,webConfigProp) == null) {
                throw new SyMException(1001, "Custom report " + displayReportname + " could not be stored", null);
            }
            // A save that is not a clone deletes the view named by previouscustomreport and
            // switches schedule reports that pointed at existingcrreportId to the new name. A
            // clone keeps its source report and that report's schedules.
            if(request.getParameter("isClone")==null || !request.getParameter("isClone").equalsIgnoreCase("true")){
                // The report being modified is deleted only once its new version is stored.
                deletexistingCR(preCRViewName,customerId);
             ScheduleReportUtil.getInstance().replaceScheduleReportCustomReportViewID(preCRViewID,reportName);
            }
        }
    }

    /**
     * Returns fresh Properties for the view layer. VIEWNAME is the given report name, and
     * ACTION_URL keeps the literal placeholders <VIEWNAME_NO> and <VIEWNAME>, which nothing here
     * fills in.
     */
    private static Properties getWebViewProps(String reportName) {
        Properties webConfigProp = new Properties();
        webConfigProp.setProperty("VIEWNAME", reportName);
        webConfigProp.setProperty("VIEWCONTROLLER", "com.adventnet.sym.server.customreport.DCCRViewController");
        webConfigProp.setProperty("URL", "/components/jsp/table/DCTable.jsp");
        webConfigProp.setProperty("TRANSFORMER_CLASS", "com.me.devicemanagement.framework.webclient.common.transformer.DateTransformer");
        webConfigProp.setProperty("ACTION_URL", "customReport.do?actionToCall=showCustomReport&operationType=editView&crsaveviewid=<VIEWNAME_NO>&reportName=<VIEWNAME>");
        return webConfigProp;
    }

    /**
     * This method is used to delete list of CustomReports for given viewIDs
     * @param viewsToDelete
     *
     * @return none
     *
     *
     */
    public static void deleteCustomReportsForViewIDs(JSONArray viewsToDelete) {
        // Deletes the saved reports with the given CRSAVEVIEW_IDs. View names and query ids are
        // read first, through an inner join with CRToCustomerRel, so only reports linked to a
        // customer are collected. Then the SelectQuery, ViewConfiguration,
        // ACColumnConfigurationList and CRSaveViewDetails rows are deleted in that order, and the
        // banner check runs. ViewConfiguration is matched on VIEWNAME_NO against the same ids the
        // caller passed. The DataSet and connection are closed in finally even when a step fails.
        Connection connection = null;
        DataSet dataSet = null;
        try {
            ArrayList<String> viewNameList = new ArrayList<String>();
            ArrayList<Long> queryIDList = new ArrayList<Long>();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CRSaveViewDetails"));
            Criteria deleCri = new Criteria(Column.getColumn("CRSaveViewDetails", "CRSAVEVIEW_ID"), viewsToDelete.toArray(), QueryConstants.IN);
            selectQuery.setCriteria(deleCri);
            selectQuery.addJoin(new Join("CRSaveViewDetails", "CRToCustomerRel", new String[]{"CRSAVEVIEW_ID"}, new String[]{"CR_VIEW_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            dataSet = relationalAPI.executeQuery(selectQuery, connection);
            // A report linked to several customers appears once per link in the join, so its name
            // and query id may be collected more than once; the IN deletes below accept the
            // repeats.
            while (dataSet.next()) {
                viewNameList.add((String) dataSet.getValue("CRVIEWNAME"));
                queryIDList.add((Long) dataSet.getValue("QUERYID"));
            }
            Criteria selectQueryCri = new Criteria(Column.getColumn("SelectQuery", "QUERYID"), queryIDList.toArray(), QueryConstants.IN);//deleting from DB tables
            DataAccess.delete(selectQueryCri);
            Criteria deleCriView = new Criteria(Column.getColumn("ViewConfiguration", "VIEWNAME_NO"), viewsToDelete.toArray(), QueryConstants.IN);
            DataAccess.delete(deleCriView);
            Criteria deleCri2 = new Criteria(Column.getColumn("ACColumnConfigurationList", "NAME"), viewNameList.toArray(), QueryConstants.IN);
            DataAccess.delete(deleCri2);
            Criteria delcriteria = new Criteria(Column.getColumn("CRSaveViewDetails", "CRVIEWNAME"), viewNameList.toArray(), QueryConstants.IN);
            DataAccess.delete(delcriteria);
            setBannerMessageForCustomReports();
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while deleting CustomReports for ViewIDS", e);
        }
        finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                out.log(Level.WARNING, "Exception while closing Connection", e);
            }
        }
    }
    /**
     * This method is used to unhide the banner for customers without custom reports
     * @param none
     *
     * @return none
     *
     *
     */
    public static void setBannerMessageForCustomReports() {
        // For every customer, counts linked custom reports through LEFT JOINs, so a customer with
        // none still yields a row whose count of CR_VIEW_ID is 0. The "CR_NOT_CREATED" message is
        // then unhidden for each such customer. Customers that still have reports are left as they
        // are, since this method never hides a message. The count is read by position 2, the
        // second select column.
        Connection connection = null;
        DataSet dataSet = null;
        try {
            SelectQuery messageSelect = new SelectQueryImpl(Table.getTable("CustomerInfo"));
            messageSelect.addJoin(new Join("CustomerInfo", "CRToCustomerRel", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.LEFT_JOIN));
            messageSelect.addJoin(new Join("CRToCustomerRel", "CRSaveViewDetails", new String[]{"CR_VIEW_ID"}, new String[]{"CRSAVEVIEW_ID"}, Join.LEFT_JOIN));
            messageSelect.addJoin(new Join("CRSaveViewDetails", "ACSQLString", new String[]{"QUERYID"}, new String[]{"QUERYID"}, Join.LEFT_JOIN));
            Column groupByCol = Column.getColumn("CustomerInfo", "CUSTOMER_ID");
            Column customReportCountCol = Column.getColumn("CRToCustomerRel","CR_VIEW_ID").count();
            messageSelect.addSelectColumn(groupByCol);
            messageSelect.addSelectColumn(customReportCountCol);
            List list = new ArrayList();
            list.add(groupByCol);
            GroupByClause groupBy = new GroupByClause(list);
            messageSelect.setGroupByClause(groupBy);
            connection = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(messageSelect, connection);
            while (dataSet.next()) {
                Long customerID = (Long) dataSet.getValue("CUSTOMER_ID");
                Long count = (Long) dataSet.getValue(2);
                if(count==0) {
                    MessageProvider.getInstance().unhideMessage("CR_NOT_CREATED", customerID);
                }
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while setting banner message Custom and Query Reports", e);
        }
        finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                out.log(Level.WARNING, "Exception while closing Connection", e);
            }
        }
    }

    /**
     * This method is used to get CustomReport details for requested viewid.
     * @param Long viewID
     *
     * @return Row
     *
     *
     */
    public static Row getCRDetailsFromViewID(Long viewID){
    // Returns the first CRSaveViewDetails row with the given id, or null when there is none or the
    // query fails.
    Row viewRow = null;
    try {

            SelectQuery qu = new SelectQueryImpl(Table.getTable("CRSaveViewDetails"));
            qu.addSelectColumn(Column.getColumn(null, "*"));
            Criteria cri = new Criteria(Column.getColumn("CRSaveViewDetails", "CRSAVEVIEW_ID"), viewID, QueryConstants.EQUAL);
            qu.setCriteria(cri);
            DataObject dobj = DataAccess.get(qu);
            viewRow = dobj.getFirstRow("CRSaveViewDetails");

       } catch (Exception e) {
                out.log(Level.INFO, "Exception when getting CRDetails from viewName " + e);
       }
        return viewRow;
    }

    /**
     * This method is used to build the CRSaveViewDetails query for requested displayName.
     * @param displayName
     *
     * @return SelectQuery
     *
     *
     */
    public static SelectQuery getCRSaveViewFromDisplayName(String displayName) {

        // Builds the query without running it. It matches saved reports with this display name and
        // a null QR_QUERY, the same filter getCRDisplayName uses to leave out query reports.
        SelectQuery baseQueryOfQueryReport = new SelectQueryImpl(Table.getTable("CRSaveViewDetails"));
        baseQueryOfQueryReport.addSelectColumn(Column.getColumn(null, "*"));

        Criteria queryNameCri = new Criteria(Column.getColumn("CRSaveViewDetails", "DISPLAY_CRVIEWNAME"), displayName, QueryConstants.EQUAL, false);
        Criteria qrQueryCri = new Criteria(Column.getColumn("CRSaveViewDetails", "QR_QUERY"), null, QueryConstants.EQUAL);
        Criteria queryReportCriteria = queryNameCri.and(qrQueryCri);
        baseQueryOfQueryReport.setCriteria(queryReportCriteria);
        return baseQueryOfQueryReport;
    }

    /**
     * Collects distinct values of the column described by the first CRColumns row in colDObj,
     * filtered by a LIKE match on searchChar and sorted ascending. Values are stored as both key
     * and value in a LinkedHashMap, so the sort order survives, duplicates collapse and nulls are
     * skipped. The column's dynamic DEFAULT_VALUE, if any, is appended at the end unless already
     * present. An empty colDObj or a failure returns what was gathered, possibly an empty map.
     */
    public static HashMap<Object, Object> getDistinctTableValuesForCRColumn(DataObject colDObj,String searchChar,Long loginID,Boolean isUserManageAllComp){
        HashMap<Object,Object> newColList = new LinkedHashMap<Object, Object>();
        SelectQuery newSQuery = null;
        try {
            if (!colDObj.isEmpty()) {
                Row row = colDObj.getFirstRow("CRColumns");
                String tableName = (String) row.get("TABLE_NAME");
                String columnName = (String) row.get("COLUMN_NAME");
                String displayName = (String) row.get("DISPLAY_NAME");
                displayName = I18N.getMsg(displayName, new Object[0]);
                out.log(Level.FINE, "Table Name is " + tableName);
                newSQuery = new SelectQueryImpl(Table.getTable(tableName));
                Criteria filterCri = new Criteria(Column.getColumn(tableName, columnName), searchChar, QueryConstants.LIKE, false);
                SortColumn sortColumn = new SortColumn(Column.getColumn(tableName, columnName), true);
                newSQuery.setCriteria(filterCri);
                newSQuery.addSelectColumn(Column.getColumn(tableName, "*"));
                newSQuery.setDistinct(true);
                newSQuery.addSortColumn(sortColumn);
                // addSpecialJoinsForColumns picks its joins by comparing against localized message
                // texts, which is why displayName was translated above.
                addSpecialJoinsForColumns(newSQuery, displayName, tableName, loginID, isUserManageAllComp);
                DataObject distinctValuesDO = DataAccess.get(newSQuery);
                if (!distinctValuesDO.isEmpty()) {
                    Iterator dataRows = distinctValuesDO.getRows(tableName);
                    while (dataRows.hasNext()) {
                        Row dataRow = (Row) dataRows.next();
                        Object value = dataRow.get(columnName);
                        if (value != null) {
                            newColList.put(value, value);
                        }
                    }
                }
                DataObject columnDetails = DCApiFactoryProvider.getReportAPI().fetchDynamicColumnDetails(tableName, columnName, searchChar);
                if (columnDetails != null && !columnDetails.isEmpty()) {
                    Row columnRow = columnDetails.getFirstRow("ColumnDetails");
                    String defaultValue = (String) columnRow.get("DEFAULT_VALUE");
                    if (defaultValue != null && newColList.get(defaultValue) == null) {
                        newColList.put(defaultValue, defaultValue);
                    }
                }
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while fetchAndAddDistinctValues ", e);
        }
        return newColList;
    }

    /**
     * Adds joins and criteria to a distinct-value query, chosen by the column's localized display
     * name or, failing that, its table name; the first matching branch wins. Computer-name columns
     * join InvComputer and, unless isUserManagedAllComp is true, keep only UserResourceMapping
     * rows for loginID. Operating-system, serial-number and OS-key columns add InvSW.SW_FAMILY =
     * 2. The group-name column joins InvGroupedSW, the cg_name column adds Resource.RESOURCE_TYPE
     * = 101, and InvSystemUsers is joined through InvComputer to Resource.
     */
    public static void addSpecialJoinsForColumns(SelectQuery newSQuery,String displayName,String tableName,Long loginID,Boolean isUserManagedAllComp) {
        try {
            if (I18N.getMsg("dc.common.COMP_NAME", new Object[0]).equals(displayName) ||  I18N.getMsg("dc.common.COMP_FULL_NAME", new Object[0]).equals(displayName)) {
                Join compJoin = new Join(Table.getTable(tableName), Table.getTable("InvComputer"), new String[]{"RESOURCE_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN);
                newSQuery.addJoin(compJoin);
                if (!isUserManagedAllComp) {
                    newSQuery.addJoin(new Join("InvComputer", "UserResourceMapping", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                    Criteria usercrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
                    Criteria existingCrit = newSQuery.getCriteria();
                    if(existingCrit != null) {
                        newSQuery.setCriteria(existingCrit.and(usercrit));
                    } else {
                        newSQuery.setCriteria(usercrit);
                    }
                }
            } else if (I18N.getMsg("dc.common.OPERATING_SYSTEM", new Object[0]).equals(displayName)) {
                                // This branch and the next call and() on the current criteria, so
                                // the caller must set one first; getDistinctTableValuesForCRColumn
                                // always sets its LIKE filter before calling.
                                Criteria osCri = new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), Integer.valueOf(2), QueryConstants.EQUAL);
                                newSQuery.setCriteria(newSQuery.getCriteria().and(osCri));
            }  else if ( I18N.getMsg("dc.common.SERIAL_NUMBER", new Object[0]).equals(displayName) || I18N.getMsg("dc.common.OS_CD_KEY", new Object[0]).equals(displayName)) {
                                Join composJoin = new Join(Table.getTable(tableName), Table.getTable("InvComputerOSRel"), new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN);
                                newSQuery.addJoin(composJoin);
                                newSQuery.addJoin(new Join(Table.getTable("InvComputerOSRel"), Table.getTable("InvSW"), new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
                                Criteria osCri = new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), Integer.valueOf(2), QueryConstants.EQUAL);
                                newSQuery.setCriteria(newSQuery.getCriteria().and(osCri));
            } else if (I18N.getMsg("dc.inv.views.soft_grp_name", new Object[0]).equals(displayName)) {
                        newSQuery.addJoin(new Join(Table.getTable("InvSW"), Table.getTable("InvGroupedSW"), new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            } else if (I18N.getMsg("dc.rep.pdf.cg_name", new Object[0]).equals(displayName)) {
                Criteria cgCri = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 101,QueryConstants.EQUAL);
                Criteria existingCgCrit = newSQuery.getCriteria();
                newSQuery.setCriteria(existingCgCrit != null ? existingCgCrit.and(cgCri) : cgCri);
            } else if(tableName.equalsIgnoreCase("InvSystemUsers") && !newSQuery.getTableList().contains("Resource") ){
                 newSQuery.addJoin(new Join(Table.getTable("InvSystemUsers"), Table.getTable("InvComputer"), new String[]{"COMPUTER_ID"},new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
                 newSQuery.addJoin(new Join(Table.getTable("InvComputer"), Table.getTable("Resource"), new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            }
        } catch (Exception e) {
             out.log(Level.WARNING, "Exception while adding Special Joins for CRColumns", e);
        }
    }

    /**
     * Runs CRSaveCriteriaDetails inner-joined to CRSaveViewDetails, so criteria can be selected by
     * view columns such as CRVIEWNAME. A null crCriteria returns every saved criterion, and a
     * failure returns null.
     */
    public static DataObject getCRSaveCriteriaDetailsDO(Criteria crCriteria) {
        DataObject crSaveCriteriaDO = null;
        try {
             SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CRSaveCriteriaDetails"));
             selectQuery.addJoin(new Join(Table.getTable("CRSaveCriteriaDetails"), Table.getTable("CRSaveViewDetails"), new String[]{ "CRSAVEVIEW_ID" },new String[]{ "CRSAVEVIEW_ID" }, Join.INNER_JOIN));
             if(crCriteria != null) {
                 selectQuery.setCriteria(crCriteria);
             }
             selectQuery.addSelectColumn(Column.getColumn(null, "*"));
             crSaveCriteriaDO =DataAccess.get(selectQuery);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while getting CRSaveCriteriaDetailsDO", e);
        }
     return crSaveCriteriaDO;
    }

    /**
     * Reads the saved criteria of the view with this CRVIEWNAME and returns them as JSON, or ""
     * when there are none or reading fails.
     */
    public static String getCriteriaJSONString(String viewName) {
        DataObject crSaveCriteriaDO = null;
        Criteria crViewName = new Criteria(Column.getColumn("CRSaveViewDetails", "CRVIEWNAME"), viewName, QueryConstants.EQUAL);
        crSaveCriteriaDO = getCRSaveCriteriaDetailsDO(crViewName);
        return buildCriteriaJSON(crSaveCriteriaDO);
    }
    /**
     * Serializes saved criterion rows to {"criteria":[...]}. Each entry holds columnId,
     * comparator, value, criteriaIndex (taken from DISPLAY_ORDER), searchValue2 and
     * logicalOperator, with ids and indexes written as strings. A null search value becomes the
     * text "null". An empty DataObject gives "", and so does any exception, including one from a
     * null criteriaDO.
     */
    private static String buildCriteriaJSON(DataObject criteriaDO) {
        JSONObject criteriaJSON = new JSONObject();
        JSONArray criteriaArray = new JSONArray();
        try {
            if(criteriaDO.isEmpty()){
               return "";
            }
            Iterator iterator = criteriaDO.getRows("CRSaveCriteriaDetails");
            while (iterator.hasNext()) {
                JSONObject criteriaDetails = new JSONObject();
                Row criteria = (Row) iterator.next();
                Long columnId = (Long) criteria.get("COLUMN_ID");
                String comparator = (String) criteria.get("CRITERIATYPE");
                String value = (String) criteria.get("SEARCHVALUE");
                Integer displayOrder = (Integer) criteria.get("DISPLAY_ORDER");
                String logicalOperator = (String) criteria.get("LOGICALOPERATOR");
                String searchValue2 =  "";
                // Date values are reshaped. A value containing both "From" and "To" is split on
                // spaces, and its third and sixth tokens are read as yyyy-MM-dd and rewritten as
                // MM/dd/yyyy into value and searchValue2. Otherwise, an "is" criterion whose value
                // contains a two-digit/two-digit/four-digit date moves that value to searchValue2
                // and sets value to "custom". A "From ... To" value with fewer than six tokens
                // throws, and the whole result becomes "".
                if(value != null) {
                    String dateRegex = "\\d{2}\\/\\d{2}\\/\\d{4}";
                    Pattern pattern = Pattern.compile(dateRegex);
                    Matcher matcher = pattern.matcher(value);
                    if (value.contains("From") && value.contains("To")) {
                        String[] count = value.split(" ");
                        Date date = new DateTimeUtil().getDateFromString(count[2].trim(), "yyyy-MM-dd");
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                        value = dateFormat.format(date);
                        date = new DateTimeUtil().getDateFromString(count[5].trim(), "yyyy-MM-dd");
                        dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                        searchValue2 = dateFormat.format(date);
                    } else if (comparator.equalsIgnoreCase("is") && matcher.find()) {
                        searchValue2 = value;
                        value = "custom";
                    }
                }
                criteriaDetails.put("columnId", columnId+"");
                criteriaDetails.put("comparator", comparator);
                criteriaDetails.put("value", value == null ? "null" : value);
                criteriaDetails.put("criteriaIndex", displayOrder+"");
                criteriaDetails.put("searchValue2", searchValue2);
                criteriaDetails.put("logicalOperator", logicalOperator);
                criteriaArray.add(criteriaDetails);
            }
            criteriaJSON.put("criteria", criteriaArray);
            return criteriaJSON.toString();
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in building buildCriteriaJSON " +e);
           return "";
        }
    }

    /**
     * Produces the same JSON as the DataObject overload from CRCriteria objects. criteriaIndex is
     * the list position, so a null entry is skipped but still uses up its index, and the next
     * entry's index jumps past it. Any exception returns "".
     */
    private static String buildCriteriaJSON(List criteriaList) {
        JSONObject criteriaJSON = new JSONObject();
        JSONArray criteriaArray = new JSONArray();
        try {
            for(int i=0;i<criteriaList.size();i++)
            {
                CRCriteria crc = (CRCriteria)criteriaList.get(i);
                if(crc != null)
                {
                    JSONObject criteriaDetails = new JSONObject();
                    Long columnId = crc.columnID;
                    String comparator = crc.operatorValue;
                    String value = crc.searchValue;
                    Integer displayOrder = Integer.valueOf(i);
                    String logicalOperator = crc.logicalOperatorValue;
                    String searchValue2 =  "";
                    // Same date handling as the other overload: a "From ... To" value becomes two
                    // MM/dd/yyyy dates, and an "is" value containing a dd/dd/dddd date moves to
                    // searchValue2 with value set to "custom".
                    if(value != null) {
                        String dateRegex = "\\d{2}\\/\\d{2}\\/\\d{4}";
                        Pattern pattern = Pattern.compile(dateRegex);
                        Matcher matcher = pattern.matcher(value);
                        if (value.contains("From") && value.contains("To")) {
                            String[] count = value.split(" ");
                            Date date = new DateTimeUtil().getDateFromString(count[2].trim(), "yyyy-MM-dd");
                            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                            value = dateFormat.format(date);
                            date = new DateTimeUtil().getDateFromString(count[5].trim(), "yyyy-MM-dd");
                            dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                            searchValue2 = dateFormat.format(date);
                        } else if (comparator.equalsIgnoreCase("is") && matcher.find()) {
                            searchValue2 = value;
                            value = "custom";
                        }
                    }
                    criteriaDetails.put("columnId", columnId+"");
                    criteriaDetails.put("comparator", comparator);
                    criteriaDetails.put("value", value == null ? "null" : value);
                    criteriaDetails.put("criteriaIndex", displayOrder+"");
                    criteriaDetails.put("searchValue2", searchValue2);
                    criteriaDetails.put("logicalOperator", logicalOperator);
                    criteriaArray.add(criteriaDetails);
                }

            }
            criteriaJSON.put("criteria", criteriaArray);
            return criteriaJSON.toString();
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in building buildCriteriaJSON " +e);
           return "";
        }
    }
    /**
     * Turns the criteria JSON into one native SQL condition. DCViewFilterUtil.getCriteriaString
     * converts each entry. The first non-empty result starts the string, and each later non-empty
     * one follows " AND" when its own logicalOperator is AND in any case, or " OR" otherwise. E.g.
     * c1, then c2 marked AND, then c3 marked OR give "(" + c1 + " AND" + c2 + " OR" + c3 + ")". A
     * parse failure or missing field is logged and the unwrapped text built so far is returned.
     */
    public static String getNativeDCViewFilterCriteria(String criteriaJSONString) {
        StringBuilder criteriaString = new StringBuilder();
        try {
            JSONParser parser = new JSONParser();
            JSONObject criteriaJSON  = (JSONObject)parser.parse(criteriaJSONString);
            JSONArray criteriaArray = (JSONArray) criteriaJSON.get("criteria");
            int criteriaApplied = 0;
             for ( int i = 0; i < criteriaArray.size(); i++) {
                 JSONObject criteriaDetails = (JSONObject) criteriaArray.get(i);
                 String columnId = (String) criteriaDetails.get("columnId");
                 String logicalOperator = (String) criteriaDetails.get("logicalOperator");
                 Integer.valueOf((String)criteriaDetails.get("criteriaIndex"));
                 StringBuilder criteria = DCViewFilterUtil.getInstance().getCriteriaString(new  org.json.JSONObject(criteriaDetails.toString()), columnId);
                 String actualCriteria = criteria.toString();
                 if(criteriaString.length() ==  0) {
                     criteriaString.append(actualCriteria);
                 } else if (criteriaApplied > 0 && !actualCriteria.equalsIgnoreCase("")) {
                     if (logicalOperator.equalsIgnoreCase("AND")) {
                         criteriaString.append(" ");
                         criteriaString.append("AND");
                         criteriaString.append(actualCriteria);
                     } else {
                         criteriaString.append(" ");
                         criteriaString.append("OR");
                         criteriaString.append(actualCriteria);
                     }
                 }
                    criteriaApplied++;
             }
            // Parentheses are added only around a non-empty result, so JSON with no usable
            // criteria gives "".
            if(criteriaString.length() !=  0)
            {
                StringBuilder wrappedCriteria = new StringBuilder();
                wrappedCriteria.append("(");
                wrappedCriteria.append(criteriaString);
                wrappedCriteria.append(")");
                criteriaString = wrappedCriteria;
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in getNativeDCViewFilterCriteria Custom Report Util " + e);
        }
     return criteriaString.toString();
    }

    /**
     * Appends a condition to a SQL string. If query contains WHERE, where or Where anywhere in its
     * text, " AND " plus the criteria is added; otherwise " WHERE " plus the criteria. E.g.
     * "SELECT * FROM T" with "(a=1)" becomes "SELECT * FROM T WHERE (a=1)". Null or empty criteria
     * return the query unchanged.
     */
    public static String addNativeCriteriaToQuery(String query,String criteria) {
        StringBuilder queryString = new StringBuilder();
        try
        {
        queryString.append(query);
            if(criteria != null && !criteria.equalsIgnoreCase("")) {
                if (!query.contains("WHERE") && !query.contains("where") && !query.contains("Where")) {
                   queryString.append(" ");
                   queryString.append("WHERE");
                   queryString.append(" ");
                   queryString.append(criteria);
                } else {
                   queryString.append(" ");
                   queryString.append("AND");
                   queryString.append(" ");
                   queryString.append(criteria);
               }
            }
        }
        catch (Exception e) {
            out.log(Level.WARNING, "Exception in addNativeCriteriaToQuery" + e);
        }
    return queryString.toString();
    }

    /**
     * Fills the caller's pattern with criterion texts: the entry whose criteriaIndex is i replaces
     * every CRIT_<i+1> token. The (?!\d) lookahead stops CRIT_1 from matching the start of
     * CRIT_10. With pattern "CRIT_1 AND (CRIT_2 OR CRIT_10)" and entries indexed 0, 1 and 9, all
     * three tokens are replaced and the whole result is wrapped in one pair of parentheses. Tokens
     * without a matching entry stay as written. An exception leaves the result "".
     */
    public static String getNativeDCViewFilterCriteria(String criteriaJSONString, String pattern) {
        StringBuilder criteriaString = new StringBuilder();
        try {
            JSONParser parser = new JSONParser();
            JSONObject criteriaJSON  = (JSONObject)parser.parse(criteriaJSONString);
            JSONArray criteriaArray = (JSONArray) criteriaJSON.get("criteria");
             for (Object aCriteriaArray : criteriaArray) {
                 JSONObject criteriaDetails = (JSONObject) aCriteriaArray;
                 String columnId = (String) criteriaDetails.get("columnId");
                 Integer criteriaIndex = Integer.valueOf((String)criteriaDetails.get("criteriaIndex"));
                 StringBuilder criteria = DCViewFilterUtil.getInstance().getCriteriaString(new org.json.JSONObject(criteriaDetails.toString()), columnId);
                 String replacePattern = "CRIT_"+(criteriaIndex + 1 ) + "(?!\\d)";
                 pattern = pattern.replaceAll(replacePattern, criteria.toString());
                 }
            if(pattern.length() != 0) {
                criteriaString.append("(");
                criteriaString.append(pattern);
                criteriaString.append(")");
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in getNativeDCViewFilterCriteria Custom Report Util " + e);
        }
        return criteriaString.toString();
    }

    /**
     * Looks up ColumnDetails for one table and column alias through
     * SyMUtil.getColumnDetailsForColumn. Each class listed under DYNAMIC_CRITERIA_API_CLASS is
     * instantiated by reflection, and every non-null criteria it supplies is ANDed onto the column
     * condition. Blank class names are skipped. A class that fails to load or instantiate ends the
     * lookup, and null is returned.
     */
    public static DataObject getDataObjectForDynamicColumn(String tableNameAlias, String columnNameAlias) {
        DataObject columnDetails = null;
        try {
            Criteria tableNameCrit = new Criteria(Column.getColumn("TableDetails", "TABLE_NAME"), tableNameAlias, QueryConstants.EQUAL);
            Criteria columnNameCrit = new Criteria(Column.getColumn("ColumnDetails", "COLUMN_NAME"), columnNameAlias, QueryConstants.EQUAL);
            String[] classNames = ProductClassLoader.getMultiImplProductClass("DYNAMIC_CRITERIA_API_CLASS");
            for (String clsName : classNames) {
                if (clsName != null && clsName.trim().length() != 0) {
                    DynamicCriteriaAPI dynamicCriteria = (DynamicCriteriaAPI) Class.forName(clsName).newInstance();
                    Criteria temporaryCriteria = dynamicCriteria.getDynamicCriteria();
                    if (temporaryCriteria != null) {
                        columnNameCrit = columnNameCrit.and(dynamicCriteria.getDynamicCriteria());
                    }
                }
            }
            columnDetails  = SyMUtil.getColumnDetailsForColumn(tableNameCrit.and(columnNameCrit));
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in getDataObjectForDynamicColumn" + e);
        }
        return  columnDetails;
    }

}
