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
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetGenerationUtil {

    private static Logger out = Logger.getLogger("ConfigLogger");

    /**
     * Builds {"allTargets": [...]} with one entry per Filter row that tableToJoinFilter links to
     * collectionID. If nothing matches, allTargets is an empty array.
     */
    private static JSONObject generateTargetDataFromOldFilterDOOld(Long collectionID, String tableToJoinFilter, String columnToJoinFilter) throws DataAccessException, JSONException, SyMException {

        JSONObject targetObject = new JSONObject();

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Filter"));
        // These are inner joins, so a filter with no FilterExpression or FilterComponentExpr row
        // is not fetched at all. The left join on FilterComponentParams keeps components that have
        // no params.
        selectQuery.addJoin(new Join("Filter", tableToJoinFilter, new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("Filter", "FilterExpression", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("FilterExpression", "FilterComponentExpr", new String[] { "FILTER_EXPRESSION_ID" }, new String[] { "FILTER_EXPRESSION_ID" }, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("FilterComponentExpr", "FilterComponentParams", new String[] { "FILTER_COMP_EXPR_ID" }, new String[] { "FILTER_COMP_EXPR_ID" }, Join.LEFT_JOIN));

        Criteria collectionIDCrit = new Criteria(Column.getColumn(tableToJoinFilter, columnToJoinFilter), collectionID, QueryConstants.EQUAL);
        selectQuery.setCriteria(collectionIDCrit);
        // All columns of every joined table are loaded, because the loops below filter this
        // DataObject in memory instead of running new queries.
        selectQuery.addSelectColumn(new Column(null, "*"));
        // Rows are sorted ascending by FILTER_ID, so the output follows filter id order.
        selectQuery.addSortColumn(new SortColumn(new Column(tableToJoinFilter, "FILTER_ID"), true));

        DataObject filterDO = SyMUtil.getPersistence().get(selectQuery);
        out.log(Level.FINE, "DataObject Obtained : {0}", filterDO);

        JSONArray allTargets = new JSONArray();
        if(!filterDO.isEmpty()){
            Iterator filterIter = filterDO.getRows("Filter");
            while(filterIter.hasNext()){
                Row filterRow = (Row) filterIter.next();
                // The unboxing casts throw if FILTER_TYPE or the other int columns are null.
                int filterType = (Integer) filterRow.get("FILTER_TYPE");
                Long filterID = (Long) filterRow.get("FILTER_ID");

                JSONObject singleTargetCompObj = new JSONObject();
                JSONArray singleTargetComponent = new JSONArray();
                JSONObject mainDomainRow = getDomainRow(filterRow);
                // The domain row always comes first in the component. For types 5 and 6 the remote
                // office row follows it.
                singleTargetComponent.put(mainDomainRow);

                if(filterType == 5 || filterType == 6){
                    JSONObject mainRemoteOfficeRow = getRemoteOfficeRow(filterRow);
                    singleTargetComponent.put(mainRemoteOfficeRow);
                }

                // Numbering starts at 1 for each filter and counts across all its expressions,
                // both include and exclude. For example, two include values and then one exclude
                // value get orders 1, 2 and 3.
                int order = 1;

                Criteria filterIDCrit = new Criteria(new Column("Filter", "FILTER_ID"), filterID, QueryConstants.EQUAL);
                Join filterJoin = new Join("FilterExpression", "Filter", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN);
                Iterator filterExprIter = filterDO.getRows("FilterExpression", filterIDCrit, filterJoin);

                // Exclude rows from every expression of this filter are gathered here by filter
                // class. They are appended only after the expression loop ends.
                HashMap<Integer,JSONArray> excludeValuesByTargetType = new HashMap<>();
                while(filterExprIter.hasNext()){
                    Row filterExpr = (Row) filterExprIter.next();
                    Long filterExprID = (Long) filterExpr.get("FILTER_EXPRESSION_ID");
                    int filterExprOperator = (Integer) filterExpr.get("FILTER_EXPR_OPERATOR");

                    Criteria filterExprCrit = new Criteria(new Column("FilterExpression", "FILTER_EXPRESSION_ID"), filterExprID, QueryConstants.EQUAL);
                    Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN);
                    Iterator filterCompIter = filterDO.getRows("FilterComponentExpr", filterExprCrit, filterCompExprJoin);

                    // Reset for each expression. Operators other than 21 and 22 add nothing to the
                    // output.
                    int targetType = 0;

                    if(filterExprOperator == 22){
                        JSONArray rowValues = new JSONArray();

                        while(filterCompIter.hasNext()){
                            JSONObject rowValue = new JSONObject();
                            Row filterCompExprRow = (Row) filterCompIter.next();
                            String value = (String) filterCompExprRow.get("FILTER_COMP_VALUE");
                            targetType = (Integer) filterCompExprRow.get("FILTER_CLASS_ID");
                            boolean isMainTarget;

                            // Filter classes 1, 51 and 52 are skipped here
                            if(targetType != 1 && targetType != 51 && targetType != 52 ){
                                // This point is reached only for classes other than 1, 51 and 52,
                                // so skipped components use no order number.
                                Long filterCompExpr = (Long) filterCompExprRow.get("FILTER_COMP_EXPR_ID");
                                isMainTarget = true;

                                rowValue.put("targetDisplayText", value);
                                rowValue.put("enteredValue", value);
                                rowValue.put("order", order);
                                rowValue.put("isTargetValid", true);
                                order++;

                                // idValue prefers the component's RESOURCE_GUID param value. If
                                // there is none, it falls back to the entered value. If there are
                                // several, only the first is used.
                                Criteria filterCompParamIDCrit = new Criteria(new Column("FilterComponentParams", "FILTER_COMP_EXPR_ID"), filterCompExpr, QueryConstants.EQUAL);
                                Criteria filterCompParamNameCrit = new Criteria(new Column("FilterComponentParams", "FC_PARAM_NAME"), "RESOURCE_GUID", QueryConstants.EQUAL);
                                Criteria filterCompParamCrit = filterCompParamNameCrit.and(filterCompParamIDCrit);
                                Iterator filterCompParamIter = filterDO.getRows("FilterComponentParams",filterCompParamCrit);
                                if(filterCompParamIter.hasNext()){
                                    Row filterCompParam = (Row) filterCompParamIter.next();
                                    String idValue = (String) filterCompParam.get("FC_PARAM_VALUE");
                                    rowValue.put("idValue", idValue);
                                }else{
                                    rowValue.put("idValue", value);
                                }

                                rowValues.put(rowValue);

                                JSONObject rowProperties = new JSONObject();
                                // Operator 22 components become include rows (isExclude false),
                                // and each one is appended right away.
                                rowProperties.put("isMainTarget", false);
                                rowProperties.put("targetType", getTargetTypeFromFilterClassID(targetType));
                                rowProperties.put("isExclude", false);

                                JSONObject targetRowValue = new JSONObject();
                                JSONObject targetRowJSON = new JSONObject();

                                targetRowValue.put("rowProperties", rowProperties);
                                targetRowValue.put("rowValues", rowValues);

                                targetRowJSON.put("singleTargetRow", targetRowValue);
                                singleTargetComponent.put(targetRowJSON);
                            }
                        }
                    }else if(filterExprOperator == 21){
                        //EXCLUDE STUFF
                        while(filterCompIter.hasNext()){
                            JSONObject rowValue = new JSONObject();
                            Row filterCompExprRow = (Row) filterCompIter.next();
                            String value = (String) filterCompExprRow.get("FILTER_COMP_VALUE");
                            targetType = (Integer) filterCompExprRow.get("FILTER_CLASS_ID");
                            Long filterCompExpr = (Long) filterCompExprRow.get("FILTER_COMP_EXPR_ID");
                            boolean isMainTarget;
                            isMainTarget = false;

                            rowValue.put("targetDisplayText", value);
                            rowValue.put("enteredValue", value);
                            rowValue.put("order", order);
                            rowValue.put("isTargetValid", true);
                            order++;

                            // This is the same RESOURCE_GUID lookup and fallback as for include
                            // rows.
                            Criteria filterCompParamIDCrit = new Criteria(new Column("FilterComponentParams", "FILTER_COMP_EXPR_ID"), filterCompExpr, QueryConstants.EQUAL);
                            Criteria filterCompParamNameCrit = new Criteria(new Column("FilterComponentParams", "FC_PARAM_NAME"), "RESOURCE_GUID", QueryConstants.EQUAL);
                            Criteria filterCompParamCrit = filterCompParamNameCrit.and(filterCompParamIDCrit);
                            Iterator filterCompParamIter = filterDO.getRows("FilterComponentParams",filterCompParamCrit);
                            if(filterCompParamIter.hasNext()){
                                Row filterCompParam = (Row) filterCompParamIter.next();
                                String idValue = (String) filterCompParam.get("FC_PARAM_VALUE");
                                rowValue.put("idValue", idValue);
                            }else{
                                rowValue.put("idValue", value);
                            }

                            putExcludeValuesInHash(targetType,rowValue,excludeValuesByTargetType);
                        }
                    }
                }

                // This must run after all expressions are read, so every exclude row lands after
                // the include rows of the same filter.
                addExcludeTargetRowsToTargetData(excludeValuesByTargetType, singleTargetComponent);
                singleTargetCompObj.put("singleTargetComponent", singleTargetComponent);
                allTargets.put(singleTargetCompObj);
            }
        }

        targetObject.put("allTargets", allTargets);
        return targetObject;
    }
}
