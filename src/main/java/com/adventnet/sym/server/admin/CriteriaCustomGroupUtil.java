/*
 * Stores, reads back and runs the criteria of criteria-based custom groups. A criteria string is
 * split into maps by splitCGParams, written by constructCGFilterParams as Filter,
 * FilterExpression, FilterComponentExpr and FilterComponentValue rows, and read back into display
 * maps by getCGFilterCriteria. iteratecriteriaList turns a map list into CustomReportDetails, and
 * getCGSelectQuery builds the SelectQuery with CreateQuery, addCriteria and the customer
 * restriction. addOrUpdateCriteriaQuery stores the resulting SQL per group, and getCusQueryList
 * supplies browse values for one report column. Most methods catch exceptions, log them and return
 * null, empty or partly built results, so callers must check what they get back.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.customreport.CreateQuery;
import com.adventnet.sym.server.filter.FilterComponent;
import com.adventnet.sym.server.filter.FilterConstants;
import com.adventnet.sym.server.filter.FilterHandler;
import com.adventnet.sym.server.filter.FilterUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.NetUtilities;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.customreport.CRConstantValues;
import com.me.devicemanagement.framework.server.customreport.CRCriteria;
import com.me.devicemanagement.framework.server.customreport.ColumnInputCustomizer;
import com.me.devicemanagement.framework.server.customreport.CustomReportCriteriaUtil;
import com.me.devicemanagement.framework.server.customreport.CustomReportDetails;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stateless helper reached through getInstance; every method works only on its arguments and on
 * the database through the persistence, DataAccess and RelationalAPI layers.
 */
public class CriteriaCustomGroupUtil {

    /**
     * Shared by every method; each catch block logs its exception at WARNING here instead of
     * rethrowing, so failures show up only in this log.
     */
    private static Logger out = Logger.getLogger("CustomGroupLogger");
    /**
     * Set once, lazily, by getInstance; no other code in this class assigns it.
     */
    private static CriteriaCustomGroupUtil criteria = null;
    public static final int CUSTOM_GROUP_ADDED = 1;
    public static final int CUSTOM_GROUP_MODIFIED = 2;
    public static final int CUSTOM_GROUP_DELETED = 3;
    /**
     * Module and submodule names that select the custom report metadata; getSubModuleQuery filters
     * on both, and getCGFilterCriteria resolves column ids only inside the CGComputer submodule.
     */
    public static final String CUSTOM_GROUP_MODULE_NAME = "CustomGroup";
    public static final String CUSTOM_GROUP_SUB_MODULE_NAME = "CGComputer";
    public static final String COMPUTER_DISPLAY_NAME = "Computer Name";
    /**
     * Display name of the CRColumns row that iteratecriteriaList always adds to the select list,
     * so every criteria query returns the resource id.
     */
    public static final String RESOURCE_ID_DISPLAY_NAME = "Resource Id";

    /**
     * Synchronized on the class so that concurrent first calls cannot each create an instance;
     * later calls return the stored one.
     */
    public static synchronized CriteriaCustomGroupUtil getInstance() {
        if (criteria == null) {
            criteria = new CriteriaCustomGroupUtil();
        }
        return criteria;
    }

    /**
     * Expects entries separated by "$", each of four comma-separated fields: operator, CRColumns
     * column id, comparator text and value. Example: "AND,105,equal,XP$OR,106,contains,Lab" gives
     * two maps, the second with andOr "OR", columnName "106", criteriaType "contains" and
     * criteriaValue "Lab". Only the first four pieces of an entry are read, so a value containing
     * a comma keeps only its part before that comma. A null input returns null; a short entry
     * throws inside the loop and returns the maps built before it.
     */
    public ArrayList splitCGParams(String criteriaParams) {
        ArrayList criteriaList = null;
        try {
            // split takes a regular expression, where a bare "$" means end of input, so it is
            // escaped to split on the literal character.
            String[] criteriaSet = criteriaParams.split("\\$");
            criteriaList = new ArrayList();
            for (int i = 0; i < criteriaSet.length; i++) {
                HashMap criteriaHash = new HashMap();
                // String.split drops trailing empty pieces, so "AND,105,equal," yields three
                // elements and reading the fourth throws, which ends parsing at that entry.
                String[] criteriaElements = criteriaSet[i].split(",");
                criteriaHash.put("andOr", criteriaElements[0]);
                criteriaHash.put("columnName", criteriaElements[1]);
                criteriaHash.put("criteriaType", criteriaElements[2]);
                criteriaHash.put("criteriaValue", criteriaElements[3]);
                criteriaList.add(criteriaHash);
            }
            out.log(Level.INFO, "CriteriaList........." + criteriaList);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in splitParams ", e);
        }
        return criteriaList;
    }

