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
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.config.CollectionUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetGenerationUtil {

    private static Logger out = Logger.getLogger("ConfigLogger");

    /*
     * Builds the target JSON of a collection from its old filter rows. Expressions with operator 22
     * give the include rows, expressions with operator 21 give the exclude rows.
     */
    private static JSONObject generateTargetDataFromOldFilterDOEE(Long collectionID, String tableToJoinFilter, String columnToJoinFilter, Boolean isScheduleCollection) throws DataAccessException, JSONException, SyMException {

        boolean isFilterConversionFailed = false, isTechMapWithCG = false, isTechMapWithRO = false, isTechMapWithCGFromDO = false, isTechMapWithROFromDO = false, isAdminLogin = false, isScopeGroupAvail = false;
        JSONObject targetObject = new JSONObject();

        isTechMapWithCGFromDO = isTechMappedWithCG(collectionID, tableToJoinFilter, columnToJoinFilter);
        isTechMapWithROFromDO = isTechMappedWithRO(collectionID, tableToJoinFilter, columnToJoinFilter);

        // Stays 1 unless the join table is FilterToCollection, so the checks on collection type 2
        // apply only there.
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
        // An empty result still yields an empty allTargets array, unless a conversion failed.
        if (!filterDO.isEmpty()) {
            Iterator filterIter = filterDO.getRows("Filter");
            while (filterIter.hasNext()) {
                Row filterRow = (Row) filterIter.next();
                int filterType = (int) filterRow.get("FILTER_TYPE");
                Long filterID = (Long) filterRow.get("FILTER_ID");
                String netbiosName = (String) filterRow.get("DOMAIN_NETBIOS_NAME");
                JSONObject singleTargetCompObj = new JSONObject();
                JSONArray singleTargetComponent = new JSONArray();
                JSONObject singleTargetCompObjDCG = new JSONObject();
                JSONArray singleTargetComponentDCG = new JSONArray();
                // Built once per filter and may be put into both the main and the dynamic group
                // component, so both then hold the same JSONObject. For filter types 1 and 5 this
                // runs a domain lookup even when a remote office row is used as the main target.
                JSONObject mainDomainRow = getDomainRow(filterRow);
                boolean isMainTargetAlreadySet = false, isDynamicCGAvailable = false;
                boolean isMainFilterAvailable = false;
                boolean isScopeGroupFilterAvailable = false;
                boolean isRequiredInRefine = false;
                int mainTargetcatagory = 0;
                // Types 5 and 6 use a remote office row as the main target; every other type uses
                // the domain row.
                if (filterType == 5 || filterType == 6) {
                    isMainTargetAlreadySet = true;
                    mainTargetcatagory = 1;
                } else {
                    mainTargetcatagory = 2;
                }
                // Holds the class ID of the last main row added in the include pass and is read
                // again in the exclude pass, so the include pass must run first. It stays 0 when
                // the filter has no main rows, and then no exclude can match it.
                int mainTargetType = 0;
                Criteria filterIDCrit = new Criteria(new Column("Filter", "FILTER_ID"), filterID, 0);
                Join filterJoin = new Join("FilterExpression", "Filter", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, 2);
                Iterator filterExprORIter = filterDO.getRows("FilterExpression", filterIDCrit, filterJoin);
                HashMap<Integer, JSONArray> excludeValuesByTargetType = new HashMap<>();
                while (filterExprORIter.hasNext()) {
                    Row filterExpr = (Row) filterExprORIter.next();
                    Long filterExprID = (Long) filterExpr.get("FILTER_EXPRESSION_ID");
                    Criteria filterExprCrit = new Criteria(new Column("FilterExpression", "FILTER_EXPRESSION_ID"), filterExprID, 0);
                    Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, 2);
                    Iterator filterCompIter = filterDO.getRows("FilterComponentExpr", filterExprCrit, filterCompExprJoin);
                    int filterExprOperator = (int) filterExpr.get("FILTER_EXPR_OPERATOR");
                    int filterClassID = 0;
                    int secondaryTarget = 0;
                    if (filterExprOperator == 22) {
                        JSONArray rowValues = new JSONArray();
                        JSONArray rowValuesDCG = new JSONArray();
                        JSONArray rowValuesScopeGroup = new JSONArray();
                        // Row orders start at 1; the main domain row uses 0.
                        int order = 1;
                        int orderDCG = 1;
                        int orderScopeGrp = 1;
                        while (filterCompIter.hasNext()) {
                            JSONObject rowValue = new JSONObject();
                            Row filterCompExprRow = (Row) filterCompIter.next();
                            String value = (String) filterCompExprRow.get("FILTER_COMP_VALUE");
                            filterClassID = (int) filterCompExprRow.get("FILTER_CLASS_ID");
                            // Class 51 is handled as class 1 from here on.
                            if (filterClassID == 51) {
                                filterClassID = 1;
                            }
                            Long filterCompExpr = ((Long) filterCompExprRow.get("FILTER_COMP_EXPR_ID"));
                            // Class 1 shows the NetBIOS name. idValue starts as the component
                            // value and is replaced below when a RESOURCE_GUID parameter exists.
                            if (filterClassID == 1) {
                                rowValue.put("targetDisplayText", netbiosName);
                                rowValue.put("enteredValue", netbiosName);
                                rowValue.put("idValue", value);
                            } else {
                                rowValue.put("targetDisplayText", value);
                                rowValue.put("enteredValue", value);
                                rowValue.put("idValue", value);
                            }
                            rowValue.put("isTargetValid", true);
                            rowValue.put("domain", netbiosName);

                            Criteria filterCompParamIDCrit = new Criteria(new Column("FilterComponentParams", "FILTER_COMP_EXPR_ID"), filterCompExpr, 0);
                            Criteria filterCompParamNameCrit = new Criteria(new Column("FilterComponentParams", "FC_PARAM_NAME"), "RESOURCE_GUID", 0);
                            Criteria filterCompParamCrit = filterCompParamNameCrit.and(filterCompParamIDCrit);
                            Iterator filterCompParamIter = filterDO.getRows("FilterComponentParams", filterCompParamCrit);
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

                            if (isTechMapWithCGFromDO) { //If managed with Computer Group

                                // Under computer group mapping, class 30 rows are always dropped
                                // and class 16 rows are dropped for collection type 1. For type 2
                                // they are kept but fail the conversion below.
                                if (filterClassID == 30 || (filterClassID == 16 && collection_type == 1)) {
                                    continue;
                                }
                                isScopeGroupFilterAvailable = true;
                                // On this path only classes 7 and 9 get the "netbios/value" form;
                                // other scope rows keep the plain value.
                                if (filterClassID == 7 || filterClassID == 9) {
                                    rowValue.put("enteredValue", netbiosName + "/" + value);
                                }
                                rowValue.put("order", orderScopeGrp);
                                orderScopeGrp++;
                                rowValuesScopeGroup.put(rowValue);
                                // Taken from the last row kept. When an expression mixes class
                                // IDs, the whole scope group row takes the type of the last one,
                                // and the dynamic group row does the same.
                                secondaryTarget = filterClassID;
                                if (filterClassID == 16 && collection_type == 2) {
                                    isFilterConversionFailed = true;
                                }
                            } else {

                                if (filterClassID == 25 || filterClassID == 8 || filterClassID == 18) {
                                    rowValue.put("order", orderDCG);
                                    orderDCG++;
                                    rowValuesDCG.put(rowValue);
                                    isDynamicCGAvailable = true;
                                    secondaryTarget = filterClassID;
                                    continue; //These target types go to the dynamic group component, not to the main rows
                                }
                                // Main rows always show "netbios/value", whatever their class.
                                rowValue.put("enteredValue", netbiosName + "/" + value);
                                rowValue.put("order", order);
                                order++;
                                // Overwritten for each row, so the last main row decides the
                                // refine row type below and the exclude checks in the second pass.
                                mainTargetType = filterClassID;
                                rowValues.put(rowValue);
                                isMainFilterAvailable = true;
                            }
                        }

                        // With computer group mapping, the main row is the group row built from
                        // the filter's group map. The scope group row is added only when some row
                        // survived the skips above.
                        if (isTechMapWithCGFromDO) {
                            List cgList = getCGListFromFilterCGMap(filterID);
                            JSONObject mainCGRow = createCGTargetRow(true, 3, cgList);
                            JSONObject targetRowJSON1 = new JSONObject();
                            targetRowJSON1.put("singleTargetRow", mainCGRow);
                            singleTargetComponent.put(targetRowJSON1);
                            if (isScopeGroupFilterAvailable) {
                                JSONObject rowProperties1 = new JSONObject();
                                rowProperties1.put("isMainTarget", false);
                                rowProperties1.put("targetType", getTargetTypeFromFilterClassID(secondaryTarget));
                                rowProperties1.put("isExclude", false);
                                JSONObject targetRowValue1 = new JSONObject();
                                JSONObject targetRowJSON2 = new JSONObject();
                                targetRowValue1.put("rowProperties", rowProperties1);
                                targetRowValue1.put("rowValues", rowValuesScopeGroup);
                                targetRowJSON2.put("singleTargetRow", targetRowValue1);
                                singleTargetComponent.put(targetRowJSON2);
                            }
                        } else if (isMainFilterAvailable) {
                            JSONObject rowProperties = new JSONObject();

                            if (mainTargetcatagory == 1) {
                                JSONObject mainRemoteOfficeRow = getRemoteOfficeRow(filterRow);
                                singleTargetComponent.put(mainRemoteOfficeRow);
                            } else {
                                singleTargetComponent.put(mainDomainRow);
                            }
                            // For class 52 a second domain row is added and the collected
                            // rowValues are not used. For class 1 the main row stands alone.
                            if (mainTargetType == 52) {
                                JSONObject domainRefineRow = getDomainRow(filterRow);
                                singleTargetComponent.put(domainRefineRow);
                            } else if (mainTargetType != 1) {
                                rowProperties.put("isMainTarget", false);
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

                        // The dynamic group component repeats the main row. For remote offices it
                        // also takes the exclude domain row when that row is not empty.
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

                // This second walk over the same expressions is separate so that excludes see the
                // final mainTargetType. Only operator 21 is handled here.
                Iterator filterExprANDIter = filterDO.getRows("FilterExpression", filterIDCrit, filterJoin);
                while (filterExprANDIter.hasNext()) {
                    Row filterExpr = (Row) filterExprANDIter.next();
                    Long filterExprID = (Long) filterExpr.get("FILTER_EXPRESSION_ID");
                    Criteria filterExprCrit = new Criteria(new Column("FilterExpression", "FILTER_EXPRESSION_ID"), filterExprID, 0);
                    Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, 2);
                    Iterator filterCompIter = filterDO.getRows("FilterComponentExpr", filterExprCrit, filterCompExprJoin);
                    int filterExprOperator = (int) filterExpr.get("FILTER_EXPR_OPERATOR");
                    int filterClassID = 0;
                    if (filterExprOperator == 21) {
                        JSONArray rowValues = new JSONArray();
                        int order = 1;
                        // Order is counted per class ID, but the first row of a new class takes
                        // the shared counter. For classes 3, 3, 7 the orders are 1, 2, 3; for 3,
                        // 7, 3 they are 1, 2, 2.
                        HashMap orderMap = new HashMap();

                        while (filterCompIter.hasNext()) {
                            JSONObject rowValue = new JSONObject();
                            Row filterCompExprRow = (Row) filterCompIter.next();
                            String value = (String) filterCompExprRow.get("FILTER_COMP_VALUE");
                            filterClassID = (int) filterCompExprRow.get("FILTER_CLASS_ID");
                            Long filterCompExpr = ((Long) filterCompExprRow.get("FILTER_COMP_EXPR_ID"));
                            String idValue = value;
                            Criteria filterCompParamIDCrit = new Criteria(new Column("FilterComponentParams", "FILTER_COMP_EXPR_ID"), filterCompExpr, 0);
                            Criteria filterCompParamNameCrit = new Criteria(new Column("FilterComponentParams", "FC_PARAM_NAME"), "RESOURCE_GUID", 0);
                            Criteria filterCompParamCrit = filterCompParamNameCrit.and(filterCompParamIDCrit);
                            Iterator filterCompParamIter = filterDO.getRows("FilterComponentParams", filterCompParamCrit);
                            // Only the first RESOURCE_GUID parameter is used. Without one, the
                            // component value doubles as idValue.
                            if (filterCompParamIter.hasNext()) {
                                Row filterCompParam = (Row) filterCompParamIter.next();
                                idValue = (String) filterCompParam.get("FC_PARAM_VALUE");
                            }

                            // Mapped after the parameter lookup but before ordering, so classes 51
                            // and 1 share one order sequence and one exclude row.
                            if (filterClassID == 51) {
                                filterClassID = 1;
                            }
                            // For class 52 the parameter value is displayed and the component
                            // value becomes idValue.
                            if (filterClassID == 52) {
                                String tempValue = value;
                                value = idValue;
                                idValue = tempValue;
                            }
                            Integer orderValue = order;
                            if (orderMap.get(filterClassID) != null) {
                                orderValue = new Integer(orderMap.get(filterClassID).toString());
                                orderValue++;
                            }
                            orderMap.put(filterClassID, orderValue);
                            rowValue.put("targetDisplayText", value);
                            rowValue.put("enteredValue", value);
                            rowValue.put("order", orderValue);
                            rowValue.put("idValue", idValue);
                            rowValue.put("isTargetValid", true);
                            // These classes carry the domain and show "netbios/value", e.g.
                            // "CORP/Sales" for domain CORP and value Sales.
                            if (filterClassID == 16
                                    || filterClassID == 3
                                    || filterClassID == 4
                                    || filterClassID == 2
                                    || filterClassID == 9
                                    || filterClassID == 7) {
                                rowValue.put("domain", netbiosName);
                                rowValue.put("enteredValue", netbiosName + "/" + value);
                            }
                            rowValues.put(rowValue);

                            // Excluding the same class as the main target (9, 3, 8 or 1) marks the
                            // whole collection as failed, not just this filter. Neither this row
                            // nor a class 16 row under computer group mapping reaches
                            // excludeValuesByTargetType, so they are never output, and the shared
                            // order counter does not advance for them.
                            if ((mainTargetType == filterClassID) && (filterClassID == 9 || filterClassID == 3 || filterClassID == 8 || filterClassID == 1 || filterClassID == 51)) {
                                isFilterConversionFailed = true;
                            } else if (filterClassID == 16 && isTechMapWithCGFromDO) {
                                if (collection_type == 2) {
                                    isFilterConversionFailed = true;
                                }
                            } else {
                                putExcludeValuesInHash(filterClassID, rowValue, excludeValuesByTargetType);
                                order++;
                            }
                        }
                    }
                }
                // Excludes are appended to every component that is output, so the main and dynamic
                // group components share the same exclude row objects. When neither component is
                // output, the excludes are dropped.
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
        // One failed conversion in any filter drops allTargets from the result. The two mapping
        // flags are returned either way.
        if (isFilterConversionFailed == false) {
            targetObject.put("allTargets", allTargets);
        }
        targetObject.put("isTechMapWithCG", isTechMapWithCGFromDO);
        targetObject.put("isTechMapWithRO", isTechMapWithROFromDO);
        return targetObject;
    }

    /**
     * Appends one exclude row per class ID, typed from that class, holding every exclude value
     * collected for it.
     */
    private static void addExcludeTargetRowsToTargetData(HashMap<Integer, JSONArray> excludeTargetsMap, JSONArray singleTargetComponent) throws JSONException {
        // HashMap key order is unspecified, so exclude rows of different classes may come out in
        // any order.
        Set<Integer> excludeTargetTypes = excludeTargetsMap.keySet();
        Iterator<Integer> keySetIterator = excludeTargetTypes.iterator();
        while (keySetIterator.hasNext()) {
            int filterClassID = keySetIterator.next();
            JSONArray rowValues = new JSONArray();
            rowValues = excludeTargetsMap.get(filterClassID);
            JSONObject rowProperties = new JSONObject();
            rowProperties.put("isMainTarget", false);
            rowProperties.put("isExclude", true);
            rowProperties.put("targetType", getTargetTypeFromFilterClassID(filterClassID));
            JSONObject targetRowValue = new JSONObject();
            JSONObject targetRowJSON = new JSONObject();
            targetRowValue.put("rowProperties", rowProperties);
            targetRowValue.put("rowValues", rowValues);
            targetRowJSON.put("singleTargetRow", targetRowValue);
            singleTargetComponent.put(targetRowJSON);
        }
    }

    /**
     * Appends rowValue to the list for its class ID and creates that list on first use.
     */
    private static void putExcludeValuesInHash(int filterClassID, JSONObject rowValue, HashMap excludeHash) {
        JSONArray values;
        if (excludeHash.containsKey(filterClassID)) {
            values = (JSONArray) excludeHash.get(filterClassID);
        } else {
            values = new JSONArray();
        }
        values.put(rowValue);
        excludeHash.put(filterClassID, values);
    }

    /**
     * Builds the domain main-target row from a Filter row. targetType is always 4 and order is 0.
     * isMainTarget is true only for filter types 1 and 2.
     */
    private static JSONObject getDomainRow(Row mainTargetRow) throws JSONException, SyMException, DataAccessException {
        JSONObject mainTargetRowJSON = new JSONObject();
        JSONObject mainTargetObject = new JSONObject();
        int filterType = (int) mainTargetRow.get("FILTER_TYPE");

        JSONArray rowValues = new JSONArray();
        JSONObject rowValue = new JSONObject();

        JSONObject mainTargetProperties = new JSONObject();

        String value = (String) mainTargetRow.get("DOMAIN_NETBIOS_NAME");
        String idValue = value;

        // For types 1 and 5, idValue becomes the AD domain name of the managed domain whose
        // resource name matches the NetBIOS name. Other types keep the NetBIOS name as idValue.
        if (filterType == 1 || filterType == 5) {
            Criteria domainNameCrit = new Criteria(new Column("Resource", "NAME"), value, 0, false);
            DataObject domainDO = WANUtil.getInstance().getBranchDomainDO(domainNameCrit);
            Row managedDomainRow = domainDO.getFirstRow("ManagedDomain");
            idValue = (String) managedDomainRow.get("AD_DOMAIN_NAME");
        }

        rowValue.put("targetDisplayText", value);
        rowValue.put("enteredValue", value);
        rowValue.put("order", 0);
        rowValue.put("isTargetValid", true);
        rowValue.put("idValue", idValue);
        rowValues.put(rowValue);

        if (filterType == 1 || filterType == 2) {
            mainTargetProperties.put("isMainTarget", true);
        } else {
            mainTargetProperties.put("isMainTarget", false);
        }
        mainTargetProperties.put("targetType", 4);

        mainTargetProperties.put("isExclude", false);

        mainTargetObject.put("rowProperties", mainTargetProperties);
        mainTargetObject.put("rowValues", rowValues);

        mainTargetRowJSON.put("singleTargetRow", mainTargetObject);

        return mainTargetRowJSON;

    }

}
