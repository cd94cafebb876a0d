package com.adventnet.sym.server.filter;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.config.CollectionUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts filters stored in the Filter, FilterExpression, FilterComponentExpr and
 * FilterComponentParams tables into target JSON.
 */
public class TargetGenerationUtil {

    private static Logger out = Logger.getLogger("ConfigLogger");

    /**
     * Builds the target JSON for every Filter row joined to collectionID through
     * tableToJoinFilter.columnToJoinFilter. allTargets holds one component per filter that
     * produced rows, plus one per filter with dynamic CG classes. It is left out if any conversion
     * fails. tableToJoinFilter must be non-null.
     */
    private static JSONObject generateTargetDataFromOldFilterDOEE(Long collectionID, String tableToJoinFilter, String columnToJoinFilter, Long loginID) throws DataAccessException, JSONException, SyMException {
        boolean isFilterConversionFailed = false;
        boolean isTechMapWithCG = false;
        boolean isTechMapWithRO = false;
        boolean isTechMapWithCGFromDO = false;
        boolean isTechMapWithROFromDO = false;
        boolean isAdminLogin = false;
        boolean isScopeGroupAvail = false;
        JSONObject targetObject = new JSONObject();
        isTechMapWithCGFromDO = isTechMappedWithCG(collectionID, tableToJoinFilter, columnToJoinFilter);
        isTechMapWithROFromDO = isTechMappedWithRO(collectionID, tableToJoinFilter, columnToJoinFilter);
        // Without a login, the CG and RO flags come from the filter data itself, so the user and
        // data mappings always agree in that case.
        if (loginID != null) {
            isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
            isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
            if (!isTechMapWithCG && !isTechMapWithRO) {
                isAdminLogin = true;
            }
        } else {
            isTechMapWithCG = isTechMapWithCGFromDO;
            isTechMapWithRO = isTechMapWithROFromDO;
        }
        // Only FilterToCollection reads the real collection type. Every other join table is
        // treated as collection type 1.
        int collection_type = 1;
        if (tableToJoinFilter.equalsIgnoreCase("FilterToCollection")) {
            collection_type = CollectionUtil.getCollectionType(collectionID);
        }
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Filter"));
        selectQuery.addJoin(new Join("Filter", tableToJoinFilter, new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, 2));
        selectQuery.addJoin(new Join("Filter", "FilterExpression", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, 2));
        selectQuery.addJoin(new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, 2));
        selectQuery.addJoin(new Join("FilterComponentExpr", "FilterComponentParams", new String[]{"FILTER_COMP_EXPR_ID"}, new String[]{"FILTER_COMP_EXPR_ID"}, 1));
        Criteria collectionIDCrit = new Criteria(Column.getColumn(tableToJoinFilter, columnToJoinFilter), collectionID, 0);
        selectQuery.setCriteria(collectionIDCrit);
        selectQuery.addSelectColumn(new Column(null, "*"));
        selectQuery.addSortColumn(new SortColumn(new Column(tableToJoinFilter, "FILTER_ID"), true));
        DataObject filterDO = SyMUtil.getPersistence().get(selectQuery);
        out.log(Level.FINE, "DataObject Obtained : {0}", filterDO);
        JSONArray allTargets = new JSONArray();
        // With no matching rows, allTargets is an empty array.
        if (!filterDO.isEmpty()) {
            Iterator filterIter = filterDO.getRows("Filter");
            while (filterIter.hasNext()) {
                Row filterRow = (Row) filterIter.next();
                // FILTER_TYPE, the operator column and the class id column are unboxed to int, so
                // a null in any of them throws NullPointerException.
                int filterType = (Integer) filterRow.get("FILTER_TYPE");
                Long filterID = (Long) filterRow.get("FILTER_ID");
                // A null netbios name is concatenated as the text "null" in the "netbios/value"
                // entered values.
                String netbiosName = (String) filterRow.get("DOMAIN_NETBIOS_NAME");
                JSONObject singleTargetCompObj = new JSONObject();
                JSONArray singleTargetComponent = new JSONArray();
                JSONObject singleTargetCompObjDCG = new JSONObject();
                JSONArray singleTargetComponentDCG = new JSONArray();
                JSONObject mainDomainRow = getDomainRow(filterRow);
                boolean isMainTargetAlreadySet = false;
                boolean isDynamicCGAvailable = false;
                boolean isMainFilterAvailable = false;
                boolean isScopeGroupFilterAvailable = false;
                boolean isRequiredInRefine = false;
                int mainTargetcatagory = 0;
                // Filter types 5 and 6 use a remote office row as the main target (category 1).
                // All other types use the domain row (category 2).
                if (filterType == 5 || filterType == 6) {
                    isMainTargetAlreadySet = true;
                    mainTargetcatagory = 1;
                } else {
                    mainTargetcatagory = 2;
                }
                int mainTargetType = 0;
                Criteria filterIDCrit = new Criteria(new Column("Filter", "FILTER_ID"), filterID, 0);
                Join filterJoin = new Join("FilterExpression", "Filter", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, 2);
                Iterator filterExprORIter = filterDO.getRows("FilterExpression", filterIDCrit, filterJoin);
                // Exclusions are collected per filter across all of its operator 21 expressions,
                // keyed by class.
                HashMap<Integer, JSONArray> excludeValuesByTargetType = new HashMap<Integer, JSONArray>();
                while (filterExprORIter.hasNext()) {
                    Row filterExpr = (Row) filterExprORIter.next();
                    Long filterExprID = (Long) filterExpr.get("FILTER_EXPRESSION_ID");
                    Criteria filterExprCrit = new Criteria(new Column("FilterExpression", "FILTER_EXPRESSION_ID"), filterExprID, 0);
                    Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, 2);
                    Iterator filterCompIter = filterDO.getRows("FilterComponentExpr", filterExprCrit, filterCompExprJoin);
                    int filterExprOperator = (Integer) filterExpr.get("FILTER_EXPR_OPERATOR");
                    int targetType = 0;
                    int secondaryTarget = 0;
                    if (filterExprOperator == 22) {
                        JSONArray rowValues = new JSONArray();
                        JSONArray rowValuesDCG = new JSONArray();
                        JSONArray rowValuesScopeGroup = new JSONArray();
                        int order = 1;
                        int orderDCG = 1;
                        int orderScopeGrp = 1;
                        while (filterCompIter.hasNext()) {
                            JSONObject rowValue = new JSONObject();
                            Row filterCompExprRow = (Row) filterCompIter.next();
                            String value = (String) filterCompExprRow.get("FILTER_COMP_VALUE");
                            targetType = (Integer) filterCompExprRow.get("FILTER_CLASS_ID");
                            // Class 51 is treated as class 1 from here on, in both passes.
                            if (targetType == 51) {
                                targetType = 1;
                            }
                            Long filterCompExpr = (Long) filterCompExprRow.get("FILTER_COMP_EXPR_ID");
                            // For class 1 the netbios name is shown and entered, and the component
                            // value becomes idValue.
                            if (targetType == 1) {
                                rowValue.put("targetDisplayText", netbiosName);
                                rowValue.put("enteredValue", netbiosName);
                                rowValue.put("idValue", value);
                            } else {
                                rowValue.put("targetDisplayText", value);
                                rowValue.put("enteredValue", value);
                                rowValue.put("idValue", value); // if resource GUID param is present then this value will be replaced later in this loop.
                            }
                            rowValue.put("isTargetValid", true);
                            rowValue.put("domain", netbiosName);
                            Criteria filterCompParamIDCrit = new Criteria(new Column("FilterComponentParams", "FILTER_COMP_EXPR_ID"), filterCompExpr, 0);
                            Criteria filterCompParamNameCrit = new Criteria(new Column("FilterComponentParams", "FC_PARAM_NAME"), "RESOURCE_GUID", 0);
                            Criteria filterCompParamCrit = filterCompParamNameCrit.and(filterCompParamIDCrit);
                            Iterator filterCompParamIter = filterDO.getRows("FilterComponentParams", filterCompParamCrit);
                            // The criteria match only RESOURCE_GUID rows. If several match, the
                            // last one sets idValue.
                            while (filterCompParamIter.hasNext()) {
                                Row filterCompParam = (Row) filterCompParamIter.next();
                                String paramName = (String) filterCompParam.get("FC_PARAM_NAME");
                                String paramValue = (String) filterCompParam.get("FC_PARAM_VALUE");
                                if (paramName.equalsIgnoreCase("RESOURCE_GUID")) {
                                    rowValue.put("idValue", paramValue);
                                } else if (paramName.equalsIgnoreCase("EXCLUDE_SUB_OU")) {
                                    rowValue.put("excludeChild", paramValue);
                                }
                            }

                            if (isTechMapWithCGFromDO) {

                                // Under a CG mapping, class 30 components are skipped entirely:
                                // they add no row, no order step, and have no effect on the flags.
                                if (targetType == 30) {
                                    continue;
                                }

                                // In collection type 1, class 16 marks the refine row as needed
                                // instead of marking a scope group. Every other case sets the
                                // scope group flag.
                                if (targetType == 16 && collection_type == 1) {
                                    isRequiredInRefine = true;
                                } else {
                                    isScopeGroupFilterAvailable = true;
                                }

                                if (targetType == 7 || targetType == 9) {
                                    rowValue.put("enteredValue", netbiosName + "/" + value);
                                }
                                rowValue.put("order", orderScopeGrp);
                                orderScopeGrp++;

                                rowValuesScopeGroup.put(rowValue);
                                // secondaryTarget keeps the class of the last component seen, so
                                // the single refine row built below takes its target type from
                                // that component alone.
                                secondaryTarget = targetType;

                                // Class 16 in collection type 2 with a CG-mapped user cannot be
                                // converted, so this marks the whole result as failed.
                                if (targetType == 16) {
                                    if (collection_type == 2) {
                                        if (isTechMapWithCG) {
                                            isFilterConversionFailed = true;
                                        }
                                    }
                                }

                            } else {
                                // Classes 25, 8 and 18 go into a separate dynamic CG component.
                                // All other classes become refine values of the main component,
                                // entered as "netbios/value".
                                if (targetType == 25 || targetType == 8 || targetType == 18) {
                                    rowValue.put("order", orderDCG);
                                    orderDCG++;
                                    rowValuesDCG.put(rowValue);
                                    isDynamicCGAvailable = true;
                                    secondaryTarget = targetType;
                                } else {
                                    rowValue.put("enteredValue", netbiosName + "/" + value);
                                    rowValue.put("order", order);
                                    order++;
                                    // mainTargetType ends as the class of the last main component.
                                    // The refine row type below and the exclusion checks in the
                                    // second pass rely on it.
                                    mainTargetType = targetType;
                                    rowValues.put(rowValue);
                                    isMainFilterAvailable = true;
                                }
                            }
                        }
                        // Under a CG mapping, the main row is the domain row unless the user is
                        // CG-mapped (or, without a login, the filter data is). In that case it is
                        // a CG row built from this filter's CG map.
                        if (isTechMapWithCGFromDO) {
                            if (!isTechMapWithCG) {
                                singleTargetComponent.put(mainDomainRow);
                            } else {
                                List cgList = getCGListFromFilterCGMap(filterID);
                                JSONObject mainCGRow = createCGTargetRow(true, 3, cgList);
                                JSONObject targetRowJSON1 = new JSONObject();
                                targetRowJSON1.put("singleTargetRow", mainCGRow);
                                singleTargetComponent.put(targetRowJSON1);
                            }
                            // The refine row is added when any scope-group component was seen, or
                            // when class 16 needs refining and the user is not CG-mapped.
                            // Otherwise only the main row is kept.
                            if (isScopeGroupFilterAvailable || (isRequiredInRefine && !isTechMapWithCG)) {
                                JSONObject rowProperties1 = new JSONObject();
                                rowProperties1.put("isMainTarget", false);
                                rowProperties1.put("targetType", getTargetTypeFromFilterClassID(secondaryTarget));
                                rowProperties1.put("isExclude", false);
                                JSONObject targetRowValue1 = new JSONObject();
                                JSONObject targetRowJSON1 = new JSONObject();
                                targetRowValue1.put("rowProperties", rowProperties1);
                                targetRowValue1.put("rowValues", rowValuesScopeGroup);
                                targetRowJSON1.put("singleTargetRow", targetRowValue1);
                                singleTargetComponent.put(targetRowJSON1);
                            }
                        } else {
                            if (isMainFilterAvailable) {
                                JSONObject rowProperties = new JSONObject();
                                if (mainTargetcatagory == 1) {
                                    JSONObject mainRemoteOfficeRow = getRemoteOfficeRow(filterRow);
                                    singleTargetComponent.put(mainRemoteOfficeRow);
                                } else {
                                    singleTargetComponent.put(mainDomainRow);
                                }
                                // Class 52 adds a second domain row instead of a refine row. Class
                                // 1 adds nothing beyond the main row.
                                if (mainTargetType == 52) {
                                    JSONObject domainRefineRow = getDomainRow(filterRow);
                                    singleTargetComponent.put(domainRefineRow);
                                } else if (mainTargetType != 1) {
                                    rowProperties.put("isMainTarget", false); // isMainTarget marks the main (domain) row; every other source row is a refine target
                                    rowProperties.put("targetType", getTargetTypeFromFilterClassID(mainTargetType));
                                    rowProperties.put("isExclude", false);

                                    JSONObject targetRowValue = new JSONObject();
                                    JSONObject targetRowJSON = new JSONObject();
                                    targetRowValue.put("rowProperties", rowProperties);
                                    targetRowValue.put("rowValues", rowValues);
                                    targetRowJSON.put("singleTargetRow", targetRowValue);
                                    singleTargetComponent.put(targetRowJSON);
                                }
                            }

                        }
                        // The dynamic CG component carries its own main row. For remote office
                        // filters it adds the remote office row, plus the exclude domain row when
                        // that row is not empty.
                        if (isDynamicCGAvailable) {
                            if (mainTargetcatagory == 1) {
                                JSONObject mainRemoteOfficeRow = getRemoteOfficeRow(filterRow);
                                singleTargetComponentDCG.put(mainRemoteOfficeRow);
                                JSONObject excludeRowForRODomain = getExludeDomainRowForRO(filterRow);
                                if (excludeRowForRODomain.length() > 0) {
                                    singleTargetComponentDCG.put(excludeRowForRODomain);
                                }
                            } else {
                                singleTargetComponentDCG.put(mainDomainRow);
                            }

                            JSONObject rowProperties1 = new JSONObject();
                            rowProperties1.put("isMainTarget", false);
                            rowProperties1.put("targetType", getTargetTypeFromFilterClassID(secondaryTarget));
                            rowProperties1.put("isExclude", false);
                            JSONObject targetRowValue1 = new JSONObject();
                            JSONObject targetRowJSON1 = new JSONObject();
                            targetRowValue1.put("rowProperties", rowProperties1);
                            targetRowValue1.put("rowValues", rowValuesDCG);
                            targetRowJSON1.put("singleTargetRow", targetRowValue1);
                            singleTargetComponentDCG.put(targetRowJSON1);
                        }
                    }
                }

                // Second pass over the same expressions, handling only operator 21 rows as
                // exclusions. It must run after the operator 22 pass because it reads the
                // mainTargetType set there, and its exclusions are appended at the end to the
                // components that pass built.
                Iterator filterExprANDIter = filterDO.getRows("FilterExpression", filterIDCrit, filterJoin);
                while (filterExprANDIter.hasNext()) {
                    Row filterExpr = (Row) filterExprANDIter.next();
                    Long filterExprID = (Long) filterExpr.get("FILTER_EXPRESSION_ID");
                    Criteria filterExprCrit = new Criteria(new Column("FilterExpression", "FILTER_EXPRESSION_ID"), filterExprID, 0);
                    Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, 2);
                    Iterator filterCompIter = filterDO.getRows("FilterComponentExpr", filterExprCrit, filterCompExprJoin);
                    int filterExprOperator = (Integer) filterExpr.get("FILTER_EXPR_OPERATOR");
                    int targetType = 0;
                    if (filterExprOperator == 21) {
                        JSONArray rowValues = new JSONArray();
                        int order = 1;
                        // Orders are counted per class. The first row of a class takes the running
                        // order, and later rows of that class add one to that class's last order.
                        // Example, when every row reaches the exclude branch: classes 3, 3, 2 give
                        // orders 1, 2, 3, and classes 3, 2, 3 give orders 1, 2, 2.
                        HashMap orderMap = new HashMap();
                        while (filterCompIter.hasNext()) {
                            JSONObject rowValue = new JSONObject();
                            Row filterCompExprRow = (Row) filterCompIter.next();
                            String value = (String) filterCompExprRow.get("FILTER_COMP_VALUE");
                            targetType = (Integer) filterCompExprRow.get("FILTER_CLASS_ID");
                            Long filterCompExpr = (Long) filterCompExprRow.get("FILTER_COMP_EXPR_ID");
                            String idValue = value; // default idValue when there is no RESOURCE_GUID parameter; replaced below if the component has one.
                            Criteria filterCompParamIDCrit = new Criteria(new Column("FilterComponentParams", "FILTER_COMP_EXPR_ID"), filterCompExpr, 0);
                            Criteria filterCompParamNameCrit = new Criteria(new Column("FilterComponentParams", "FC_PARAM_NAME"), "RESOURCE_GUID", 0);
                            Criteria filterCompParamCrit = filterCompParamNameCrit.and(filterCompParamIDCrit);
                            Iterator filterCompParamIter = filterDO.getRows("FilterComponentParams", filterCompParamCrit);
                            if (filterCompParamIter.hasNext()) {
                                Row filterCompParam = (Row) filterCompParamIter.next();
                                idValue = (String) filterCompParam.get("FC_PARAM_VALUE");
                            }
                            if (targetType == 51) {
                                targetType = 1;
                            }
                            // For class 52 the display and entered text take the RESOURCE_GUID
                            // value, or the component value if there is none, and idValue takes
                            // the component value.
                            if (targetType == 52) {
                                String tempValue = value;
                                value = idValue;
                                idValue = tempValue;
                            }

                            Integer orderValue = order;
                            if (orderMap.get(targetType) != null) {
                                orderValue = Integer.valueOf(orderMap.get(targetType).toString());
                                orderValue +=1;
                            }
                            orderMap.put(targetType, orderValue);
                            rowValue.put("targetDisplayText", value);
                            rowValue.put("enteredValue", value);
                            rowValue.put("order", orderValue);
                            rowValue.put("idValue", idValue);
                            rowValue.put("isTargetValid", true);
                            if (targetType == 16 || targetType == 3 || targetType == 4 || targetType == 2 || targetType == 9 || targetType == 7) {
                                rowValue.put("domain", netbiosName);
                                rowValue.put("enteredValue", netbiosName + "/" + value);
                            }
                            rowValues.put(rowValue);
                            // Excluding the same class as the last main component, for these
                            // classes, makes the whole conversion fail. mainTargetType stays 0
                            // when no main component was seen, so this cannot match then.
                            if ((mainTargetType == targetType) && (targetType == 9 || targetType == 3 || targetType == 8 || targetType == 1 || targetType == 51)) {
                                isFilterConversionFailed = true;
                            } else if (targetType == 16 && isTechMapWithCGFromDO && isTechMapWithCG) {
                                if (collection_type == 2) {
                                    isFilterConversionFailed = true;
                                }
                            } else {
                                putExcludeValuesInHash(targetType, rowValue, excludeValuesByTargetType);
                                order += 1;
                            }
                        }
                    }
                }

                // The main component is added only if some row went into it. The same exclusion
                // map is appended to both the main component and the dynamic CG component, so each
                // gets the same exclude rows.
                if (singleTargetComponent.length() > 0) {
                    addExcludeTargetRowsToTargetData(excludeValuesByTargetType, singleTargetComponent);
                    singleTargetCompObj.put("singleTargetComponent", singleTargetComponent);
                    allTargets.put(singleTargetCompObj);
                }
                if (isDynamicCGAvailable) {
                    addExcludeTargetRowsToTargetData(excludeValuesByTargetType, singleTargetComponentDCG);
                    singleTargetCompObjDCG.put("singleTargetComponent", singleTargetComponentDCG);
                    allTargets.put(singleTargetCompObjDCG);
                }
            }
        }
        // One failure in any filter or expression drops allTargets for the whole collection. The
        // two mapping flags are returned either way.
        if (!(isFilterConversionFailed)) {
            targetObject.put("allTargets", allTargets);
        }
        targetObject.put("isTechMapWithCG", isTechMapWithCG);
        targetObject.put("isTechMapWithRO", isTechMapWithRO);
        return targetObject;
    }

}
