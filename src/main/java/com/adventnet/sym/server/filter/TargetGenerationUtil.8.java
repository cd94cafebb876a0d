package com.adventnet.sym.server.filter;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetGenerationUtil {

    /**
     * Returns true when at least one Filter row of FILTER_TYPE 8 is linked to the collection
     * through the given join table and column. An empty result gives false.
     */
    private static boolean targetsInNewFilterFramework(Long collectionID, String tableToJoin,  String columnToJoinFilter) throws DataAccessException {

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Filter"));
        selectQuery.addJoin(new Join("Filter", tableToJoin,
                new String[]{"FILTER_ID"},
                new String[]{"FILTER_ID"},
                Join.INNER_JOIN));
        
        Criteria collnIDCrit = new Criteria(Column.getColumn(tableToJoin, columnToJoinFilter), collectionID, QueryConstants.EQUAL);
        selectQuery.setCriteria(collnIDCrit.and((new Criteria(new Column("Filter", "FILTER_TYPE"), Integer.valueOf(8), QueryConstants.EQUAL))));
        selectQuery.addSelectColumn(new Column(null, "*"));

        DataObject targetDO = SyMUtil.getPersistence().get(selectQuery);

        if (targetDO.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds the target JSON for one collection. allTargets holds one singleTargetComponent array
     * per filter. isUserConfigBasedOnROorWG is a string, "true" or "false", not a boolean.
     * allTargets is left out when any filter fails conversion.
     */
    private static JSONObject generateTargetDataFromNewFilterDO(Long collectionID, String tableToJoinFilter, String columnToJoinFilter, Long loginID, boolean isEnterpriseEdition) throws DataAccessException, JSONException, SyMException  {
        boolean isTechMapWithCG = false;                          //User level details
        boolean isTechMapWithRO = false;                          //User level details
        boolean isTechMapWithCGFromDO = false;
        boolean isTechMapWithROFromDO = false;
        boolean isAdminLogin = false;
        boolean isFilterConversionFailed = false;
        String isUserConfigBasedOnROorWG = "false";
        // Only FilterToCollection joins look up the real type. Other join tables keep 1, so they
        // can never set isUserConfigBasedOnROorWG, which needs type 2.
        int collection_type = 1;

        if(tableToJoinFilter.equalsIgnoreCase("FilterToCollection")) {
            collection_type = CollectionUtil.getCollectionType(collectionID);
        }

        // These are computed even when a login is given, because the admin rewrite of custom group
        // targets depends on the stored mapping, not the user's.
        isTechMapWithCGFromDO = isTechMappedWithCG(collectionID, tableToJoinFilter,columnToJoinFilter);
        isTechMapWithROFromDO = isTechMappedWithRO(collectionID, tableToJoinFilter,columnToJoinFilter);

        // A logged-in user mapped to neither custom group nor RO counts as admin. With a null
        // loginID, isAdminLogin stays false, so the custom-group-to-domain rewrite never runs.
        if (loginID != null) {
            isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
            isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
            if (!isTechMapWithCG && !isTechMapWithRO) {
                isAdminLogin = true;
            }
        }
        else {
            isTechMapWithCG = isTechMapWithCGFromDO;
            isTechMapWithRO = isTechMapWithROFromDO;
        }

        JSONObject targetData = new JSONObject();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Filter"));
        Join filterJoin = new Join("Filter", tableToJoinFilter,
                new String[]{"FILTER_ID"},
                new String[]{"FILTER_ID"},
                Join.INNER_JOIN);
        Join filterExprJoin = new Join("Filter", "FilterExpression",
                new String[]{"FILTER_ID"},
                new String[]{"FILTER_ID"},
                Join.INNER_JOIN);
        Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr",
                new String[]{"FILTER_EXPRESSION_ID"},
                new String[]{"FILTER_EXPRESSION_ID"},
                Join.INNER_JOIN);
        Join filterValueJoin = new Join("FilterComponentExpr", "FilterComponentValue",
                new String[]{"FILTER_COMP_EXPR_ID"},
                new String[]{"FILTER_COMP_EXPR_ID"},
                Join.INNER_JOIN);
        // This is the only LEFT join, so values without a params row are still returned. The other
        // joins are inner, so a filter lacking any expression, component or value row is left out.
        Join filterValueParamsJoin = new Join("FilterComponentValue", "FilterCompValueParams",
                new String[]{"FILTER_COMP_VALUE_ID"},
                new String[]{"FILTER_COMP_VALUE_ID"},
                Join.LEFT_JOIN);

        selectQuery.addJoin(filterJoin);
        selectQuery.addJoin(filterExprJoin);
        selectQuery.addJoin(filterCompExprJoin);
        selectQuery.addJoin(filterValueJoin);
        selectQuery.addJoin(filterValueParamsJoin);

        Criteria collectionIDCrit = new Criteria(Column.getColumn(tableToJoinFilter, columnToJoinFilter), collectionID, QueryConstants.EQUAL);
        // Expressions of type 2 are never fetched. Type 1 is the main target, and every other type
        // fetched is treated as non-main.
        Criteria filterExprCrit = new Criteria(Column.getColumn("FilterExpression", "FILTER_EXPRESSION_TYPE"), Integer.valueOf(2), QueryConstants.NOT_EQUAL);
        Criteria targetDataCrit = collectionIDCrit.and(filterExprCrit);
        selectQuery.setCriteria(targetDataCrit);

        selectQuery.addSelectColumn(new Column(null, "*"));
        // Filters appear in allTargets in ascending FILTER_ID order.
        selectQuery.addSortColumn(new SortColumn(new Column(tableToJoinFilter, "FILTER_ID"), true));
        DataObject filterDO = SyMUtil.getPersistence().get(selectQuery);

        //To hold the array of JSONObject, each of which holds information of a row of filter expression table
        JSONArray allTargets = new JSONArray();
        // The single fetched DataObject is narrowed in memory at each level below instead of being
        // queried again.
        Iterator countFilter = filterDO.getRows("Filter");

        //Inorder to traverse all the filter expression of a single filter id
        while (countFilter.hasNext()) {

            JSONArray singleFilterComponent = new JSONArray();
            Row filterRow = (Row) countFilter.next();
            Long filterID = (Long) filterRow.get("FILTER_ID");
            Criteria filterIDCrit = new Criteria(new Column("Filter", "FILTER_ID"), filterID, QueryConstants.EQUAL);

            Iterator countFilterExpr = filterDO.getRows("FilterExpression", filterIDCrit, filterExprJoin);

            JSONObject mainTargetRow = new JSONObject();
            JSONObject refineTargetRow = new JSONObject();
            boolean isRefineAvailable = false;
            List domainListForRefine = new ArrayList();
            List excludeTargetTypeList = new ArrayList();

            int mainTargetFilterID = 0;
            int refineTargetFilterID = 0;

            while (countFilterExpr.hasNext()) {
                //singleTargetRow holds a row of JSONObject (one entire row of one filter expression id) and is a target to be added to singleTargetComponent
                int mainTargetType = 0;
                boolean isMainExclude = false;
                List domainList = new ArrayList();
                List cgIDList = new ArrayList();
                JSONObject singleTargetRow = new JSONObject();
                JSONObject rowProperties = new JSONObject();
                JSONArray rowValues = new JSONArray();
                JSONArray refinedRowValues = new JSONArray();
                Row filterExprRow = (Row) countFilterExpr.next();
                Long filterExprID = (Long) filterExprRow.get("FILTER_EXPRESSION_ID");
                int isMainTarget = (Integer) filterExprRow.get("FILTER_EXPRESSION_TYPE");
                if(isMainTarget == 1) {
                    rowProperties.put("isMainTarget",true);
                } else {
                    rowProperties.put("isMainTarget",false);
                }
                Criteria filterExprIDCrit = new Criteria(new Column("FilterExpression", "FILTER_EXPRESSION_ID"), filterExprID, QueryConstants.EQUAL);

                Iterator countFilterCompExpr = filterDO.getRows("FilterComponentExpr", filterExprIDCrit, filterCompExprJoin);
                //Counter to iterator through each row of filterComponentExpr table
                while (countFilterCompExpr.hasNext()) {

                    Row filterCompExprRow = (Row) countFilterCompExpr.next();
                    // When an expression has several component rows, each one overwrites isExclude
                    // and targetType, so the last component wins.
                    boolean isExclude = (Boolean) filterCompExprRow.get("IS_EXCLUDE");
                    int filterClassID = (Integer) filterCompExprRow.get("FILTER_CLASS_ID");
                    int targetType = getTargetTypeFromFilterClassID(filterClassID);
                    // Reset for each component. After a param of "false" on a type 4 value, later
                    // type 4 params on this component go to excludeChild instead.
                    boolean isADDomain = true;

                    // Type 30 is folded into 3 before any check reads it, so the stored targetType
                    // is 3.
                    if(targetType == 30) {
                        targetType = 3;
                    }

                    isMainExclude = isExclude;
                    rowProperties.put("isExclude", isExclude);
                    rowProperties.put("targetType", targetType);
                    Long filterCompExprID = (Long) filterCompExprRow.get("FILTER_COMP_EXPR_ID");
                    Criteria filterCompExprIDCrit = new Criteria(new Column("FilterComponentExpr", "FILTER_COMP_EXPR_ID"), filterCompExprID, QueryConstants.EQUAL);
                    SortColumn sortByFilterCompValue = new SortColumn(Column.getColumn("FilterComponentValue", "FILTER_COMP_VALUE_ID"), true);
                    // Sorting first makes "order" follow ascending FILTER_COMP_VALUE_ID, numbered
                    // 1, 2, 3 and so on.
                    filterDO.sortRows("FilterComponentValue", new SortColumn[]{sortByFilterCompValue});
                    Iterator countFilterValue = filterDO.getRows("FilterComponentValue", filterCompExprIDCrit, filterValueJoin);
                    ArrayList resIdListForVal = new ArrayList();
                    ArrayList resNameListForVal = new ArrayList();
                    int rowValueOrder = 1;

                    while (countFilterValue.hasNext()) {
                        JSONObject rowValue = new JSONObject();
                        Row filterValueRow = (Row) countFilterValue.next();
                        Long filterValueID = (Long) filterValueRow.get("FILTER_COMP_VALUE_ID");
                        String id = (String) filterValueRow.get("ID");
                        String value = (String) filterValueRow.get("FILTER_COMP_VALUE");
                        String domain = (String) filterValueRow.get("DOMAIN_NAME");
                        // These classes keep a numeric resource ID in ID, checked later by
                        // getValidResourceIds. Class 9 is checked by name instead.
                        if(filterClassID == 52 || filterClassID == 16 || filterClassID == 25) {
                            resIdListForVal.add(Long.parseLong(id));
                        }
                        else if(filterClassID == 9) {
                            resNameListForVal.add(value);
                        }
                        rowValue.put("order",rowValueOrder);
                        // For class 14, an "L_" prefix is stripped, so "L_123" becomes "123".
                        if(filterClassID == 14 && id.startsWith("L_")) {
                            rowValue.put("idValue", id.substring(2));
                        }
                        else {
                            rowValue.put("idValue", id);
                        }
                        rowValue.put("targetDisplayText", value);
                        rowValue.put("isTargetValid", true);

                        // For "CORP" and "PC1", enteredValue is "CORP/PC1". Without a domain it is
                        // just "PC1".
                        if (!domain.equals("DOMAIN_NOT_APPLICABLE")) {
                            rowValue.put("domain", domain);
                            rowValue.put("enteredValue", domain + "/" + value);
                            domainList.add(domain);
                        }
                        else {
                            rowValue.put("enteredValue", value);
                            if(targetType == 3) {
                                // Custom group IDs are collected only from type 3 values without a
                                // domain. getDomainListForCG uses them.
                                cgIDList.add(Long.parseLong(id));
                            }
                        }
                        rowValueOrder++;

                        // Params are read only for types 6 and 4, and only the first params row is
                        // used.
                        if(targetType == 6 || targetType == 4 ) {
                            Criteria filterValueIdCrit = new Criteria(new Column("FilterComponentValue", "FILTER_COMP_VALUE_ID"), filterValueID, QueryConstants.EQUAL);
                            Iterator countFilterValueParams = filterDO.getRows("FilterCompValueParams", filterValueIdCrit, filterValueParamsJoin);
                            if(countFilterValueParams.hasNext()) {
                                Row filterValueParamsRow = (Row) countFilterValueParams.next();
                                String paramValue = (String) filterValueParamsRow.get("FILTER_VALUE_PARAM_VALUE");
                                if(targetType == 4 && isADDomain) {
                                    isADDomain = Boolean.valueOf(paramValue);
                                }
                                else
                                {
                                    rowValue.put("excludeChild", paramValue);
                                }
                            }
                        }

                        rowValues.put(rowValue);                                                             // Values are added to rowValues (JSONArray)
                    } //End of while loop

                    // An admin seeing a custom-group main target stored under custom-group mapping
                    // gets it as type 4, with the domains mapped to those groups as values. This
                    // branch takes priority over the removed-target marking below.
                    if(isAdminLogin && isTechMapWithCGFromDO && targetType == 3 && isMainTarget == 1) {
                        rowProperties.put("targetType",4);
                        refinedRowValues = getDomainsMappedWithCG(resIdListForVal);
                        targetType = 4;
                    }
                    else if(filterClassID == 52 || filterClassID == 16 || filterClassID == 25) {
                        // Each value keeps its position and gets isTargetRemoved as the string
                        // "true" or "false", depending on whether its ID is still valid.
                        ArrayList validResIds = getValidResourceIds(resIdListForVal, filterClassID);
                        for(int i = 0; i < rowValues.length(); i++) {
                            JSONObject newRowValue = rowValues.getJSONObject(i);
                            Long resId = Long.parseLong(newRowValue.get("idValue").toString());
                            if(validResIds.contains(resId)) {
                                newRowValue.put("isTargetRemoved","false");
                            }
                            else {
                                newRowValue.put("isTargetRemoved","true");
                            }
                            refinedRowValues.put(newRowValue);
                        }
                    }
                    else if(filterClassID == 9) {
                        ArrayList validResIds = getValidResourceNames(resNameListForVal, filterClassID);
                        for(int i = 0; i < rowValues.length(); i++) {
                            JSONObject newRowValue = rowValues.getJSONObject(i);
                            String resName = newRowValue.get("targetDisplayText").toString();
                            String domainName = newRowValue.get("domain").toString();
                            // Matching is case-insensitive on "name:domain". For example, "PC1" in
                            // "CORP" is looked up as "pc1:corp".
                            if(validResIds.contains((resName + ":" + domainName).toLowerCase())) {
                                newRowValue.put("isTargetRemoved","false");
                            }
                            else {
                                newRowValue.put("isTargetRemoved","true");
                            }
                            refinedRowValues.put(newRowValue);
                        }
                    }
                    mainTargetType = targetType;
                    // Once set, this is never reset for later filters. Any main target of type 2,
                    // or of type 4 whose param read false, in a type 2 collection makes it "true".
                    if(collection_type == 2 && isMainTarget == 1 && (targetType == 2 || (targetType == 4 && isADDomain == false))){
                        isUserConfigBasedOnROorWG = "true";
                    }
                } //End of while loop for filterComponentExpr

                // Refined values replace the raw ones only when non-empty. Otherwise the raw
                // values are kept.
                if(refinedRowValues.length() > 0) {
                    rowValues = refinedRowValues;
                }
                singleTargetRow.put("rowProperties",rowProperties);
                singleTargetRow.put("rowValues",rowValues);


                // Without enterprise edition or a custom group mapping, a type 4 main row and a
                // non-excluded refine row of the listed types are held back for merging. If
                // several match, only the last one is kept.
                if(!isEnterpriseEdition && !isTechMapWithCG) {        //Professional or Free version
                    if(mainTargetType == 4 && isMainTarget == 1) {
                        mainTargetRow = singleTargetRow;
                        mainTargetFilterID = mainTargetType;
                    }
                    else if((mainTargetType == 3 || mainTargetType == 6 || mainTargetType == 7 || mainTargetType == 5 || mainTargetType == 9 || mainTargetType == 8) && isMainTarget != 1 && !isMainExclude) {
                        refineTargetRow = singleTargetRow;
                        refineTargetFilterID = mainTargetType;
                    }
                    else {
                        if(isMainExclude)
                        {
                            excludeTargetTypeList.add(mainTargetType);
                        }
                        JSONObject singleTargetRowObject = new JSONObject();
                        singleTargetRowObject.put("singleTargetRow",singleTargetRow);
                        singleFilterComponent.put(singleTargetRowObject);
                    }
                }
                else if(isEnterpriseEdition && !isTechMapWithCG){
                    // In enterprise edition, a main row of the listed types is held back together
                    // with its domains. These come straight from the values, or from the custom
                    // groups for type 3.
                    if((mainTargetType == 3 || mainTargetType == 6 || mainTargetType == 7 || mainTargetType == 5 || mainTargetType == 9 || mainTargetType == 8) && isMainTarget == 1 )
                    {
                        mainTargetRow = singleTargetRow;
                        if(mainTargetType != 3)
                        {
                            domainListForRefine = domainList;
                        }
                        else
                        {
                            domainListForRefine = getDomainListForCG(cgIDList);
                        }

                    }
                    else if(isMainTarget != 1 && !isMainExclude)
                    {
                        refineTargetRow = singleTargetRow;
                        isRefineAvailable = true;
                    }
                    else {
                        JSONObject singleTargetRowObject = new JSONObject();
                        singleTargetRowObject.put("singleTargetRow",singleTargetRow);
                        singleFilterComponent.put(singleTargetRowObject);
                    }
                }
                else {
                    JSONObject singleTargetRowObject = new JSONObject();
                    singleTargetRowObject.put("singleTargetRow", singleTargetRow);
                    singleFilterComponent.put(singleTargetRowObject);
                }
            }

            // When both a main and a refine row exist, the refine row is promoted to main and the
            // type 4 main row is dropped. The promotion must then pass the check against the
            // excluded types.
            if(!isEnterpriseEdition && !isTechMapWithCG) {
                int finalMainTargetType = mainTargetFilterID;
                JSONObject finalMainTargetRow = new JSONObject();
                if(mainTargetRow.length() > 0 && refineTargetRow.length() > 0)
                {
                    JSONObject existRowProperties = refineTargetRow.getJSONObject("rowProperties");
                    existRowProperties.put("isMainTarget",true);
                    refineTargetRow.put("rowProperties",existRowProperties);
                    finalMainTargetRow = refineTargetRow;
                    finalMainTargetType = refineTargetFilterID;
                    if(!isValidFilterConversion(finalMainTargetType,excludeTargetTypeList))
                    {
                        isFilterConversionFailed = true;
                    }
                }
                else if(mainTargetRow.length() > 0){
                    finalMainTargetRow = mainTargetRow;
                }
                else if(refineTargetRow.length() > 0)
                {
                    JSONObject singleTargetRowObject = new JSONObject();
                    singleTargetRowObject.put("singleTargetRow",refineTargetRow);
                    singleFilterComponent.put(singleTargetRowObject);
                }
                if(finalMainTargetRow.length() > 0) {
                    JSONObject singleTargetRowObject = new JSONObject();
                    singleTargetRowObject.put("singleTargetRow",finalMainTargetRow);
                    singleFilterComponent.put(singleTargetRowObject);
                }

            }
            else if(isEnterpriseEdition && !isTechMapWithCG)
            {
                // In enterprise edition, a main row together with a refine row cannot be
                // converted. Neither is added, and allTargets is dropped.
                if(mainTargetRow.length() > 0 && refineTargetRow.length() > 0) {

                    isFilterConversionFailed = true;

                }
                else if(mainTargetRow.length() > 0){
                    // The domain row goes first, followed by the original main row demoted to
                    // non-main.
                    JSONObject singleTargetRowObject = getDomainsRow(domainListForRefine, true,false);
                    singleFilterComponent.put(singleTargetRowObject);
                    JSONObject existRowProperties = mainTargetRow.getJSONObject("rowProperties");
                    existRowProperties.put("isMainTarget",false);
                    mainTargetRow.put("rowProperties",existRowProperties);
                    JSONObject singleTargetRefineRowObject = new JSONObject();
                    singleTargetRefineRowObject.put("singleTargetRow",mainTargetRow);
                    singleFilterComponent.put(singleTargetRefineRowObject);

                }
                else if(refineTargetRow.length() > 0) {
                    JSONObject singleTargetRefineRowObject = new JSONObject();
                    singleTargetRefineRowObject.put("singleTargetRow",refineTargetRow);
                    singleFilterComponent.put(singleTargetRefineRowObject);
                }
            }

            // This runs after the rows of this filter are in their final order.
            markMovedTargetsInvalid(singleFilterComponent, collection_type, isTechMapWithCG);

            JSONObject singleTargetCompObject = new JSONObject();
            singleTargetCompObject.put("singleTargetComponent", singleFilterComponent);
            allTargets.put(singleTargetCompObject);
        }//For each filter end

        // One failed filter suppresses allTargets for every filter, but the mapping flags are
        // still returned.
        if (!isFilterConversionFailed) {
            targetData.put("allTargets", allTargets);
        }
        targetData.put("isTechMapWithCG", isTechMapWithCG);
        targetData.put("isTechMapWithRO", isTechMapWithRO);
        targetData.put("isUserConfigBasedOnROorWG", isUserConfigBasedOnROorWG);

        return targetData;
    }
}