    /**
     * Loads the Filter row linked to the group through CustomGroupFilterRel, creating a new one
     * when none exists, and for an existing one clears its old expressions first, so the saved
     * criteria replace rather than extend the earlier set. Each criteria map then becomes one
     * FilterExpression holding one FilterComponent. The returned DataObject is either the freshly
     * loaded one, with CustomGroup, CustomGroupFilterRel and Filter rows, or a new one holding
     * only the Filter row; on an exception it is whatever had been built by then.
     */
    public DataObject constructCGFilterParams(Long cGResourceID, ArrayList criteriaList) {
        DataObject filterDO = null;
        try {
            String andOr = "";
            String columnName = "";
            String criteriaType = "";
            String criteriaValue = "";
            String columnIdStr = "";
            // These loop variables are reassigned for every criterion; only index and
            // filterExprIndex carry values from one iteration to the next.
            Long columnId = 0L;
            int index = 0;
            int filterExprIndex = 0;
            Table cGroupTable = new Table("CustomGroup");
            SelectQuery filterQuery = new SelectQueryImpl(cGroupTable);
            Join cGFilterRelJoin = new Join("CustomGroup", "CustomGroupFilterRel", new String[] { "RESOURCE_ID" },
                    new String[] { "GROUP_RESOURCE_ID" }, Join.INNER_JOIN);
            Join filterJoin = new Join("CustomGroupFilterRel", "Filter", new String[] { "FILTER_ID" },
                    new String[] { "FILTER_ID" }, Join.INNER_JOIN);
            filterQuery.addJoin(cGFilterRelJoin);
            filterQuery.addJoin(filterJoin);
            // A null table with "*" selects every column of all joined tables, so the Filter row,
            // which the update branch reads, is present in the result.
            Column col = Column.getColumn(null, "*");
            filterQuery.addSelectColumn(col);
            Criteria criCG = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), cGResourceID, QueryConstants.EQUAL);
            filterQuery.setCriteria(criCG);
            filterDO = SyMUtil.getPersistence().get(filterQuery);
            Row filterRow = null;
            // An empty result means the group has no linked filter yet.
            if (filterDO.isEmpty()) {
                filterDO = SyMUtil.getPersistence().constructDataObject();
                filterRow = setFilterRow();
                filterDO.addRow(filterRow);
                // Persisted before the loop because addCGFilterExpr copies FILTER_ID from this
                // same Row object into every expression row it writes.
                SyMUtil.getPersistence().add(filterDO);
            } else {
                filterRow = filterDO.getFirstRow("Filter");
                Long filterId = (Long) filterRow.get("FILTER_ID");
                // Removes every FilterExpression of this filter before new ones are written, so
                // calling this twice with the same list does not duplicate criteria.
                deleteCGFilterExpr(filterId);
                Integer existingFilterType = (Integer) filterRow.get("FILTER_TYPE");
                // A filter of type 100 is switched to type 8, the type setFilterRow gives new
                // filters; getCGFilterCriteria and addCGCriteriaListRow both read values from
                // FilterComponentValue only for type 8, which is where this class writes them.
                if (existingFilterType.intValue() == 100) {
                    filterRow.set("FILTER_TYPE", Integer.valueOf(8));
                    filterDO.updateRow(filterRow);
                    SyMUtil.getPersistence().update(filterDO);
                }
            }
            Iterator itr = criteriaList.iterator();
            while (itr.hasNext()) {
                HashMap criteriaHash = (HashMap) itr.next();
                andOr = (String) criteriaHash.get("andOr");
                columnIdStr = (String) criteriaHash.get("columnName");
                // The "columnName" entry holds a CRColumns COLUMN_ID as text; a non-numeric value
                // throws here, the outer catch ends the loop, and expressions already added for
                // earlier criteria stay persisted.
                columnId = Long.parseLong(columnIdStr);
                Criteria criCol = new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), columnId, QueryConstants.EQUAL);
                DataObject criColDO = SyMUtil.getPersistence().get("CRColumns", criCol);
                // The display name is an i18n key such as dc.common.OPERATING_SYSTEM, which is the
                // form getCGFilterConst compares against.
                columnName = (String) criColDO.getFirstValue("CRColumns", "DISPLAY_NAME");
                criteriaType = (String) criteriaHash.get("criteriaType");
                criteriaValue = (String) criteriaHash.get("criteriaValue");
                // A display name with no mapping yields 0, and a component with filter constant 0
                // is still written.
                int filterCommConst = getCGFilterConst(columnName);
                out.log(Level.INFO, "Filter Constant obtained for [" + columnName + "]........." + filterCommConst);
                Vector cGVec = new Vector();
                // index is the running component index across all criteria, not per expression:
                // with three criteria the components get indexes 0, 1 and 2 although each vector
                // holds one.
                index = getCGFilterComponent(filterCommConst, criteriaValue, index, cGVec, andOr);
                int boolOpr;
                // Only the exact text "AND" gives 21; "and", "OR" or any other text gives 22.
                // getCGFilterCriteria turns 21 and 22 back into "AND" and "OR".
                if(andOr.equals("AND")){
                	boolOpr = 21;
                }
                else{
                	boolOpr = 22;
                }
               
                // filterExprIndex counts 0, 1, 2 in list order; getCGCriteriaQuery sorts on this
                // index so criteria read back in the order they were given.
                addCGFilterExpr(filterRow, cGVec, boolOpr, filterExprIndex++,criteriaType);
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in constructFilterParams ", e);
        }
        return filterDO;
    }

    /**
     * Wraps one value in a FilterComponent of the given constant, marked as not negated, appends
     * it to filterVec and returns index + 1. If building the component throws, the exception is
     * logged and the index comes back unchanged, so the caller does not advance its count.
     */
    public static int getCGFilterComponent(int filterConstant, String filterValue, int index, Vector filterVec,
            String andOrList) {
        try {
            FilterComponent fct = new FilterComponent(filterConstant);
            fct.setProperty("FILTER_COMP_VALUE", filterValue);
            fct.setFilterIndex(index);
            fct.setIsNegate(false);
            filterVec.add(fct);

            index++;
            out.log(Level.FINEST, "FilterComponent for value : " + filterValue);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in getCGFilterComponent ", e);
        }
        return index;
    }

    /**
     * Construct Filter Row
     * 
     * @return filterRow
     */
    public Row setFilterRow() throws Exception {
        // Builds the unsaved Filter row used for a group that has no filter: type 8, type value
        // "-1", and "--" for domain and branch label. The caller persists it.
        Row filterRow = null;
        try {
            int envType = 8;
            String domainName = "--";
            String branchLabel = "--";
            filterRow = new Row("Filter");
            String branchId = "-1";
            filterRow.set("FILTER_TYPE_VALUE", branchId);
            filterRow.set("DOMAIN_NETBIOS_NAME", domainName);
            filterRow.set("BRANCH_LABEL", branchLabel);
            filterRow.set("FILTER_TYPE", Integer.valueOf(envType));
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in setFilterRow ", e);
        }
        return filterRow;
    }

    /**
     * Maps a column display key, after trimming, to a filter constant; getCGColName maps the same
     * pairs back. Example: " dc.common.IP_RANGE " gives 18 and "DC.COMMON.COMP_NAME" gives 9. The
     * operating system key is compared case-sensitively and the rest ignore case. Any other name
     * returns 0. The keys differ, so at most one test matches.
     */
    public int getCGFilterConst(String columnName) throws Exception {
        int filterCommConst = 0;
        if (columnName.trim().equals("dc.common.OPERATING_SYSTEM")) {
            filterCommConst = 11;
        }
        if (columnName.trim().equalsIgnoreCase("dc.common.SERVICE_PACK")) {
            filterCommConst = 21;
        }
        if (columnName.trim().equalsIgnoreCase("dc.common.OS_VERSION")) {
            filterCommConst = 22;
        }
        if (columnName.trim().equalsIgnoreCase("dc.common.SYSTEM_TYPE")) {
            filterCommConst = 20;
        }
        if (columnName.trim().equalsIgnoreCase("dc.inv.common.Computer_Type")) {
            filterCommConst = 14;
        }
        if (columnName.trim().equalsIgnoreCase("dc.common.SOFTWARE_NAME")) {
            filterCommConst = 23;
        }
        if (columnName.trim().equalsIgnoreCase("dc.common.SOFTWARE_VERSION")) {
            filterCommConst = 24;
        }
        if (columnName.trim().equalsIgnoreCase("dc.common.COMP_NAME")) {
            filterCommConst = 9;
        }
        if (columnName.trim().equalsIgnoreCase("dc.common.IP_RANGE")) {
            filterCommConst = 18;
        }
        return filterCommConst;
    }

    /**
     * Reverse of getCGFilterConst: 11 gives "dc.common.OPERATING_SYSTEM", 14 gives
     * "dc.inv.common.Computer_Type", and a constant with no case gives an empty string.
     */
    public String getCGColName(int filterCommConst) throws Exception {
        String columnName = "";
        switch (filterCommConst) {
        case 14:
            columnName = "dc.inv.common.Computer_Type";
            break;
        case 23:
            columnName = "dc.common.SOFTWARE_NAME";
            break;
        case 24:
            columnName = "dc.common.SOFTWARE_VERSION";
            break;
        case 11:
            columnName = "dc.common.OPERATING_SYSTEM";
            break;
        case 22:
            columnName = "dc.common.OS_VERSION";
            break;
        case 21:
            columnName = "dc.common.SERVICE_PACK";
            break;
        case 20:
            columnName = "dc.common.SYSTEM_TYPE";
            break;
        case 18:
            columnName = "dc.common.IP_RANGE";
            break;
        case 9:
            columnName = "dc.common.COMP_NAME";
            break;
        }
        return columnName;
    }

    /**
     * Adding Filter Expressions
     * 
     * @param filterRow
     * @param filterCompVec
     * @param boolOptr
     * @param exprIndex
     * @param criteriaType
     * @throws Exception
     */
    public void addCGFilterExpr(Row filterRow, Vector filterCompVec, int boolOptr, int exprIndex,String criteriaType)
            throws Exception {
        try {
            DataObject filterExpDO = SyMUtil.getPersistence().constructDataObject();
            Row filterExprRow = new Row("FilterExpression");
            // filterRow must already carry FILTER_ID; constructCGFilterParams persists a new
            // Filter row before reaching this method.
            filterExprRow.set("FILTER_ID", filterRow.get("FILTER_ID"));
            filterExprRow.set("FILTER_EXPR_OPERATOR", new Integer(boolOptr));
            filterExprRow.set("FILTER_EXPR_INDEX", new Integer(exprIndex));
            filterExpDO.addRow(filterExprRow);
            int size = filterCompVec.size();
            for (int s = 0; s < size; s++) {
                FilterComponent fc = (FilterComponent) filterCompVec.get(s);
                Row fcExprRow = constructCGFilterComponentExpr(filterExprRow, fc,criteriaType);
                filterExpDO.addRow(fcExprRow);

                Row fcCompValueRow = constructCGFilterComponentValue(fcExprRow, fc);
                filterExpDO.addRow(fcCompValueRow);

                // add FilterComponentParams
                FilterHandler.constructFilterCompParamsRow(filterExpDO, fcExprRow, fc.getCommonFCParams(),
                        FilterConstants.FILTER_COMP_PARAMS_BOTH_SIDE_USE);
                FilterHandler.constructFilterCompParamsRow(filterExpDO, fcExprRow, fc.getServerFCParams(),
                        FilterConstants.FILTER_COMP_PARAMS_SERVER_SIDE_USE);
            }
            SyMUtil.getPersistence().add(filterExpDO);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in addCGFilterExpr ", e);
        }
    }

    /**
     * Removing Old Filter Expressions Before Adding New
     * 
     * @param filterId
     */

    public void deleteCGFilterExpr(Long filterId) throws Exception {
        // Deletes every FilterExpression row with this FILTER_ID; a failure is logged and not
        // rethrown, so the caller goes on to add new expressions anyway.
        try {
            Criteria filterExpCri = new Criteria(Column.getColumn("FilterExpression", "FILTER_ID"), filterId, QueryConstants.EQUAL);
            DataAccess.delete("FilterExpression", filterExpCri);
            out.log(Level.INFO, "Deleted FILTEREXPRESSION filter id........." + filterId);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in deleteCGFilterExpr ", e);
        }
    }

    /**
     * Adding component to the filter
     * 
     * @param filterExprRow
     * @param fc
     * @param criteriaType
     * @return
     * @throws Exception
     */
    public Row constructCGFilterComponentExpr(Row filterExprRow, FilterComponent fc,String criteriaType)
            throws Exception {
        // Builds the component row; FILTER_COMP_VALUE is left empty here because the value itself
        // is stored in FilterComponentValue by constructCGFilterComponentValue.
        Row filterCompExprRow = new Row("FilterComponentExpr");
        try {
            // FILTER_EXPRESSION_ID comes from the expression row built in the same addCGFilterExpr
            // call.
            filterCompExprRow.set("FILTER_EXPRESSION_ID", filterExprRow.get("FILTER_EXPRESSION_ID"));
            filterCompExprRow.set("FILTER_CATEGORY_ID", new Integer(fc.filterCategory));
            filterCompExprRow.set("FILTER_CLASS_ID", new Integer(fc.getFilterClass()));
            filterCompExprRow.set("FILTER_COMP_VALUE", "");
            // Comparator codes, matched after trimming and ignoring case: "not equal" 16, "equal"
            // 15, "starts with" 17, "ends with" 18, "contains" 19. Any other text leaves
            // COMPARATOR unset, and a null criteriaType throws into the catch, returning the row
            // partly filled.
            if(criteriaType.trim().equalsIgnoreCase("not equal")){
            	filterCompExprRow.set("COMPARATOR", new Integer(16));
            }
            else if(criteriaType.trim().equalsIgnoreCase("equal")){
            	filterCompExprRow.set("COMPARATOR", new Integer(15));
            }
            else if(criteriaType.trim().equalsIgnoreCase("starts with")){
            	filterCompExprRow.set("COMPARATOR", new Integer(17));
            }
            else if(criteriaType.trim().equalsIgnoreCase("ends with")){
            	filterCompExprRow.set("COMPARATOR", new Integer(18));
            }
            else if(criteriaType.trim().equalsIgnoreCase("contains")){
            	filterCompExprRow.set("COMPARATOR", new Integer(19));
            }
            
            boolean isNegate = fc.getIsNegate();
            filterCompExprRow.set("IS_EXCLUDE", Boolean.valueOf(isNegate));
            filterCompExprRow.set("FILTER_COMP_INDEX", new Integer(fc.getFilterIndex()));
            // The category set earlier from the component field is replaced here by
            // FilterHandler's category for the component's class, so this is the value stored.
            filterCompExprRow.set("FILTER_CATEGORY_ID", new Integer(FilterHandler.getInstance().getCategory(
                    fc.getFilterClass())));
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in constructCGFilterComponentExpr ", e);
        }
        return filterCompExprRow;
    }

    /**
     * Constructing component value row.
     * 
     * @param filterExprRow
     * @param fc
     * @return
     * @throws Exception
     */
    public Row constructCGFilterComponentValue(Row filterExprRow, FilterComponent fc) throws Exception {
        // The component value goes into both FILTER_COMP_VALUE and ID; addCGCriteriaListRow reads
        // ID to find the group that a class 25 component refers to.
        Row filterCompValueRow = new Row("FilterComponentValue");
        try {
            // Takes the key from the component expression row built just before it in
            // addCGFilterExpr.
            filterCompValueRow.set("FILTER_COMP_EXPR_ID", filterExprRow.get("FILTER_COMP_EXPR_ID"));
            filterCompValueRow.set("DOMAIN_NAME", "DOMAIN_NOT_APPLICABLE");
            filterCompValueRow.set("FILTER_COMP_VALUE", fc.getProperty("FILTER_COMP_VALUE"));
            filterCompValueRow.set("ID", fc.getProperty("FILTER_COMP_VALUE"));
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in constructCGFilterComponentValue ", e);
        }
        return filterCompValueRow;
    }

    /**
     * Returns one map per stored component, in expression order, with keys OPERATOR,
     * I18N_OPERATOR, COLUMN_NAME, COLUMN_NAME_VALUE, COMPARATOR, I18N_COMPARATOR and
     * CRITERIA_VALUE. Codes are turned back into names: operator 21 gives "AND", comparator 16
     * gives "not equal". COLUMN_NAME is translated text for display, while COLUMN_NAME_VALUE is
     * the CRColumns id that getConfigCriteriaResourceList feeds back into a query. On an exception
     * the maps built so far are returned.
     */
    public ArrayList getCGFilterCriteria(Long customGroupId) throws Exception {
        ArrayList criteriaList = new ArrayList();
        Connection conn = null;
        DataSet ds = null;
        try {
            HashMap criteriaHash = null;
            String comparatorName = "";
            String i18nComparatorName="";
            String operatorName = "";
            String i18nOperatorName="";
            SelectQuery criQuery = getCGCriteriaQuery(customGroupId);
            RelationalAPI relapi = RelationalAPI.getInstance();
            // The connection is closed in the finally block whether or not the query succeeds.
            conn = relapi.getConnection();
            ds = relapi.executeQuery(criQuery, conn);
            while (ds.next()) {
                criteriaHash = new HashMap();
                // These columns are unboxed straight to int, so a null in any of them throws and
                // ends the list at the current row.
                int filterType =(Integer)ds.getValue("FILTER_TYPE");
                int operator = (Integer) ds.getValue("FILTER_EXPR_OPERATOR");
                int filterClass = (Integer) ds.getValue("FILTER_CLASS_ID");
                int comparator = (Integer) ds.getValue("COMPARATOR");
                String value="";
                // Type 8 filters keep their value in FilterComponentValue, read here through the
                // FILTER_COMP_VALUE_NEW alias; other types are read from
                // FilterComponentExpr.FILTER_COMP_VALUE, which this class leaves empty when it
                // writes type 8 filters.
                if(filterType==8)
                	value = (String) ds.getValue("FILTER_COMP_VALUE_NEW");
                else
                	value = (String) ds.getValue("FILTER_COMP_VALUE");
                // The component's filter class is the constant from getCGFilterConst, so mapping
                // it back gives the display key used to find the column id.
                String colName = getCGColName(filterClass).trim();
                // Runs one persistence lookup per result row to find the CGComputer submodule
                // column with this display key.
                SelectQuery columnQuery = new SelectQueryImpl(Table.getTable("CRSubModule"));
                Join join = new Join("CRSubModule", "CRColumns", new String[] { "SUB_MODULE_ID" },
                        new String[] { "SUB_MODULE_ID" }, Join.INNER_JOIN);
                columnQuery.addJoin(join);
                columnQuery.addSelectColumn(new Column(null, "*"));
                Criteria subModuleCri = new Criteria(Column.getColumn("CRSubModule", "SUB_MODULE_NAME"),
                        CUSTOM_GROUP_SUB_MODULE_NAME, QueryConstants.EQUAL);
                Criteria criCol = new Criteria(Column.getColumn("CRColumns", "DISPLAY_NAME"), colName, QueryConstants.EQUAL);
                Criteria cri = subModuleCri.and(criCol);
                columnQuery.setCriteria(cri);
                String sQuery = RelationalAPI.getInstance().getSelectSQL(columnQuery);
                out.log(Level.WARNING, "Query testing ----- " + sQuery);
                DataObject criColDO = SyMUtil.getPersistence().get(columnQuery);
                Long criColVal = (Long) criColDO.getFirstValue("CRColumns", "COLUMN_ID");

                // Inverse of the comparator mapping in constructCGFilterComponentExpr; the plain
                // name is what addCriteria and CRConstantValues expect, the I18N name is for
                // display.
                switch (comparator) {
                case 15:
                    comparatorName = "equal";
                    i18nComparatorName = I18N.getMsg("dc.rep.customReport.equal");
                    break;
                case 16:
                    comparatorName = "not equal";
                    i18nComparatorName = I18N.getMsg("dc.rep.customReport.not_equal");
                    break;
                case 17:
                    comparatorName = "starts with";
                    i18nComparatorName = I18N.getMsg("dc.rep.customReport.starts_with");
                    break;
                case 18:
                    comparatorName = "ends with";
                    i18nComparatorName = I18N.getMsg("dc.rep.customReport.ends_with");
                    break;
                case 19:
                    comparatorName = "contains";
                    i18nComparatorName = I18N.getMsg("dc.admin.cg.group_contains");
                    break;
                }
                switch (operator) {
                case 21:
                    operatorName = "AND";
                    i18nOperatorName = I18N.getMsg("dc.rep.customReport.AND");
                    break;
                case 22:
                    operatorName = "OR";
                    i18nOperatorName = I18N.getMsg("dc.rep.customReport.OR");
                    break;
                }
                criteriaHash.put("OPERATOR", operatorName.trim());
                criteriaHash.put("I18N_OPERATOR", i18nOperatorName.trim());
                // The display key is passed through I18N, so the map holds localized text rather
                // than the key.
                criteriaHash.put("COLUMN_NAME", I18N.getMsg(colName.trim()));
                criteriaHash.put("COLUMN_NAME_VALUE", criColVal);
                criteriaHash.put("COMPARATOR", comparatorName.trim());
                criteriaHash.put("I18N_COMPARATOR", i18nComparatorName.trim());
                criteriaHash.put("CRITERIA_VALUE", value.trim());
                criteriaList.add(criteriaHash);
            }
            ds.close();
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in getCGFilterCriteria ", e);
        } finally {
            if (conn != null) {
                conn.close();
            }
            if (ds != null) {
                ds.close();
            }
        }
        return criteriaList;
    }

    /**
     * Inner joins down to FilterComponentExpr mean a group with no stored expressions yields no
     * rows; the left join to FilterComponentValue keeps components that have no value row, with a
     * null value. FilterComponentValue.FILTER_COMP_VALUE is aliased FILTER_COMP_VALUE_NEW so it
     * does not clash with the same-named FilterComponentExpr column brought in by "*". Rows are
     * sorted ascending by FILTER_EXPR_INDEX.
     */
    private SelectQuery getCGCriteriaQuery(Long customGroupId) {
        SelectQuery criQuery = new SelectQueryImpl(Table.getTable("CustomGroup"));
        Join cGFilterRelJoin = new Join("CustomGroup", "CustomGroupFilterRel", new String[] { "RESOURCE_ID" },
                new String[] { "GROUP_RESOURCE_ID" }, Join.INNER_JOIN);
        Join filterJoin = new Join("CustomGroupFilterRel", "Filter", new String[] { "FILTER_ID" },
                new String[] { "FILTER_ID" }, Join.INNER_JOIN);
        Join filterExpJoin = new Join("Filter", "FilterExpression", new String[] { "FILTER_ID" },
                new String[] { "FILTER_ID" }, Join.INNER_JOIN);
        Join filterExpCompJoin = new Join("FilterExpression", "FilterComponentExpr",
                new String[] { "FILTER_EXPRESSION_ID" }, new String[] { "FILTER_EXPRESSION_ID" }, Join.INNER_JOIN);
        Join filterCompValueJoin = new Join("FilterComponentExpr", "FilterComponentValue",
                new String[] { "FILTER_COMP_EXPR_ID" },  new String[] { "FILTER_COMP_EXPR_ID" }, Join.LEFT_JOIN);
        criQuery.addJoin(cGFilterRelJoin);
        criQuery.addJoin(filterJoin);
        criQuery.addJoin(filterExpJoin);
        criQuery.addJoin(filterExpCompJoin);
        criQuery.addJoin(filterCompValueJoin);
        Column cgCol = Column.getColumn("CustomGroup", "*");
        Column cgFilterRelCol = Column.getColumn("CustomGroupFilterRel", "*");
        Column filterCol = Column.getColumn("Filter", "*");
        Column filterExprCol = Column.getColumn("FilterExpression", "*");
        Column filterCompCol = Column.getColumn("FilterComponentExpr", "*");
        Column colFilterCompValue = Column.getColumn("FilterComponentValue", "FILTER_COMP_VALUE",
                "FILTER_COMP_VALUE_NEW");

        criQuery.addSelectColumn(cgCol);
        criQuery.addSelectColumn(cgFilterRelCol);
        criQuery.addSelectColumn(filterCol);
        criQuery.addSelectColumn(filterExprCol);
        criQuery.addSelectColumn(filterCompCol);
        criQuery.addSelectColumn(colFilterCompValue);

        Criteria criCG = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), customGroupId, QueryConstants.EQUAL);
        criQuery.setCriteria(criCG);
        SortColumn filterExprSort = new SortColumn(Column.getColumn("FilterExpression", "FILTER_EXPR_INDEX"), true);
        criQuery.addSortColumn(filterExprSort);
        return criQuery;
    }

    /**
     * Looks up the filter linked to the group and deletes that Filter row by id; when several
     * filters are linked, only the first row returned is removed. A group with no filter does
     * nothing, and failures are only logged.
     */
    public void deleteFilter(Long customGroupId) {
        try {
            Table cGTable = new Table("CustomGroup");
            SelectQuery criQuery = new SelectQueryImpl(cGTable);
            Join cGFilterRelJoin = new Join("CustomGroup", "CustomGroupFilterRel", new String[] { "RESOURCE_ID" },
                    new String[] { "GROUP_RESOURCE_ID" }, Join.INNER_JOIN);
            Join filterJoin = new Join("CustomGroupFilterRel", "Filter", new String[] { "FILTER_ID" },
                    new String[] { "FILTER_ID" }, Join.INNER_JOIN);
            criQuery.addJoin(cGFilterRelJoin);
            criQuery.addJoin(filterJoin);
            Column filterDol = Column.getColumn("Filter", "FILTER_ID");
            criQuery.addSelectColumn(filterDol);
            Criteria criCG = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), customGroupId, QueryConstants.EQUAL);
            criQuery.setCriteria(criCG);

            DataObject filterDO = SyMUtil.getPersistence().get(criQuery);
            if (filterDO != null && !filterDO.isEmpty()) {
                Long filterId = (Long) filterDO.getFirstRow("Filter").get("FILTER_ID");
                Criteria filterCri = new Criteria(new Column("Filter", "FILTER_ID"), filterId, QueryConstants.EQUAL);
                DataAccess.delete("Filter", filterCri);
                out.log(Level.INFO, "Deleted FILTER filter id........." + filterId);
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in deleteFilter ", e);
        }
    }

    /**
     * 
     * @param customGroupId
     * @return true if the group is a criteria group
     */
    public boolean isCriteriaGroup(Long customGroupId) {
        boolean iscriteriaGroup = false;
        try {
            Criteria criGroupId = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), customGroupId, QueryConstants.EQUAL);
            DataObject groupDO = SyMUtil.getPersistence().get("CustomGroup", criGroupId);
            int category = (Integer) groupDO.getFirstValue("CustomGroup", "GROUP_CATEGORY");
            if (category == 1) {
                iscriteriaGroup = false;
            } else if (category == 2) {
                iscriteriaGroup = true;
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in isCriteriaGroup ", e);
        }
        return iscriteriaGroup;
    }

    /**
     * 
     * @param customGroupName
     * @return true if the group is a criteria group
     */
    public boolean isCriteriaGroup(String customGroupName) {
        boolean iscriteriaGroup = false;
        try {
            SelectQuery groupQuery = new SelectQueryImpl(Table.getTable("Resource"));
            Join join = new Join("Resource", "CustomGroup", new String[] { "RESOURCE_ID" },
                    new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
            Criteria criGroupName = new Criteria(Column.getColumn("Resource", "NAME"), customGroupName, QueryConstants.EQUAL);
            groupQuery.addJoin(join);
            groupQuery.setCriteria(criGroupName);
            groupQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            groupQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
            groupQuery.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID"));
            groupQuery.addSelectColumn(Column.getColumn("CustomGroup", "GROUP_CATEGORY"));
            DataObject groupDO = SyMUtil.getPersistence().get(groupQuery);
            int category = (Integer) groupDO.getFirstValue("CustomGroup", "GROUP_CATEGORY");
            if (category == 1) {
                iscriteriaGroup = false;
            } else if (category == 2) {
                iscriteriaGroup = true;
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in isCriteriaGroup ", e);
        }
        return iscriteriaGroup;
    }

    /**
     * Returns the first CGCriteriaList row for the group, or null when there is none or the lookup
     * fails.
     */
    public Row getCGCriteriaListRow(Long customGroupId) {
        Row criteriaListRow = null;
        try {
            Criteria criGroupId = new Criteria(Column.getColumn("CGCriteriaList", "GROUP_RESOURCE_ID"), customGroupId,
                    QueryConstants.EQUAL);
            DataObject groupDO = SyMUtil.getPersistence().get("CGCriteriaList", criGroupId);
            if (!groupDO.isEmpty()) {
                criteriaListRow = groupDO.getFirstRow("CGCriteriaList");
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in getCGCriteriaListRow ", e);
        }
        return criteriaListRow;
    }

    /**
     * Adding CGCriteria row for the criteria group.
     * 
     * @param filterDO
     */
    public DataObject addCGCriteriaListRow(DataObject filterDO) {
        try {
            Row filterRow = filterDO.getFirstRow("Filter");
            int filterType = (Integer) filterRow.get("FILTER_TYPE");
            // Type 8 filters keep the referenced id in FilterComponentValue.ID, as
            // constructCGFilterComponentValue writes it; other types keep it in
            // FilterComponentParams.FC_PARAM_VALUE.
            if(filterType == 8){
            	Join compValueJoin =new Join ("FilterComponentExpr", "FilterComponentValue", 
                    new String[] {"FILTER_COMP_EXPR_ID"},
                    new String[] {"FILTER_COMP_EXPR_ID"},Join.INNER_JOIN);
            Criteria criclassId = new Criteria(
                    new Column("FilterComponentExpr", "FILTER_CLASS_ID"),
                    Integer.valueOf(25), QueryConstants.EQUAL);
                // getRows with the join returns only value rows whose component expression has
                // class 25.
                Iterator valueItr = filterDO.getRows("FilterComponentValue", criclassId, compValueJoin);
                while (valueItr.hasNext()) {
                    Row valueRow = (Row) valueItr.next();
                    String value = (String) valueRow.get("ID");
                    if(value!=null){
                    Long customGroupId = Long.valueOf(value);
                    SelectQuery criListQuery = new SelectQueryImpl(new Table("CGCriteriaList"));
                    criListQuery.addSelectColumn(Column.getColumn("CGCriteriaList", "GROUP_RESOURCE_ID"));
                    criListQuery.addSelectColumn(Column.getColumn("CGCriteriaList", "CRITERIA_FILE_PATH"));
                    Criteria criGroupId = new Criteria(Column.getColumn("CGCriteriaList", "GROUP_RESOURCE_ID"),
                            customGroupId, QueryConstants.EQUAL);
                    criListQuery.setCriteria(criGroupId);
                    DataObject groupDO = SyMUtil.getPersistence().get(criListQuery);
                    // Merging adds the referenced group's CGCriteriaList row to filterDO, which
                    // the caller receives back.
                    filterDO.merge(groupDO);
                    }
                }
            }
            else{
                Join compexprParamJoin =new Join ("FilterComponentExpr", "FilterComponentParams", 
                new String[] {"FILTER_COMP_EXPR_ID"},
                new String[] {"FILTER_COMP_EXPR_ID"},Join.INNER_JOIN);
                Criteria criclassId = new Criteria(
                        new Column("FilterComponentExpr", "FILTER_CLASS_ID"),
                        Integer.valueOf(25), QueryConstants.EQUAL);
                Iterator paramsItr = filterDO.getRows("FilterComponentParams", criclassId, compexprParamJoin);
                while(paramsItr.hasNext()) {
                    Row paramRow = (Row) paramsItr.next();
                    String paramValue = (String) paramRow.get("FC_PARAM_VALUE");
                    if(paramValue!=null){
                    Long customGroupId = Long.valueOf(paramValue);
                    SelectQuery criListQuery = new SelectQueryImpl(new Table("CGCriteriaList"));
                    criListQuery.addSelectColumn(Column.getColumn("CGCriteriaList", "GROUP_RESOURCE_ID"));
                    criListQuery.addSelectColumn(Column.getColumn("CGCriteriaList", "CRITERIA_FILE_PATH"));
                    Criteria criGroupId = new Criteria(Column.getColumn("CGCriteriaList", "GROUP_RESOURCE_ID"),
                            customGroupId, QueryConstants.EQUAL);
                    criListQuery.setCriteria(criGroupId);
                    DataObject groupDO = SyMUtil.getPersistence().get(criListQuery);
                    filterDO.merge(groupDO);
                    }
                }
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in addCGCriteriaListRow ", e);
        }
        return filterDO;

    }

    /**
     * Fills crDetail with the module and submodule ids of the CustomGroup/CGComputer report module
     * and a session id made from the current time in milliseconds, for example "1700000000000". If
     * the lookup or any later step throws, none of the three fields is set.
     */
    public CustomReportDetails setCustomReportDetails(CustomReportDetails crDetail) {
        try {
            Long moduleid = 0L;
            Long submoduleid = 0L;
            String sessionID = String.valueOf(System.currentTimeMillis());
            SelectQuery submoduleQuery = getSubModuleQuery();
            DataObject submoduleDO = DataAccess.get(submoduleQuery);
            if (submoduleDO != null) {
                // getRow returns the first CRSubModule row; the query's criteria allow only the
                // CGComputer submodule of the CustomGroup module.
                Row firstRow = submoduleDO.getRow("CRSubModule"); // depends on
                                                                  // select query
                moduleid = (Long) firstRow.get("MODULE_ID");
                submoduleid = (Long) firstRow.get("SUB_MODULE_ID");
                out.log(Level.INFO, "submoduleid " + submoduleid);
            }
            // If DataAccess returned null the ids stay 0 and are stored as 0.
            crDetail.moduleID = new Long(moduleid);
            crDetail.subModuleID = new Long(submoduleid);
            crDetail.sessionID = sessionID;
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in setCustomReportDetails ", e);
        }
        return crDetail;
    }

    /**
     * Builds the query for the CustomGroup module and its CGComputer submodule with all columns of
     * both tables. iteratecriteriaList extends the returned query with a CRColumns join, so each
     * call builds a fresh object.
     */
    public SelectQuery getSubModuleQuery() {
        SelectQuery submoduleQuery = null;
        try {
            submoduleQuery = new SelectQueryImpl(Table.getTable("CRModule"));
            Join modSumModJoin = new Join("CRModule", "CRSubModule",
                    new String[] { "MODULE_ID" }, new String[] { "MODULE_ID" }, Join.INNER_JOIN);
            submoduleQuery.addJoin(modSumModJoin);
            Criteria modCriteria = new Criteria(
                    Column.getColumn("CRModule", "MODULE_NAME"),
                    CUSTOM_GROUP_MODULE_NAME, QueryConstants.EQUAL);
            Criteria subCriteria = new Criteria(Column.getColumn("CRSubModule",
                    "SUB_MODULE_NAME"), CUSTOM_GROUP_SUB_MODULE_NAME, QueryConstants.EQUAL);

            submoduleQuery.addSelectColumn(Column.getColumn("CRModule", "*"));
            submoduleQuery.addSelectColumn(Column.getColumn("CRSubModule", "*"));
            Criteria cri = modCriteria.and(subCriteria);
            submoduleQuery.setCriteria(cri);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in getModuleQuery ", e);
        }
        return submoduleQuery;
    }

    /**
     * Appends each non-null id as text to selectColumnList, skipping ids already listed. Example:
     * list ["12"] and extracol {12, null, 15} give ["12", "15"]. A null array throws and is
     * logged, returning crDetail unchanged.
     */
    public CustomReportDetails addSelectedList(CustomReportDetails crDetail, Long[] extracol) {
        try {
            for (int p = 0; p < extracol.length; p++) {
                if (extracol[p] != null && !crDetail.selectColumnList.contains(extracol[p] + "")) {
                    crDetail.selectColumnList.add(extracol[p] + "");
                }
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in getModuleQuery ", e);
        }
        return crDetail;
    }

    /**
     * Finds the custom view by CVNAME and overwrites the SQL of its first ACSQLString row; an
     * unknown view name changes nothing.
     */
    public void updateACSQLQueryRow(final String viewName, final String cgCriteriaQueryStr) {
        Long queryID = 0L;
        try {

            SelectQuery query = new SelectQueryImpl(Table.getTable("CustomViewConfiguration"));
            Join queryJoin = new Join("CustomViewConfiguration", "ACSQLString",
                    new String[] { "QUERYID" }, new String[] { "QUERYID" }, Join.INNER_JOIN);
            query.addJoin(queryJoin);
            Criteria criQueryId = new Criteria(Column.getColumn("CustomViewConfiguration", "CVNAME"),
                    viewName, QueryConstants.EQUAL);
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(criQueryId);
            DataObject dObj = SyMUtil.getPersistence().get(query);
            if (!dObj.isEmpty()) {
                Row acSqlStringRow = dObj.getFirstRow("ACSQLString");
                acSqlStringRow.set("SQL", cgCriteriaQueryStr);
                dObj.updateRow(acSqlStringRow);
                SyMUtil.getPersistence().update(dObj);
                out.log(Level.INFO, "ACSQLSTRING query has been Updated");
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in updateACSQLQueryRow ", e);
        }
    }

    /**
     * Saves the criteria SQL for a group. With an existing DCGSQLQueryRel row, its ACSQLString SQL
     * and IS_VISIBLE flag are overwritten in one update. Without one, a SelectQuery row, an
     * ACSQLString row and a DCGSQLQueryRel row are created together, and the last two take QUERYID
     * from the unsaved SelectQuery row, so all three must go into the same DataObject before the
     * single add.
     */
    public void addOrUpdateDCSQLQueryRow(Long customGroupId,String cgCriteriaQueryStr, boolean isRenderable){
    	try{
    		DataObject dObj=getDynamicCGSQLDO(customGroupId);
    		if(!dObj.isEmpty()){
	    		// getRow returns the first row of each table; getDynamicCGSQLDO's inner join
	    		// ensures both tables have a row when the DataObject is not empty.
	    		Row acSQLRow=dObj.getRow("ACSQLString");
	    		acSQLRow.set("SQL", cgCriteriaQueryStr);
	    		dObj.updateRow(acSQLRow);
	    		Row dcgSQLRow=dObj.getRow("DCGSQLQueryRel");
	    		dcgSQLRow.set("IS_VISIBLE", Boolean.valueOf(isRenderable));
	    		dObj.updateRow(dcgSQLRow);
	    		SyMUtil.getPersistence().update(dObj);
	    		out.log(Level.INFO, "DynamicCGSQL query has been Updated");
    		}else{
	    		dObj=new WritableDataObject();
	    		Row selectQueryRow=new Row("SelectQuery");
	    		dObj.addRow(selectQueryRow);
	    		Row acSqlStringRow = new Row("ACSQLString");
	            acSqlStringRow.set("QUERYID", selectQueryRow.get("QUERYID"));
	            acSqlStringRow.set("SQL", cgCriteriaQueryStr);
	            dObj.addRow(acSqlStringRow);
	            Row dcgSQLRow=new Row("DCGSQLQueryRel");
	            dcgSQLRow.set("GROUP_RESOURCE_ID", customGroupId);
	            dcgSQLRow.set("QUERYID", selectQueryRow.get("QUERYID"));
	            dcgSQLRow.set("IS_VISIBLE", Boolean.valueOf(isRenderable));
	            dObj.addRow(dcgSQLRow);
	            SyMUtil.getPersistence().add(dObj);
    		}
    	}catch(Exception e){
    		out.log(Level.WARNING, "Exception in updateDCNativeSQLQueryRow ", e);
    	}
    }

    /**
     * Changes the passed query in place: adds joins from Resource to managed computer, status,
     * error code, KB link, agent contact, MAC/IP and branch tables, the display columns, and the
     * scope restriction, then groups by every select column. The query must already have a
     * criteria, because the scope criteria is ANDed onto it; if not, the call throws, is logged,
     * and the query keeps the joins and columns added so far.
     */
    public void createCriteriaQuery(SelectQuery cgCriteriaQuery) {
        try {	
            Join mCompResJoin = new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" },new String[] {"RESOURCE_ID" }, Join.INNER_JOIN);
            Join mCompErrJoin = new Join("ManagedComputer", "ManagedComputerToErrCode", new String[] { "RESOURCE_ID" },new String[] {"RESOURCE_ID" }, Join.LEFT_JOIN);
            Join mCompConfJoin = new Join("ManagedComputer", "ConfigStatusDefn", new String[] { "INSTALLATION_STATUS" },new String[] {"STATUS_ID" }, Join.INNER_JOIN);
            Join kbUrlErrJoin = new Join("ManagedComputerToErrCode", "ErrorCodeToKBUrl", new String[] { "ERROR_CODE" },new String[] { "ERROR_CODE" }, Join.LEFT_JOIN);
            Join compResJoin = new Join("Resource", "Computer", new String[] { "RESOURCE_ID" },new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
            Join agentConResJoin = new Join("Resource", "AgentContact", new String[] { "RESOURCE_ID" },new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
             Join macResJoin = new Join("Resource", "ResourceMACIP", new String[] { "RESOURCE_ID" },new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
            Join branchMemResJoin = new Join("Resource", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" },new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
            Join branchMemOffJoin = new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[] { "BRANCH_OFFICE_ID" },new String[] { "BRANCH_OFFICE_ID" }, Join.LEFT_JOIN);
           
            cgCriteriaQuery.addJoin(mCompResJoin);
            cgCriteriaQuery.addJoin(mCompErrJoin);
            cgCriteriaQuery.addJoin(mCompConfJoin);
            cgCriteriaQuery.addJoin(kbUrlErrJoin);
            cgCriteriaQuery.addJoin(agentConResJoin);
            cgCriteriaQuery.addJoin(macResJoin);
            cgCriteriaQuery.addJoin(branchMemResJoin);
            cgCriteriaQuery.addJoin(branchMemOffJoin);
             // The Computer join is added only when the table list's text lacks "Computer AS
             // Computer", so a query that already joins Computer does not get it twice.
             if(!cgCriteriaQuery.getTableList().toString().contains("Computer AS Computer")){
        	cgCriteriaQuery.addJoin(compResJoin);
            }
            cgCriteriaQuery.addSelectColumn(Column.getColumn("Resource", "NAME", "Resource.NAME"));
            cgCriteriaQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME", "Resource.DOMAIN_NETBIOS_NAME"));
            cgCriteriaQuery.addSelectColumn(Column.getColumn("ConfigStatusDefn", "STATUS_NAME", "ConfigStatusDefn.STATUS_NAME"));
            cgCriteriaQuery.addSelectColumn(Column.getColumn("ManagedComputer", "AGENT_INSTALLED_ON"));
            cgCriteriaQuery.addSelectColumn(Column.getColumn("ManagedComputer", "AGENT_VERSION", "ManagedComputer.AGENT_VERSION"));
            cgCriteriaQuery.addSelectColumn(Column.getColumn("ManagedComputer", "REMARKS"));
            cgCriteriaQuery.addSelectColumn(Column.getColumn("ManagedComputer", "INSTALLATION_STATUS"));
            cgCriteriaQuery.addSelectColumn(Column.getColumn("ManagedComputer", "FULL_NAME", "ManagedComputer.FULL_NAME"));
            cgCriteriaQuery.addSelectColumn(Column.getColumn("ManagedComputer", "MANAGED_STATUS"));
            cgCriteriaQuery.addSelectColumn(Column.getColumn("Computer", "OS_NAME", "Computer.OS_NAME"));
            cgCriteriaQuery.addSelectColumn(Column.getColumn("Computer", "OS_VERSION", "Computer.OS_VERSION"));
            cgCriteriaQuery.addSelectColumn(Column.getColumn("Computer", "SERVICE_PACK", "Computer.SERVICE_PACK"));
            cgCriteriaQuery.addSelectColumn(Column.getColumn("AgentContact", "LAST_CONTACT_TIME", "AgentContact.LAST_CONTACT_TIME"));
            cgCriteriaQuery.addSelectColumn(Column.getColumn("AgentContact", "LOGGED_ON_USERS", "AgentContact.LOGGED_ON_USERS"));
            cgCriteriaQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME", "BranchOfficeDetails.BRANCH_OFFICE_NAME"));
            cgCriteriaQuery.addSelectColumn(Column.getColumn("ResourceMACIP", "IP_ADDRESS", "ResourceMACIP.IP_ADDRESS"));
            cgCriteriaQuery.addSelectColumn(Column.getColumn("ResourceMACIP", "MAC_ADDRESS", "ResourceMACIP.MAC_ADDRESS"));
            cgCriteriaQuery.addSelectColumn(Column.getColumn("ErrorCodeToKBUrl", "KB_URL"));
            // The scope criteria from SoMUtil is ANDed onto the existing criteria, so it narrows
            // the group's own criteria rather than replacing them.
            cgCriteriaQuery.setCriteria(cgCriteriaQuery.getCriteria().and(SoMUtil.getInstance().getScopeCriteria()));
            List groupList = new ArrayList();
            // The group-by list takes every select column, including those the query had before
            // this call; grouping by all of them returns each distinct combination once, where
            // several MAC/IP or error code rows per computer would repeat it.
            List addedColumnList = cgCriteriaQuery.getSelectColumns();
            Iterator itr = addedColumnList.iterator();
            while (itr.hasNext()) {
                groupList.add(itr.next());
            }
            GroupByClause groupCl = new GroupByClause(groupList);
            cgCriteriaQuery.setGroupByClause(groupCl);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in createCriteriaQuery ", e);
        }
    }

    /**
     * Logs the final SQL and the visibility flag, then hands both to addOrUpdateDCSQLQueryRow,
     * which already logs its own failures.
     */
    public void addOrUpdateCriteriaQuery(Long customGroupId, String cgCriteriaQueryStr,
            boolean isRenderable) {
        try {
            out.log(Level.INFO,
                    "Final Query Obtained for Criteria Computers is  : {0} isRenderable: {1}", new Object[] { cgCriteriaQueryStr, isRenderable });
            addOrUpdateDCSQLQueryRow(customGroupId,cgCriteriaQueryStr,isRenderable);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in createandUpdateCriteriaQuery ", e);
        }
    }

    /**
     * Turns criteria maps, in the splitCGParams key format, into a CustomReportDetails: one
     * CRCriteria per map, the criteria columns and their extra columns as select columns, and the
     * Resource Id column with its extras. getCGSelectQuery then builds the query. Any exception,
     * including a missing Resource Id column, returns null.
     */
    public SelectQuery iteratecriteriaList(ArrayList criteriaList) {

        SelectQuery cgCriteriaQuery = null;
        try {
            Iterator itr = criteriaList.iterator();
            String andOr = "";
            String columnName = "";
            String criteriaType = "";
            String criteriaValue = "";
            String columnIdStr = "";
            Long columnId = 0L;
            int i = 0;
            CustomReportDetails crDetail = new CustomReportDetails();
            List criteriaColumns = new ArrayList();
            crDetail = setCustomReportDetails(crDetail);
            // One slot per map; i fills them in list order so crDetail.criteriaList keeps the
            // given order, which addCriteria uses to chain AND and OR.
            CRCriteria[] crCri = new CRCriteria[criteriaList.size()];
            while (itr.hasNext()) {
                HashMap criteriaHash = (HashMap) itr.next();
                andOr = (String) criteriaHash.get("andOr");
                // toString lets "columnName" be text, as splitCGParams gives it, or a Long, as
                // getConfigCriteriaResourceList passes it.
                columnId =Long.valueOf(criteriaHash.get("columnName").toString());
                criteriaType = (String) criteriaHash.get("criteriaType");
                criteriaValue = (String) criteriaHash.get("criteriaValue");
                crCri[i] = new CRCriteria();
                crCri[i].columnID = columnId;
                criteriaColumns.add(new Long(columnId));
                crCri[i].logicalOperatorValue = andOr;
                crCri[i].operatorValue = criteriaType;
                crCri[i].searchValue = criteriaValue;
                crDetail.criteriaList.add(crCri[i]);
                i++;
            }
            Object[] extracol_list = criteriaColumns.toArray();
            int objarrLength = extracol_list.length;
            // With no criteria the extra-column step is skipped and only the Resource Id column is
            // added below.
            if (objarrLength > 0) {
                String[] extracolumn_list = new String[objarrLength];
                for (int le = 0; le < objarrLength; le++) {
                    extracolumn_list[le] = extracol_list[le].toString();
                }
                // CustomReportCriteriaUtil returns further column ids needed for the criteria
                // columns; addSelectedList appends them without duplicates or nulls.
                Long[] extracol_criteria = CustomReportCriteriaUtil.getInstance().addExtraColumns(extracolumn_list);
                crDetail = addSelectedList(crDetail, extracol_criteria);
            }
            SelectQuery submoduleQuery = getSubModuleQuery();
            Join crColJoin = new Join("CRSubModule", "CRColumns", new String[] { "SUB_MODULE_ID" },
            		new String[] {"SUB_MODULE_ID" }, Join.INNER_JOIN);
            submoduleQuery.addJoin(crColJoin);
            // Narrows the CustomGroup/CGComputer submodule query to the column whose display name
            // is "Resource Id".
            Criteria criResCol = new Criteria(Column.getColumn("CRColumns", "DISPLAY_NAME"), CriteriaCustomGroupUtil.RESOURCE_ID_DISPLAY_NAME, QueryConstants.EQUAL);
            Criteria cri = submoduleQuery.getCriteria().and(criResCol);
            submoduleQuery.setCriteria(cri);
            submoduleQuery.addSelectColumn(Column.getColumn("CRColumns", "*"));
            DataObject criColDO = SyMUtil.getPersistence().get(submoduleQuery);
            String[] colStr = new String[1];
            columnId = (Long) criColDO.getFirstValue("CRColumns", "COLUMN_ID");
            colStr[0] = columnId.toString();
            // Added directly, before addSelectedList runs, so the Resource Id column is listed
            // even if it is already present.
            crDetail.selectColumnList.add(colStr[0]);
            Long[] extracol = CustomReportCriteriaUtil.getInstance().addExtraColumns(colStr);
            crDetail = addSelectedList(crDetail, extracol);
            cgCriteriaQuery = getCGSelectQuery(crDetail);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in iteratecriteriaList ", e);
        }
        return cgCriteriaQuery;
    }

    /**
     * Returns the resource ids that a saved criteria group matches in one domain and, when
     * customerId is not null, one customer. The group is found by name and the domain by NetBIOS
     * name, both ignoring case. Its stored criteria are read with getCGFilterCriteria, converted
     * back to the splitCGParams keys and built into a query. If no query can be built, the list
     * comes back empty.
     */
    public ArrayList getConfigCriteriaResourceList(Long customerId, String domainName, String groupName) {
        ArrayList resourceList = new ArrayList();
        try {
            Column nameCol = Column.getColumn("Resource", "NAME");
            Criteria criteria = new Criteria(nameCol, groupName, QueryConstants.EQUAL, false);
            DataObject dObj = SyMUtil.getPersistence().get("Resource", criteria);
            // When several resources share the name, the first row's id is used.
            Long resId = (Long) dObj.getFirstValue("Resource", "RESOURCE_ID");
            ArrayList criteriaList = getCGFilterCriteria(resId);
            Iterator itr = criteriaList.iterator();
            ArrayList convCriteriaList = new ArrayList();
            while (itr.hasNext()) {
                HashMap newHash = new HashMap();
                HashMap criteriaHash = (HashMap) itr.next();
                // Example conversion: OPERATOR "AND", COLUMN_NAME_VALUE 105, COMPARATOR "equal"
                // and CRITERIA_VALUE "XP" become andOr "AND", columnName 105, criteriaType "equal"
                // and criteriaValue "XP". The id, not the translated COLUMN_NAME, is used, because
                // iteratecriteriaList parses it as a number.
                newHash.put("andOr", criteriaHash.get("OPERATOR"));
                newHash.put("columnName", criteriaHash.get("COLUMN_NAME_VALUE"));
                newHash.put("criteriaType", criteriaHash.get("COMPARATOR"));
                newHash.put("criteriaValue", criteriaHash.get("CRITERIA_VALUE"));
                convCriteriaList.add(newHash);
            }
            SelectQuery cgCriteriaQuery = iteratecriteriaList(convCriteriaList);
            if (cgCriteriaQuery != null) {
                Criteria domainCri = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"),
                        domainName, QueryConstants.EQUAL, Boolean.FALSE.booleanValue());
                Criteria cri = cgCriteriaQuery.getCriteria().and(domainCri);
                if (customerId != null) {
                    Criteria customerCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),
                            customerId, QueryConstants.EQUAL);
                    cri = cri.and(customerCri);
                }
                cgCriteriaQuery.setCriteria(cri);
                // The query is run through the persistence layer, so the matching ids are read
                // from the Resource rows of the result.
                DataObject criDobj = SyMUtil.getPersistence().get(cgCriteriaQuery);
                Iterator itrRes = criDobj.get("Resource", "RESOURCE_ID");
                while (itrRes.hasNext()) {
                    resourceList.add(itrRes.next());
                }
            } else {
                out.log(Level.INFO, "iteratecriteriaList returns null Query");
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in getConfigCriteriaResourceList ", e);
        }
        return resourceList;
    }

    /**
     * Returns the criteria based groups.
     * @param groupType "User" for user groups, any other value for computer groups. Pass null to consider both
     * @return List of the group details.
     */
    public List getCriteriaGroupsInList(String groupType) {
        List groupList = new ArrayList();
        Properties grpProperties = null;
        try {
            Criteria constantCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer(101), QueryConstants.EQUAL);
            Criteria criteria = constantCriteria;
            //Also consider the group type if a value is passed
            if(groupType != null && !(groupType.equals(""))){
                Integer groupTypeInt = new Integer(1);
                if(groupType.equals("User")){
                    groupTypeInt = new Integer(2);
                }
                criteria = criteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), groupTypeInt, QueryConstants.EQUAL));
            }
            //Check if the group is criteria based
            criteria = criteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), Integer.valueOf(2), QueryConstants.EQUAL));
            Table resourceTable = Table.getTable("Resource");
            SelectQuery sq = new SelectQueryImpl(resourceTable);
            ArrayList colList = new ArrayList();
            colList.add(Column.getColumn("Resource", "RESOURCE_ID"));
            colList.add(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            colList.add(Column.getColumn("Resource", "RESOURCE_TYPE"));
            colList.add(Column.getColumn("Resource", "NAME"));
            colList.add(Column.getColumn("CustomGroup", "RESOURCE_ID"));
            colList.add(Column.getColumn("CustomGroup", "GROUP_TYPE"));
            colList.add(Column.getColumn("CustomGroup", "GROUP_CATEGORY"));
            sq.addSelectColumns(colList);
            sq.setCriteria(criteria);
            Join join1 = new Join("Resource","CustomGroup",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.LEFT_JOIN);
            sq.addJoin(join1);
            out.log(Level.INFO," getCriteriaGroupsInList Criteria : "+criteria);
            // CustomGroupingHandler runs the query and turns the rows into the returned group
            // details.
            groupList = CustomGroupingHandler.setCGroupDetails(sq);
            out.log(Level.FINE, "List obtained from db : "+groupList);
            out.log(Level.FINE, "List obtained from db : "+groupList);
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception occoured in getCriteriaGroupsInList....", e);
        }
        return groupList;
    }

    /**
     * Builds one criteria per CRCriteria and chains them left to right: the first becomes the
     * base, and each later one is ANDed or ORed onto everything before it. Example: A AND B OR C
     * gives ((A AND B) OR C), with no precedence of AND over OR. The result replaces whatever
     * criteria sQ held. Returns null when any step throws.
     */
    private SelectQuery addCriteria(SelectQuery sQ, List criteriaList, DataObject criModuleDO) {
        try {
            String logicalOperatorValue = "";
            String operatorValue = "";
            String searchValue = "";
            Criteria storeCriteria = null;
            Criteria tempCriteria = null;
            ColumnInputCustomizer columnCustomizer = null;
            Criteria criteria;
            Iterator criIterator = criteriaList.iterator();
            int i = 0;
            while (criIterator.hasNext()) {
                CRCriteria crCriteria = (CRCriteria) criIterator.next();
                Long columnID = crCriteria.columnID;
                logicalOperatorValue = crCriteria.logicalOperatorValue;
                operatorValue = crCriteria.operatorValue;
                searchValue = crCriteria.searchValue;
                boolean caseSensitive = crCriteria.caseSensitive;
                Object searchObj = searchValue;
                // Column metadata and input customizers come from criModuleDO; without it no
                // criteria is built and the query's criteria end up null.
                if (criModuleDO != null) {
                    criteria = new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), columnID, QueryConstants.EQUAL);
                    Row columnRow = criModuleDO.getRow("CRColumns", criteria);
                    criteria = new Criteria(Column.getColumn("CRColumnInputCustomizer", "COLUMN_ID"), columnID, QueryConstants.EQUAL);
                    Row inputClassRow = criModuleDO.getRow("CRColumnInputCustomizer", criteria);
                    if (inputClassRow != null) {
                        String className = (inputClassRow.get("CLASS_NAME") + "").trim();
                        // The customizer class is named in CRColumnInputCustomizer and created by
                        // reflection; it converts the search value before the criteria is built.
                        columnCustomizer = (ColumnInputCustomizer) Class.forName(className).newInstance();
                        searchObj = columnCustomizer.customize(searchObj);
                    }
                    if (columnRow != null) {
                        String tableNameAlias = (columnRow.get("TABLE_NAME_ALIAS") + "").trim();
                        String columnNameAlias = (columnRow.get("COLUMN_NAME_ALIAS") + "").trim();
                        String displayName = (columnRow.get("DISPLAY_NAME") + "").trim();
                        tempCriteria = null;
                        /*
                         * Escape the wildcard characters for software and computer name searches
                         */
                        if (searchObj instanceof String) {
                            // For software and computer name searches with a "contains", "starts
                            // with" or "ends with" operator, literal * and ? in the value are
                            // escaped so they are not read as wildcards. Example: "Office*"
                            // becomes "Office\*".
                            if (displayName.equalsIgnoreCase("dc.common.SOFTWARE_NAME") || displayName.equalsIgnoreCase("dc.common.COMP_NAME") ) {
                                if (operatorValue.contains("contains") || operatorValue.contains("s with")) {
                                    String temp = searchValue;
                                    searchObj = temp.replaceAll("\\*", "\\\\*").replaceAll("\\?", "\\\\?");
                                }
                            }
                        }
                        if (displayName.equalsIgnoreCase("dc.common.OPERATING_SYSTEM")) {
                            tempCriteria = createCGOSCriteria(tableNameAlias, columnNameAlias, searchObj,
                                    operatorValue);
                        } else if (displayName.equalsIgnoreCase("dc.common.SOFTWARE_NAME")
                                || displayName.equalsIgnoreCase("dc.common.SOFTWARE_VERSION")) {
                            // Software criteria use a subquery, and i gives each one its own
                            // alias, so two software criteria in one query do not clash.
                            tempCriteria = createCGSWCriteria(tableNameAlias, columnNameAlias,
                                    searchObj, operatorValue, i, caseSensitive);
                        } else if (displayName.equalsIgnoreCase("dc.common.SERVICE_PACK")) {
                            /*
                             * Criterias Added for servicePack : (1) String should not be null / empty / -- (2)OS
                             * Should be Windows
                             */
                            Criteria base = new Criteria(Column.getColumn(tableNameAlias, columnNameAlias),
                                    CRConstantValues.getSearchString(searchObj, operatorValue),
                                    CRConstantValues.getOperatorValue(operatorValue), caseSensitive);

                            // These placeholder values are excluded so computers with no real
                            // service pack do not match a negated or broad search; the OS_PLATFORM
                            // 1 test further limits matches.
                            String[] junkVal = new String[] { "-", "--", "", null };
                            Criteria noSplChar = new Criteria(Column.getColumn(tableNameAlias, columnNameAlias), junkVal,
                                    QueryConstants.NOT_IN, false);
                            Criteria onlyWindows = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),
                                    Integer.valueOf(1), QueryConstants.EQUAL);

                            tempCriteria = base.and(noSplChar).and(onlyWindows);
                        } else if (displayName.equalsIgnoreCase("dc.common.OS_VERSION")) {
                            Criteria base = new Criteria(Column.getColumn(tableNameAlias, columnNameAlias),
                                    CRConstantValues.getSearchString(searchObj, operatorValue),
                                    CRConstantValues.getOperatorValue(operatorValue), caseSensitive);

                            String[] junkVal = new String[] { "-", "--", "", null };
                            Criteria noSplChar = new Criteria(Column.getColumn(tableNameAlias, columnNameAlias), junkVal,
                                    QueryConstants.NOT_IN, false);

                            tempCriteria = base.and(noSplChar);
                        }

                        else if (displayName.equalsIgnoreCase("dc.common.IP_RANGE")) {
                            // The value must have the form start-end; each end is turned into a
                            // number by NetUtilities and compared with BETWEEN, or NOT BETWEEN for
                            // any operator CRConstantValues does not map to 0. A value without "-"
                            // throws on the second element, and the whole method returns null.
                            String IPRange = CRConstantValues.getSearchString(searchObj, operatorValue).toString();
                            String IPAdd[] = IPRange.split("-");
                            Long IPAdd1 = NetUtilities.getAddrLong(IPAdd[0].trim());
                            Long IPAdd2 = NetUtilities.getAddrLong(IPAdd[1].trim());

                            if (CRConstantValues.getOperatorValue(operatorValue) == 0) {
                                tempCriteria = new Criteria(Column.getColumn(tableNameAlias, columnNameAlias),
                                        new Long[] { IPAdd1, IPAdd2 }, QueryConstants.BETWEEN);
                            } else {
                                tempCriteria = new Criteria(Column.getColumn(tableNameAlias, columnNameAlias),
                                        new Long[] { IPAdd1, IPAdd2 }, QueryConstants.NOT_BETWEEN);
                            }
                        } else {
                            tempCriteria = new Criteria(Column.getColumn(tableNameAlias, columnNameAlias),
                                    CRConstantValues.getSearchString(searchObj, operatorValue),
                                    CRConstantValues.getOperatorValue(operatorValue), caseSensitive);
                        }
                        // The logical operator of the first criterion is ignored; from the second
                        // on, CRConstantValues turns it into "AND" or "OR", and any other result
                        // leaves the accumulated criteria unchanged.
                        if (i > 0) {
                            logicalOperatorValue = CRConstantValues.getLogicalOperator(logicalOperatorValue);
                            if (logicalOperatorValue.equalsIgnoreCase("AND")) {
                                storeCriteria = storeCriteria.and(tempCriteria);
                            } else if (logicalOperatorValue.equalsIgnoreCase("OR")) {
                                storeCriteria = storeCriteria.or(tempCriteria);
                            }
                        } else {
                            storeCriteria = tempCriteria;
                        }
                    }
                }
                // i counts every criterion, including those skipped for lack of metadata, so it
                // also numbers the software subquery aliases.
                i++;
            }
            sQ.setCriteria(storeCriteria);
            return sQ;
        } catch (Exception e) {
            out.log(Level.WARNING, "CreateQuery :Exception from addCriteria:", e);
        }
        return null;
    }

    /**
     * Restricts the query to the caller's customers only for a multi-customer setup during a
     * client call, using an IN test on Resource.CUSTOMER_ID. A null or empty customer list, or a
     * list holding only -1, leaves the query unchanged. The restriction is ANDed onto the existing
     * criteria.
     */
    private SelectQuery setCustomerCriteria(SelectQuery crQuery){
		boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		String isClientCall = CustomerInfoThreadLocal.getIsClientCall();
		if (isMSP && isClientCall != null) {
			Long[] customers = CustomerInfoUtil.getInstance().getCustomers();
			if (customers != null && customers.length > 0
					&& !(customers.length == 1 && customers[0] == -1)) {
				Criteria customerIDCriteria = new Criteria(Column.getColumn(
						"Resource", "CUSTOMER_ID"), customers, QueryConstants.IN);
				Criteria cri = crQuery.getCriteria()
						.and(customerIDCriteria);
				crQuery.setCriteria(cri);
			}
		}
		return crQuery;
	}
    
    /**
     * Method to create the criteria for Operating System.
     * A search value matching a known OS label is mapped to the name pattern of that OS.
     * @param tableNameAlias The table name 
     * @param columnNameAlias The column name
     * @param searchObj The value to be matched
     * @param operatorValue The operand passed in Report GUI for the corresponding 'searchValue'
     * @return	Criteria, newly created Criteria
     */

    public Criteria createCGOSCriteria(String tableNameAlias, String columnNameAlias, Object searchObj,
            String operatorValue) {

        Criteria osCri = null;
        Criteria notr2Cri = null;
        ArrayList newColList = null;
        String osidentifier = null;
        // searchObj must be a String here; the cast throws otherwise and the exception ends in the
        // catch below.
        String searchStr = (String) searchObj;
        try {
            Hashtable excludeHash = FilterUtil.getExcludePropertiesHash();
            List excludeList = FilterUtil.getExclueList("os");
            searchStr = searchStr.trim();
            // Walks the configured OS entries in list order and takes FORM_NAME from the first
            // whose LABEL equals the search text or contains it, ignoring case; a short search
            // text can thus match a broad label.
            for (int i = 0; i < excludeList.size(); i++) {
                Properties exProp = (Properties) excludeHash.get(excludeList.get(i));
                if (searchStr.equalsIgnoreCase((String) exProp.get("LABEL")) || ((String) exProp.get("LABEL")).toLowerCase().contains(searchStr.toLowerCase())) {
                    osidentifier = (String) exProp.get("FORM_NAME");
                    break;
                }
            }
            // With no matching label the text is used as a case-sensitive LIKE pattern on the OS
            // column.
            if (osidentifier == null) {
                osCri = new Criteria(Column.getColumn(tableNameAlias, columnNameAlias), searchStr,
                        QueryConstants.LIKE, true);
            } else if (osidentifier.equals("os2000")) {
                 osCri =new Criteria(Column.getColumn(tableNameAlias,columnNameAlias), "*Windows 2000*", QueryConstants.LIKE,false);
            }else if (osidentifier.equals("osXP")) {
                 osCri =new Criteria(Column.getColumn(tableNameAlias,columnNameAlias), "*Windows XP*", QueryConstants.LIKE,false);
            }else if (osidentifier.equals("osVista")) {
                 osCri =new Criteria(Column.getColumn(tableNameAlias,columnNameAlias), "*Vista*", QueryConstants.LIKE,false);
            }else if (osidentifier.equals("os2003")) {
                 osCri =new Criteria(Column.getColumn(tableNameAlias,columnNameAlias), "*2003*", QueryConstants.LIKE,false);
            }else if (osidentifier.equals("os2008")) {
                osCri = new Criteria(Column.getColumn(tableNameAlias,columnNameAlias), "*server 2008*", QueryConstants.LIKE,false);
                notr2Cri=new Criteria(Column.getColumn(tableNameAlias,columnNameAlias),"r2",QueryConstants.ENDS_WITH, false);
                osCri=osCri.and(notr2Cri);
            }else if (osidentifier.equals("os2008R2")) {
                 osCri =new Criteria(Column.getColumn(tableNameAlias,columnNameAlias), "*server 2008 r2*", QueryConstants.LIKE,false);
            }else if (osidentifier.equals("osWin7")) {
                 osCri =new Criteria(Column.getColumn(tableNameAlias,columnNameAlias),"*Windows 7*", QueryConstants.LIKE,false);
            }else if (osidentifier.equals("osWin8")) {
                osCri=new Criteria(Column.getColumn(tableNameAlias,columnNameAlias),"*Windows 8*", QueryConstants.LIKE,false);
                notr2Cri=new Criteria(Column.getColumn(tableNameAlias,columnNameAlias),"8.1",QueryConstants.ENDS_WITH, false);
                osCri=osCri.and(notr2Cri);
            }else if (osidentifier.equals("osWin8_1")) {
                 osCri =new Criteria(Column.getColumn(tableNameAlias,columnNameAlias), "*Windows 8.1*", QueryConstants.LIKE,false);
            }else if (osidentifier.equals("osWin10")) {
          	  osCri =new Criteria(Column.getColumn(tableNameAlias,columnNameAlias),"*Windows 10*", QueryConstants.LIKE,false);
            }else if (osidentifier.equals("os2012")) {
                osCri=new Criteria(Column.getColumn(tableNameAlias,columnNameAlias),"*server 2012*", QueryConstants.LIKE,false);
                notr2Cri=new Criteria(Column.getColumn(tableNameAlias,columnNameAlias),"r2",QueryConstants.ENDS_WITH, false);
                osCri=osCri.and(notr2Cri);
            }else if (osidentifier.equals("os2012R2")) {
                 osCri =new Criteria(Column.getColumn(tableNameAlias,columnNameAlias), "*server 2012 r2*", QueryConstants.LIKE,false);
            }else if (osidentifier.equals("os2016")) {
                 osCri=new Criteria(Column.getColumn(tableNameAlias,columnNameAlias), "*server 2016*", QueryConstants.LIKE,false);
                     notr2Cri=new Criteria(Column.getColumn(tableNameAlias,columnNameAlias),"r2",QueryConstants.ENDS_WITH, false);
                     osCri=osCri.and(notr2Cri);
             }
            else if (osidentifier.equals("os2019")) {
                osCri=new Criteria(Column.getColumn(tableNameAlias,columnNameAlias), "*server 2019*", QueryConstants.LIKE,false);
                notr2Cri=new Criteria(Column.getColumn(tableNameAlias,columnNameAlias),"r2",QueryConstants.ENDS_WITH, false);
                osCri=osCri.and(notr2Cri);
            }
            else if (osidentifier.equals("os2019")) {
                osCri=new Criteria(Column.getColumn(tableNameAlias,columnNameAlias), "*server 2019*", QueryConstants.LIKE,false);
                notr2Cri=new Criteria(Column.getColumn(tableNameAlias,columnNameAlias),"r2",QueryConstants.ENDS_WITH, false);
                osCri=osCri.and(notr2Cri);
            }
            else if (osidentifier.equals("osMacSnowLeo")) {
          	  osCri =new Criteria(Column.getColumn(tableNameAlias,columnNameAlias), "*OS X - Snow Leopard*", QueryConstants.LIKE,false);
            }else if (osidentifier.equals("osMacYosemite")) {
          	  osCri =new Criteria(Column.getColumn(tableNameAlias,columnNameAlias), "*OS X - Yosemite*", QueryConstants.LIKE,false);
            }else if (osidentifier.equals("osMacServerSnowLeo")) {
          	  osCri =new Criteria(Column.getColumn(tableNameAlias,columnNameAlias), "*OS X Server - Snow*", QueryConstants.LIKE,false);
            }else if (osidentifier.equals("osMacLion")) {
          	  osCri =new Criteria(Column.getColumn(tableNameAlias,columnNameAlias), "*OS X - Lion*", QueryConstants.LIKE,false);
            }else if (osidentifier.equals("osMacServerLion")) {
          	  osCri =new Criteria(Column.getColumn(tableNameAlias,columnNameAlias), "*OS X Server - Lion*", QueryConstants.LIKE,false);
            }else if (osidentifier.equals("osMacMountLion")) {
          	  osCri =new Criteria(Column.getColumn(tableNameAlias,columnNameAlias), "*OS X - Mountain Lion*", QueryConstants.LIKE,false);
            }else if (osidentifier.equals("osMacServerMountLion")) {
          	  osCri =new Criteria(Column.getColumn(tableNameAlias,columnNameAlias), "*OS X Server - Mountain*", QueryConstants.LIKE,false);
            }else if (osidentifier.equals("osMacMavericks")) {
          	  osCri =new Criteria(Column.getColumn(tableNameAlias,columnNameAlias), "*OS X - Mavericks*", QueryConstants.LIKE,false);
            }else if (osidentifier.equals("osMacElcapitan")) {
          	  osCri =new Criteria(Column.getColumn(tableNameAlias,columnNameAlias), "*OS X - El Capitan*", QueryConstants.LIKE,false);
            }else if (osidentifier.equals("osMacSierra")) {
          	  osCri =new Criteria(Column.getColumn(tableNameAlias,columnNameAlias), "*OS X - Sierra*", QueryConstants.LIKE,false);
            }else if (osidentifier.equals("osMacHighSierra")) {
          	  osCri =new Criteria(Column.getColumn(tableNameAlias,columnNameAlias), "*OS X - High Sierra*", QueryConstants.LIKE,false);
            }else if (osidentifier.equals("osMacMojave")) {
          	  osCri =new Criteria(Column.getColumn(tableNameAlias,columnNameAlias), "*OS X - Mojave*", QueryConstants.LIKE,false);
            }

            // For "not equal" the chosen criteria is negated and placeholder values are excluded,
            // so computers with no OS name recorded do not count as a match for the negation.
            if (operatorValue.equalsIgnoreCase("not equal")) {
                osCri = osCri.negate();
                String[] junkVal = new String[] { "-", "--", "", null };
                Criteria noSplChar = new Criteria(Column.getColumn(tableNameAlias, columnNameAlias), junkVal,
                        QueryConstants.NOT_IN, false);
                osCri = osCri.and(noSplChar);
            }
            return osCri;
        } catch (Exception e) {
            out.log(Level.WARNING, "CreateQuery :Exception from createOSCriteria:", e);
        }

        return osCri;
    }
        
    /**
     * Builds a subquery of the computer resource ids whose installed software matches the search,
     * and returns Resource.RESOURCE_ID compared to that subquery with the outer comparator chosen
     * below. The subquery keeps only managed computers, software of family other than 2, installs
     * with no user or by "SYSTEM", values that are not placeholders, and the scope criteria. On an
     * exception null is returned.
     */
    public Criteria createCGSWCriteria(String tableNameAlias, String columnNameAlias, Object searchObj,
            String operatorValue, int index, boolean caseSensitive) {
        int criteriaConstReceived = -1, criteriaConst = -1, criteriaSubConst = -1;
        Criteria swCri = null;
        String resourceTableAlias = "";
        String resourceIdColumnAlias = "";
        try {
            criteriaConstReceived = CRConstantValues.getOperatorValue(operatorValue);

            // Received codes 0, 2, 10 and 11 give outer comparator 8, and code 1 gives 9; codes 0
            // and 1 share sub code 0, so they differ only in the outer comparator. Any other code
            // leaves both at -1.
            if ((criteriaConstReceived == 0) || (criteriaConstReceived == 2)
                    || (criteriaConstReceived == 10)
                    || (criteriaConstReceived == 11)) {
                criteriaConst = 8;
            } else if (criteriaConstReceived == 1) {
                criteriaConst = 9;
            }

            if ((criteriaConstReceived == 0) || (criteriaConstReceived == 1)) {
                criteriaSubConst = 0;
            }

            if ((criteriaConstReceived == 2)
                    || (criteriaConstReceived == 10)
                    || (criteriaConstReceived == 11)) {
                criteriaSubConst = 2;
            }
            // Example: index 2 gives table alias Resource_2 and column alias RESOURCE_ID_2, so
            // each software criterion in one query has its own subquery names.
            resourceTableAlias = "Resource_" + index;
            resourceIdColumnAlias = "RESOURCE_ID_" + index;
            SelectQuery subSQ = new SelectQueryImpl(Table.getTable("Resource", resourceTableAlias));
            subSQ.addSelectColumn(Column.getColumn(resourceTableAlias,"RESOURCE_ID",resourceIdColumnAlias));
            // These joins use the alias as the left table name so the subquery's Resource does not
            // collide with the outer query's Resource.
            Join mcJoin = new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" },
                new String[] { "RESOURCE_ID" }, resourceTableAlias, "ManagedComputer", Join.INNER_JOIN);
            Join compOsRelJoin = new Join("Resource", "InvComputerOSRel", new String[] { "RESOURCE_ID" },
                    new String[] { "COMPUTER_ID" }, resourceTableAlias, "InvComputerOSRel", Join.INNER_JOIN);
            Join invCompJoin = new Join("InvComputerOSRel", "InvComponent", new String[] { "COMPUTER_ID" },
                    new String[] { "COMPUTER_ID" }, Join.INNER_JOIN);

            Join invswinstallJoin = new Join("InvComponent", "InvSWInstalled", new String[] { "COMPONENT_ID" },
                    new String[] { "COMPONENT_ID" }, Join.INNER_JOIN);
            Join invswJoin = new Join("InvSWInstalled", "InvSW", new String[] { "SOFTWARE_ID" },
                    new String[] { "SOFTWARE_ID" }, Join.INNER_JOIN);
            Join invswinstalluserrel = new Join("InvSWInstalled", "InvSWInstalledToUserRel",
                    new String[] { "COMPONENT_ID" }, new String[] { "SW_INSTALLED_ID" }, Join.LEFT_JOIN);
            Join invsysUser = new Join("InvSWInstalledToUserRel", "InvSystemUsers",
                    new String[] { "USER_COMPONENT_ID" }, new String[] { "COMPONENT_ID" }, Join.LEFT_JOIN);
            subSQ.addJoin(mcJoin);
            subSQ.addJoin(compOsRelJoin);
            subSQ.addJoin(invCompJoin);
            subSQ.addJoin(invswinstallJoin);
            subSQ.addJoin(invswJoin);
            subSQ.addJoin(invswinstalluserrel);
            subSQ.addJoin(invsysUser);
            
            // Sets the thread-local skip flag to "true"; this method does not reset it, so it
            // stays set for the rest of the thread's work.
            CustomerInfoThreadLocal.setSkipCustomerFilter("true");
            
            Criteria swfamily = new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), 2, QueryConstants.NOT_EQUAL);
            Criteria systemUserCri = new Criteria(Column.getColumn("InvSystemUsers", "NAME"), new String[] { null, "SYSTEM" }, QueryConstants.IN, false);
            Criteria swSubCri = new Criteria(Column.getColumn(tableNameAlias, columnNameAlias),
                    CRConstantValues.getSearchString(searchObj, operatorValue), criteriaSubConst, caseSensitive);
            Criteria junk = new Criteria(Column.getColumn(tableNameAlias, columnNameAlias),new String[] {"--", "-", "", null}, QueryConstants.NOT_IN);
            subSQ.setCriteria(swSubCri.and(SoMUtil.getInstance().getScopeCriteria()).and(swfamily).and(systemUserCri).and(junk));
            
            // The SQL text is produced only for the log line; the subquery object itself is what
            // goes into the criteria.
            String softwareSQL = RelationalAPI.getInstance().getSelectSQL(subSQ);
            out.log(Level.INFO,"Software Query for Criteria Group is "+softwareSQL);
            
            DerivedColumn dResCol = new DerivedColumn(resourceIdColumnAlias, subSQ);
            swCri = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), dResCol, criteriaConst);

        } catch (Exception e) {
            out.log(Level.WARNING, "CreateQuery :Exception from createCGSWCriteria:", e);
        }
        return swCri;
    }

    /**
     * Returns the values of one report column that match searchChar, for a browse list. The
     * column's table and name come from CRColumns, and its display key selects extra joins and
     * filters: scope for computer names, platform and placeholder filters for service pack and OS
     * version, software family and install-user filters for software. OS names come from
     * configured labels with no query. Values are read from the first result column, skipping
     * nulls; on an exception the values read so far are returned.
     */
    public ArrayList getCusQueryList(Long colid, String softwareNameforVersion, String searchChar, String versionStr, String colDataType, String... extraOptions) {
        SelectQuery selectQuery = null;
        ArrayList newColList = null;
        Connection conn = null;
        DataSet ds = null;
        try {
            newColList = new ArrayList();
            AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
            String isMacEnabled = "false";

            // Mac inventory settings are read only when a customer id is set; otherwise "false" is
            // kept and Mac filters below apply.
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            if(customerId != null) {
            	isMacEnabled = agentSettingsUtil.getMacSettingsfromCache(customerId);
            }
            SelectQuery newSQ = new SelectQueryImpl(Table.getTable("CRColumns"));
            newSQ.addSelectColumn(Column.getColumn(null, "*"));
            Criteria newCrit = new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), colid, QueryConstants.EQUAL);
            newSQ.setCriteria(newCrit);
            DataObject colDObj = SyMUtil.getPersistence().get(newSQ);
            out.log(Level.FINE, "Data object CRColumns " + colDObj);

            // For CHAR columns the search becomes a prefix pattern: "all" gives "*" and "Ado"
            // gives "Ado*". Other data types use searchChar unchanged in LIKE.
            if (colDataType.equals("CHAR")) {
                if (searchChar.equals("all")) {
                    searchChar = "*";
                } else {
                    searchChar = searchChar + "*";
                }
            }
            // An unknown column id returns an empty list without running a query.
            if (!colDObj.isEmpty()) {
                Row row = colDObj.getFirstRow("CRColumns");

                String tableName = (String) row.get("TABLE_NAME");
                String columnName = (String) row.get("COLUMN_NAME");
                String displayName = (String) row.get("DISPLAY_NAME");

                out.log(Level.FINE, "Table Name is " + tableName);

                SelectQuery newSQuery = new SelectQueryImpl(Table.getTable(tableName));                
                newSQuery = addFilterSortQuery(newSQuery, tableName, columnName, searchChar);
                // Captures the prefix criteria from addFilterSortQuery; the related-version branch
                // below builds on this captured value.
                Criteria filterCri = newSQuery.getCriteria();                
                String[] junkVal = {"-", "--", "", null};
                if ("dc.common.COMPUTER".equalsIgnoreCase(displayName)
                        || "dc.common.COMP_NAME".equalsIgnoreCase(displayName)) {

                    Join compJoin = new Join(Table.getTable("Resource"), Table.getTable("InvComputer"), new String[] { "RESOURCE_ID" },
                    new String[] { "COMPUTER_ID" }, Join.INNER_JOIN);
                    Join mgdJoin = new Join(Table.getTable("Resource"), Table.getTable("ManagedComputer"), new String[] { "RESOURCE_ID" },
                            new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
                    newSQuery.addJoin(compJoin);
                    newSQuery.addJoin(mgdJoin);
                    filterCri = newSQuery.getCriteria().and(SoMUtil.getInstance().getScopeCriteria());
                    newSQuery.setCriteria(filterCri);
                    
                } else if ("dc.inv.common.Computer_Type".equalsIgnoreCase(displayName)) {

                    String other = "OTHER";
                    String unknown = "UNKNOWN";
                    
                    String imac = "IMAC";
                    String macpro = "MAC_PRO";
                    String macbookair = "MAC_BOOK_AIR";
                    String macbookpro = "MAC_BOOK_PRO";
                    String macmini = "MAC_MINI";
                    
                    Criteria otherCri = new Criteria(Column.getColumn("ComputerType", "COMPUTER_TYPE"), other, QueryConstants.NOT_EQUAL);
                    Criteria unknownCri = new Criteria(Column.getColumn("ComputerType", "COMPUTER_TYPE"), unknown, QueryConstants.NOT_EQUAL);
                    
                    Criteria imacCri = new Criteria(Column.getColumn("ComputerType", "COMPUTER_TYPE"), imac, QueryConstants.NOT_LIKE);
                    Criteria macproCri = new Criteria(Column.getColumn("ComputerType", "COMPUTER_TYPE"), macpro, QueryConstants.NOT_LIKE);
                    Criteria macbookairCri = new Criteria(Column.getColumn("ComputerType", "COMPUTER_TYPE"), macbookair, QueryConstants.NOT_LIKE);
                    Criteria macbookproCri = new Criteria(Column.getColumn("ComputerType", "COMPUTER_TYPE"), macbookpro, QueryConstants.NOT_LIKE);
                    Criteria macminiCri = new Criteria(Column.getColumn("ComputerType", "COMPUTER_TYPE"), macmini, QueryConstants.NOT_LIKE);
                    
                    Criteria typeCri = otherCri.and(unknownCri);
                    // While the Mac setting is "false", the Mac model types are also excluded, in
                    // addition to OTHER and UNKNOWN.
                    if(isMacEnabled.equalsIgnoreCase("false")) {
                    	typeCri = typeCri.and(imacCri).and(macproCri).and(macbookairCri).and(macbookproCri).and(macminiCri);
                    }
                    
                    filterCri = filterCri.and(typeCri);
                    newSQuery.setCriteria(filterCri);
                }else if ("dc.common.OPERATING_SYSTEM".equalsIgnoreCase(displayName)) {
                    Hashtable excludeHash = FilterUtil.getExcludePropertiesHash();
                    List excludeList = FilterUtil.getExclueList("os");
                    // Drops the "*" added above, so "Win*" becomes "Win" for the substring test
                    // against labels.
                    searchChar = searchChar.replace("*", "");
                    for (int i = 0; i < excludeList.size(); i++) {
                        Properties exProp = (Properties) excludeHash.get(excludeList.get(i));
                         Object value = exProp.get("LABEL");
                        if (value != null && value.toString().toLowerCase().contains(searchChar.toLowerCase())) {
                            newColList.add(value);
                        }
                    }
                    out.log(Level.FINE, "CriteriaGroup OS List " + newColList); 
                    // Returns before any connection is opened; the finally block sees null and
                    // closes nothing.
                    return newColList;
                }else if("dc.common.SERVICE_PACK".equalsIgnoreCase(displayName)) {

                    // The service pack query is rebuilt from a fresh SelectQuery, so the filters
                    // and joins from before are discarded and only the prefix search is kept.
                    newSQuery = new SelectQueryImpl(Table.getTable(tableName));
                    newSQuery = addFilterSortQuery(newSQuery, tableName, columnName, searchChar);

                    // Should be a managed computer
                    newSQuery.addJoin(new Join("Computer", "ManagedComputer",
                            new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                    Criteria onlyManagedComputer = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"),
                            Integer.valueOf(SoMUtil.MANAGED), QueryConstants.EQUAL);

                    // Should be windows
                    Criteria noMacLinux = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), Integer.valueOf(1), QueryConstants.EQUAL, false);

                    // Should not be a junk value
                    Criteria noSplChar = new Criteria(Column.getColumn(tableName, columnName), junkVal,
                            QueryConstants.NOT_IN, false);

                    // Should be a windows operating system (for safer side)
                    Criteria onlyWindows = new Criteria(Column.getColumn(tableName, columnName), "*Windows*",
                            QueryConstants.LIKE, false);

                    Criteria criteria1 = newSQuery.getCriteria();
                    Criteria finalCri = noSplChar.and(noMacLinux).and(onlyManagedComputer).and(onlyWindows);

                    if (criteria1 == null) {
                        newSQuery.setCriteria(finalCri);
                    } else {
                        newSQuery.setCriteria(criteria1.and(finalCri));
                    }
                }
                else if("dc.common.OS_VERSION".equalsIgnoreCase(displayName)) {

                    newSQuery = new SelectQueryImpl(Table.getTable(tableName));
                    newSQuery = addFilterSortQuery(newSQuery, tableName, columnName, searchChar);

                    // Should be a managed computer
                    newSQuery.addJoin(new Join("Computer", "ManagedComputer",
                            new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                    Criteria onlyManagedComputer = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"),
                            Integer.valueOf(SoMUtil.MANAGED), QueryConstants.EQUAL);

                    // Platform restriction
                    Criteria nonWindow = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), new int[]{3, 0}, QueryConstants.NOT_IN);
                    // Should not be a junk value
                    Criteria noSplChar = new Criteria(Column.getColumn(tableName, columnName), junkVal,
                            QueryConstants.NOT_IN, false);

                    // Should not be an unknown version
                    Criteria unknown = new Criteria(Column.getColumn(tableName, columnName), "*unknown*",
                            QueryConstants.NOT_LIKE, false);
                    
                    // Should not contain an opening bracket
                    Criteria misformat = new Criteria(Column.getColumn(tableName, columnName), "*(*",
                            QueryConstants.NOT_LIKE, false);

                    Criteria finalCri = noSplChar.and(nonWindow).and(unknown).and(onlyManagedComputer).and(misformat);
                    if(isMacEnabled.equalsIgnoreCase("false")) {
                    	finalCri = finalCri.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), Integer.valueOf(2), QueryConstants.NOT_EQUAL));
                    }
                    
                    Criteria criteria1 = newSQuery.getCriteria();

                    if (criteria1 != null) {
                        newSQuery.setCriteria(finalCri.and(criteria1));
                    }else{
                        newSQuery.setCriteria(finalCri);
                    }
                    List groupList = new ArrayList();
                    groupList.add(new Column(tableName,columnName));
                    GroupByClause groupCl = new GroupByClause(groupList);
                    newSQuery.setGroupByClause(groupCl);
                }else if ("dc.common.SERIAL_NUMBER".equalsIgnoreCase(displayName) || "dc.common.OS_CD_KEY".equalsIgnoreCase(displayName)) {
                    Join composJoin = new Join(Table.getTable(tableName), Table.getTable("InvComputerOSRel"), new String[] { "COMPONENT_ID" },
                            new String[] { "COMPONENT_ID" }, Join.INNER_JOIN);               
                    newSQuery.addJoin(composJoin);
                    Join swJoin = new Join(Table.getTable("InvComputerOSRel"), Table.getTable("InvSW"), new String[] { "SOFTWARE_ID" },
                            new String[] { "SOFTWARE_ID" }, Join.INNER_JOIN);
                    newSQuery.addJoin(swJoin);
                    Criteria osCri = new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), Integer.valueOf(2), QueryConstants.EQUAL);
                    filterCri = filterCri.and(osCri);
                    newSQuery.setCriteria(filterCri);

                }else if ("Software Group Name".equalsIgnoreCase(displayName)) {
                    Join invswJoin = new Join(Table.getTable("InvSW"), Table.getTable("InvGroupedSW"),
                            new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, Join.INNER_JOIN);
                    newSQuery.addJoin(invswJoin);                    
                } else if ("dc.common.SOFTWARE_NAME".equalsIgnoreCase(displayName)
                    || "dc.common.SOFTWARE_VERSION".equalsIgnoreCase(displayName)) {

                    Join invswJoin = new Join("InvSW", "InvSWInstalled", new String[] { "SOFTWARE_ID" },
                            new String[] { "SOFTWARE_ID" }, Join.INNER_JOIN);
                    Join invswinstalluserrel = new Join("InvSWInstalled", "InvSWInstalledToUserRel",
                            new String[] { "COMPONENT_ID" }, new String[] { "SW_INSTALLED_ID" }, Join.LEFT_JOIN);
                    Join invsysUser = new Join("InvSWInstalledToUserRel", "InvSystemUsers",
                            new String[] { "USER_COMPONENT_ID" }, new String[] { "COMPONENT_ID" }, Join.LEFT_JOIN);
                    newSQuery.addJoin(invswJoin);
                    newSQuery.addJoin(invswinstalluserrel);
                    newSQuery.addJoin(invsysUser);

                    Criteria criteria = new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), Integer.valueOf(1), QueryConstants.EQUAL);
                    Criteria systemUserCri = new Criteria(Column.getColumn("InvSystemUsers", "NAME"), new String[] { null, "SYSTEM" }, QueryConstants.IN);
                    // The install-user filter is skipped only when the first extra option is
                    // "SDSuggestion"; with no options it is always applied.
                    if (extraOptions.length <= 0 || !extraOptions[0].equalsIgnoreCase("SDSuggestion")) {
                        criteria = criteria.and(systemUserCri);
                    }

                    Criteria finalCri = criteria;                    
                    // Version searches also drop placeholder versions.
                    if ("dc.common.SOFTWARE_VERSION".equalsIgnoreCase(displayName)) {
                        finalCri = finalCri.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_VERSION"), junkVal,
                                QueryConstants.NOT_IN));
                    }

                    Criteria criteria1 = newSQuery.getCriteria();

                    if (criteria1 != null) {
                        newSQuery.setCriteria(criteria1.and(finalCri));
                    }else{
                        newSQuery.setCriteria(finalCri);
                    }
                }

                // For a related version lookup the criteria become the prefix criteria plus an
                // exact software name match and a test that excludes placeholder versions, set as
                // the query's only criteria. versionStr is read only when the two earlier tests
                // pass.
                if (softwareNameforVersion != null && !softwareNameforVersion.equalsIgnoreCase("")
                        && displayName.equalsIgnoreCase("dc.common.SOFTWARE_VERSION")
                        && versionStr.equalsIgnoreCase("related")) {//only to get based on related software
                    Criteria swVersionCri = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), softwareNameforVersion, QueryConstants.EQUAL);                  
                    filterCri = filterCri.and(swVersionCri).and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_VERSION"), junkVal,
                            QueryConstants.NOT_IN));
                    

                    newSQuery.setCriteria(filterCri);
                }
                RelationalAPI relApi = RelationalAPI.getInstance();                
                conn = relApi.getConnection();
                ds = relApi.executeQuery(newSQuery, conn);

                out.log(Level.FINE, "Browse window DataSet  {0}", ds);
                while (ds.next()) {
                    Object value = ds.getValue(1);
                    if(value!=null){
                        newColList.add(value);
                    }
                }
            }

            out.log(Level.FINE, "List is " + newColList);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception in  getCusQueryList", ex);
        } finally {
            // DataSet and connection are closed separately, each failure logged, so a failed
            // DataSet close does not skip closing the connection.
            if(ds != null) {
                try {
                    ds.close();
                } catch (SQLException ex) {
                    out.log(Level.WARNING, "Exception while closing DataSet  ", ex);
                }
            }            
            if(conn != null) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                    out.log(Level.WARNING, "Exception while closing Connection  ", ex);
                }
            }
        }
        return newColList;
    }

    /**
     * Sets the query's criteria, replacing any present, to a case-insensitive LIKE of searchChar
     * on the column, selects that column alone, and returns distinct values sorted ascending.
     * Example: "Ado*" returns each value starting with "Ado" once, in order.
     */
    public SelectQuery addFilterSortQuery(SelectQuery newSQuery, String tableName, String columnName, String searchChar) {
        try {
            Criteria filterCri = new Criteria(Column.getColumn(tableName, columnName), searchChar, QueryConstants.LIKE, false);
            newSQuery.setCriteria(filterCri);
            newSQuery.addSelectColumn(Column.getColumn(tableName, columnName));
            newSQuery.setDistinct(true);
            SortColumn sortColumn = new SortColumn(Column.getColumn(tableName, columnName), true);
            newSQuery.addSortColumn(sortColumn);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception in  addFilterSortQuery", ex);
        }
        return newSQuery;
    }

    /**
     * Returns the submodule names of the named module in query order; an unknown module or a
     * failed lookup gives an empty list.
     */
    public List subModuleList(String moduleName) {
        List list = new ArrayList();
        Iterator iterator;
        SelectQuery submoduleQuery = new SelectQueryImpl(Table.getTable("CRModule"));
        submoduleQuery.addSelectColumn(Column.getColumn(null, "*"));
        Join modulejoin = new Join(Table.getTable("CRModule"), Table.getTable("CRSubModule"), new String[] { "MODULE_ID" },
                new String[] { "MODULE_ID" }, Join.INNER_JOIN);
        submoduleQuery.addJoin(modulejoin);
        Criteria moduleCri = new Criteria(Column.getColumn("CRModule", "MODULE_NAME"), moduleName, QueryConstants.EQUAL);
        submoduleQuery.setCriteria(moduleCri);

        try {
            DataObject submoduleDO = DataAccess.get(submoduleQuery);

            iterator = submoduleDO.getRows("CRSubModule");
            int i = 0;
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                if (row != null) {
                    String submodulename = (String) row.get("SUB_MODULE_NAME");
                    list.add(submodulename);
                }
                i++;
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while getting subModuleList ", e);
        }
        return list;
    }
    
    /**
     * Builds, but does not run, a query for the given module and submodule names with all columns
     * of both tables; it is null only if construction throws.
     */
    public SelectQuery customGroupModuleQuery(String modulename, String submodulename) {
    	SelectQuery selectQuery = null;
    	try{
            selectQuery = new SelectQueryImpl(Table.getTable("CRModule"));
            selectQuery.addSelectColumn(Column.getColumn(null,"*"));
            Join join = new Join(Table.getTable("CRModule"), Table.getTable("CRSubModule"),
                new String[] { "MODULE_ID" }, new String[] { "MODULE_ID" }, Join.INNER_JOIN);
            selectQuery.addJoin(join);

            Criteria c1 = new Criteria(Column.getColumn("CRModule","MODULE_NAME"), modulename, QueryConstants.EQUAL);
            Criteria c2 = new Criteria(Column.getColumn("CRSubModule","SUB_MODULE_NAME"),submodulename, QueryConstants.EQUAL);
            c1 = c1.and(c2);
            selectQuery.setCriteria(c1);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception in  customGroupModuleQuery", ex);
        }
        return selectQuery;
    }

    /**
     * Builds a query for the displayable columns of one module and submodule, those with
     * DISPLAY_STATUS "true", returning id, display name, status, data type and category, sorted by
     * category order and then display order. The submodule id is tested on both CRSubModule and
     * CRColumns.
     */
    public SelectQuery customReportColumnQuery(Long module_id, Long sub_module_id) {
        SelectQuery query = null;
        try {
            query = new SelectQueryImpl(Table.getTable("CRColumns"));
            query.addJoin(new Join("CRColumns", "CRSubModule", new String[] { "SUB_MODULE_ID" },
                    new String[] { "SUB_MODULE_ID" }, Join.INNER_JOIN));
            query.addJoin(new Join("CRSubModule", "CRModule", new String[] { "MODULE_ID" },
                    new String[] { "MODULE_ID" }, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("CRColumns", "COLUMN_ID"));
            query.addSelectColumn(Column.getColumn("CRColumns", "DISPLAY_NAME"));
            query.addSelectColumn(Column.getColumn("CRColumns", "DISPLAY_STATUS"));
            query.addSelectColumn(Column.getColumn("CRColumns", "DATA_TYPE"));
            query.addSelectColumn(Column.getColumn("CRColumns", "COLUMN_CATEGORY"));

            Criteria moduleCriteria = new Criteria(Column.getColumn("CRModule", "MODULE_ID"), module_id, QueryConstants.EQUAL);
            Criteria subCriteria = new Criteria(Column.getColumn("CRSubModule", "SUB_MODULE_ID"), sub_module_id, QueryConstants.EQUAL);
            Criteria colCriteria = new Criteria(Column.getColumn("CRColumns", "SUB_MODULE_ID"), sub_module_id, QueryConstants.EQUAL);
            Criteria columnCriteria = new Criteria(Column.getColumn("CRColumns", "DISPLAY_STATUS"), "true", QueryConstants.EQUAL);
            Criteria criteria = moduleCriteria.and(subCriteria).and(columnCriteria).and(colCriteria);
            query.setCriteria(criteria);
            SortColumn catetorysortCol = new SortColumn(Column.getColumn("CRColumns", "CATEGORY_ORDER"),true);
            query.addSortColumn(catetorysortCol);
            SortColumn sortColumn = new SortColumn(Column.getColumn("CRColumns", "DISPLAY_ORDER"), true);
            query.addSortColumn(sortColumn);
            out.log(Level.FINE, "Query is  " + query);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception in  customReportColumnQuery", ex);
            ex.printStackTrace();
        }
        return query;
    }

	/**
	 * CreateQuery supplies the select-column, criteria-column, join and join-criteria metadata and
	 * the base query; addCriteria then sets the combined user criteria and setCustomerCriteria
	 * adds the customer restriction. The SQL text is produced only for logging. Any failure along
	 * the way, including a null from addCriteria, returns null.
	 */
	public SelectQuery getCGSelectQuery(CustomReportDetails crd) {
		try {
			CreateQuery creQuery = new CreateQuery();
			DataObject moduleDO = creQuery.getModuleDO(crd.moduleID, crd.subModuleID, crd.selectColumnList);
			DataObject criModuleDO = creQuery.getCriModuleDO(crd.moduleID, crd.subModuleID, crd.criteriaList);
			DataObject joinDO = creQuery.getJoinDO(crd.subModuleID);
			DataObject joinCriteriaDO = creQuery.getJoinCriteriaDO(crd.subModuleID);
			SelectQuery crTempQuery = creQuery.getCRSelectQuery(moduleDO, joinDO, joinCriteriaDO, crd.selectColumnList,criModuleDO);
			SelectQuery crQuery = addCriteria(crTempQuery, crd.criteriaList, criModuleDO);
			crQuery = setCustomerCriteria(crQuery);
			String actualSQL= RelationalAPI.getInstance().getSelectSQL(crQuery);
			out.log(Level.INFO,"***********************************************************************************************\n");
			out.log(Level.INFO,"ActualSQL Query for Criteria Group is "+actualSQL);
			out.log(Level.INFO,"***********************************************************************************************\n");
			return crQuery;
		} catch (Exception e) {
			out.log(Level.WARNING, "CreateQuery :Exception from getCRSelectQuery:", e);
		}
		return null;
	}
    
    /**
     * Returns the DCGSQLQueryRel and ACSQLString rows for the group, empty when no SQL is saved
     * yet; addOrUpdateDCSQLQueryRow picks update or insert from this. A DataAccessException is
     * passed to the caller instead of being logged.
     */
    public DataObject getDynamicCGSQLDO(Long customGroupId) throws DataAccessException{
    	SelectQuery query=new SelectQueryImpl(Table.getTable("DCGSQLQueryRel"));
        List columnList = new ArrayList();
        columnList.add(Column.getColumn(null,"*"));
        query.addSelectColumns(columnList);
        query.addJoin(new Join("DCGSQLQueryRel", "ACSQLString", new String[]{ "QUERYID" }, new String[]{ "QUERYID" }, Join.INNER_JOIN));
        Criteria criGroupID=new Criteria(Column.getColumn("DCGSQLQueryRel","GROUP_RESOURCE_ID"),customGroupId,QueryConstants.EQUAL);
        query.setCriteria(criGroupID);
        DataObject dObj=SyMUtil.getPersistence().get(query);
        return dObj;
    }
}
