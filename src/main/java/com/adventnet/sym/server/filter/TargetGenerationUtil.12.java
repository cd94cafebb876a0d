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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetGenerationUtil {

  private static Logger out = Logger.getLogger("ConfigLogger");

  /**
   * Converts the old filter records joined to the given collection into target data,
   * building the main, dynamic custom group and scope group target rows.
   */
  private static JSONObject generateTargetDataFromOldFilterDO(Long collectionID, String tableToJoinFilter, String columnToJoinFilter, Long loginID) throws DataAccessException, JSONException, SyMException{
    boolean isFilterConversionFailed = false;
    boolean isTechMapWithCG = false;
    boolean isTechMapWithRO = false;
    boolean isTechMapWithCGFromDO = false;
    boolean isTechMapWithROFromDO = false;
    boolean isAdminLogin = false;
    boolean isScopeGroupAvail = false;
    JSONObject targetObject =  new JSONObject();
    // The two FromDO flags come from the stored filter mappings and always steer how components
    // are sorted into rows. The user flags below only decide which of those rows are emitted.
    isTechMapWithCGFromDO = isTechMappedWithCG(collectionID, tableToJoinFilter, columnToJoinFilter);
    isTechMapWithROFromDO = isTechMappedWithRO(collectionID, tableToJoinFilter, columnToJoinFilter);
    if(loginID != null){
      isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
      isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
      if(!isTechMapWithCG && !isTechMapWithRO){
        isAdminLogin = true;
      }
    }else{
      // With no login, the stored mappings stand in for the user's own mappings, and the admin
      // case is never reached.
      isTechMapWithCG = isTechMapWithCGFromDO;
      isTechMapWithRO = isTechMapWithROFromDO;
    }
    // Any join table other than FilterToCollection keeps collection type 1. This disables the
    // collection type 2 branches further down.
    int collection_type = 1;
    if(tableToJoinFilter.equalsIgnoreCase("FilterToCollection"))
    {
      collection_type = CollectionUtil.getCollectionType(collectionID);
    }

    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Filter"));
    selectQuery.addJoin(new Join("Filter",tableToJoinFilter,new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
    selectQuery.addJoin(new Join("Filter","FilterExpression",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
    selectQuery.addJoin(new Join("FilterExpression","FilterComponentExpr",new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.INNER_JOIN));
    // A left join, so components without any FilterComponentParams rows are still fetched.
    selectQuery.addJoin(new Join("FilterComponentExpr","FilterComponentParams",new String[]{"FILTER_COMP_EXPR_ID"},new String[]{"FILTER_COMP_EXPR_ID"},Join.LEFT_JOIN));
    Criteria collectionIDCrit = new Criteria(Column.getColumn(tableToJoinFilter,columnToJoinFilter),collectionID, QueryConstants.EQUAL);
    selectQuery.setCriteria(collectionIDCrit);
    selectQuery.addSelectColumn(new Column(null, "*"));
    selectQuery.addSortColumn(new SortColumn(new Column(tableToJoinFilter, "FILTER_ID"), true));
    DataObject filterDO =  SyMUtil.getPersistence().get(selectQuery);

    out.log(Level.FINE, "DataObject Obtained : {0}", filterDO);
    JSONArray allTargets = new JSONArray();
    if(!filterDO.isEmpty()){
      Iterator filterIter = filterDO.getRows("Filter");
      while(filterIter.hasNext()){
        Row filterRow = (Row) filterIter.next();
        int filterType = (Integer)filterRow.get("FILTER_TYPE");
        Long filterID = (Long)filterRow.get("FILTER_ID");
        String netbiosName = (String)filterRow.get("DOMAIN_NETBIOS_NAME");
        JSONObject singleTargetCompObj = new JSONObject();  
        JSONArray singleTargetComponent = new JSONArray();
//        For Dynamic Custom Group
        JSONObject singleTargetCompObjDCG = new JSONObject();
        JSONArray singleTargetComponentDCG = new JSONArray();
        JSONObject mainDomainRow = getDomainRow(filterRow);
        boolean isMainTargetAlreadySet = false;
        boolean isDynamicCGAvailable = false;
        boolean isMainFilterAvailable = false;
        boolean isScopeGroupFilterAvailable = false;
        int mainTargetcatagory = 0;
        // Filter types 5 and 6 fix the category to 1, which is the remote office base row. Any
        // other type starts at 2 (domain base row) and moves to 3 when the first main include
        // component appears.
        if(filterType == 5 || filterType == 6)
        {
          isMainTargetAlreadySet = true;
          mainTargetcatagory = 1;
        }else{
          mainTargetcatagory = 2;
        }
        int mainTargetType = 0;
        Criteria filterIDCrit = new Criteria(new Column("Filter","FILTER_ID"),filterID,QueryConstants.EQUAL);
        Join filterJoin = new Join("FilterExpression","Filter",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN);
        // The same expressions are walked twice. The OR (22) pass must run first because the AND
        // (21) pass compares its excludes against mainTargetType, which is set here.
        Iterator filterExprORIter = filterDO.getRows("FilterExpression", filterIDCrit, filterJoin);
        // The excludes are collected once per filter and appended later to both the main component
        // and the dynamic custom group component.
        HashMap<Integer, JSONArray> excludeValuesByTargetType = new HashMap<Integer,JSONArray>();
//        First iterater FILTER_EXPR_OPERATOR with OR(22) and add all values to Include Array. Then loop second time for AND(21) and all filter values to Exclude Array
        while(filterExprORIter.hasNext()){
          Row filterExpr = (Row) filterExprORIter.next();
          Long filterExprID = (Long)filterExpr.get("FILTER_EXPRESSION_ID");
          Criteria filterExprCrit = new Criteria(new Column("FilterExpression","FILTER_EXPRESSION_ID"),filterExprID,QueryConstants.EQUAL);
          Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.INNER_JOIN);
          Iterator filterCompIter = filterDO.getRows("FilterComponentExpr", filterExprCrit, filterCompExprJoin);
          int filterExprOperator = (Integer)filterExpr.get("FILTER_EXPR_OPERATOR"); 
          int targetType = 0;
          int secondaryTarget = 0;
          if(filterExprOperator == 22) { // Target Data with OR operator will be add to INCLUDE Array
            JSONArray rowValues = new JSONArray();  
            JSONArray rowValuesDCG = new JSONArray();
            JSONArray rowValuesScopeGroup = new JSONArray();
            int order = 1;
            int orderDCG = 1;
            int orderScopeGrp = 1;
            while(filterCompIter.hasNext()){
              JSONObject rowValue = new JSONObject();
              Row filterCompExprRow = (Row) filterCompIter.next();
              String value = (String)filterCompExprRow.get("FILTER_COMP_VALUE");
              targetType = (Integer)filterCompExprRow.get("FILTER_CLASS_ID");
              // Class 51 is handled exactly like class 1 from here on.
              if(targetType == 51)
              {
                targetType = 1;
              }
              Long filterCompExpr = (Long)filterCompExprRow.get("FILTER_COMP_EXPR_ID");
              // For class 1 the shown text is the domain's NetBIOS name, and the component value
              // is kept only as the id.
              if(targetType == 1) {
                rowValue.put("targetDisplayText", netbiosName);
                rowValue.put("enteredValue" ,netbiosName);                        
                rowValue.put("idValue", value);
              }else{
                rowValue.put("targetDisplayText", value);
                rowValue.put("enteredValue", value);                        
                rowValue.put("idValue", value);
              }
              rowValue.put("isTargetValid",true);
              rowValue.put("domain",netbiosName);
                                        
              Criteria filterCompParamIDCrit = new Criteria(new Column("FilterComponentParams","FILTER_COMP_EXPR_ID"),filterCompExpr,QueryConstants.EQUAL);
              Criteria filterCompParamNameCrit = new Criteria(new Column("FilterComponentParams","FC_PARAM_NAME"),"RESOURCE_GUID",QueryConstants.EQUAL);
              Criteria filterCompParamCrit = (filterCompParamNameCrit).and(filterCompParamIDCrit);
              // A RESOURCE_GUID parameter, when present, replaces the raw component value as the
              // id.
              Iterator filterCompParamIter = filterDO.getRows("FilterComponentParams", filterCompParamCrit);
              while(filterCompParamIter.hasNext()){
                Row filterCompParam = (Row) filterCompParamIter.next();
                String paramName = (String)filterCompParam.get("FC_PARAM_NAME");
                String paramValue = (String)filterCompParam.get("FC_PARAM_VALUE");
                if(paramName.equalsIgnoreCase("RESOURCE_GUID"))
                {
                  rowValue.put("idValue", paramValue);
                }else if(paramName.equalsIgnoreCase("EXCLUDE_SUB_OU")){
                  rowValue.put("excludeChild", paramValue);
                }
              }
              // When the filter is stored as custom group mapped, every component becomes a scope
              // group row. Classes 30 are skipped, and so is class 16 on collection type 1.
              if(isTechMapWithCGFromDO){
                if(targetType != 30 && !(targetType == 16 && collection_type == 1)){
                  if(targetType == 7 || targetType == 9){
                    rowValue.put("enteredValue", netbiosName+"/"+value);
                  }
                  rowValue.put("order", orderScopeGrp);
                  orderScopeGrp++;
                  rowValuesScopeGroup.put(rowValue);
                  isScopeGroupFilterAvailable = true;
                  secondaryTarget = targetType;
                  // On collection type 2 with a custom group mapped user, a class 16 component
                  // fails the whole conversion.
                  if(targetType == 16 && collection_type == 2 && isTechMapWithCG){
                    isFilterConversionFailed = true;
                  }
                }
              }else{
                // Classes 25, 8 and 18 go to a separate dynamic custom group component instead of
                // the main target.
                if(targetType == 25 || targetType == 8 || targetType == 18)
                {
                  rowValue.put("order", orderDCG);
                  orderDCG++;
                  rowValuesDCG.put(rowValue);
                  isDynamicCGAvailable = true;
                  // secondaryTarget holds the class of the last component routed here, and that
                  // class is used for the row's targetType.
                  secondaryTarget = targetType;
                }else{
                  // For example, NetBIOS name DOM and value PC1 give the entered value "DOM/PC1".
                  rowValue.put("enteredValue", netbiosName+"/"+value);
                  rowValue.put("order", order);
                  order++;
                  // Only the last main component's class is kept. Mixed classes in one expression
                  // are labelled with that one class.
                  mainTargetType =  targetType; 
                  rowValues.put(rowValue);
                  isMainFilterAvailable = true;
                  if(!isMainTargetAlreadySet){
                    isMainTargetAlreadySet = true;
                    mainTargetcatagory = 3;
                  }
                }
              }
            }
            if(isTechMapWithCGFromDO){
              // Here the main row is built from the filter's custom group mapping. Otherwise, on
              // collection type 2 for a user not mapped to a custom group, the scope group rows
              // themselves become the main target.
              if(isTechMapWithCG || collection_type != 2){
                List cgList = getCGListFromFilterCGMap(filterID);
                JSONObject mainCGRow = createCGTargetRow(true, 3, cgList);
                JSONObject targetRowJSON = new JSONObject();
                targetRowJSON.put("singleTargetRow", mainCGRow);
                singleTargetComponent.put(targetRowJSON);
              }else{
                JSONObject rowProperties = new JSONObject();
                rowProperties.put("isMainTarget", true);
                rowProperties.put("targetType", getTargetTypeFromFilterClassID(secondaryTarget));
                rowProperties.put("isExclude", false);
                JSONObject targetRowValue = new JSONObject();
                JSONObject targetRowJSON = new JSONObject();
                targetRowValue.put("rowProperties", rowProperties);
                targetRowValue.put("rowValues", rowValuesScopeGroup);
                targetRowJSON.put("singleTargetRow", targetRowValue);
                singleTargetComponent.put(targetRowJSON);
              }
              // The same scope group rows are added a second time, as a non-main refinement
              // beneath the custom group row.
              if(isScopeGroupFilterAvailable && isTechMapWithCG && collection_type != 2){
                JSONObject rowProperties = new JSONObject();
                rowProperties.put("isMainTarget", false);
                rowProperties.put("targetType", getTargetTypeFromFilterClassID(secondaryTarget));
                rowProperties.put("isExclude", false);
                JSONObject targetRowValue = new JSONObject();
                JSONObject targetRowJSON = new JSONObject();
                targetRowValue.put("rowProperties", rowProperties);
                targetRowValue.put("rowValues", rowValuesScopeGroup);
                targetRowJSON.put("singleTargetRow", targetRowValue);
                singleTargetComponent.put(targetRowJSON);
              }
            }else{
              if(isMainFilterAvailable){
                JSONObject rowProperties = new JSONObject();
                if(mainTargetcatagory == 1){
                  JSONObject mainRemoteOfficeRow = getRemoteOfficeRow(filterRow);
                  singleTargetComponent.put(mainRemoteOfficeRow);
                  rowProperties.put("isMainTarget", false);
                }else if(mainTargetcatagory == 2){
                  singleTargetComponent.put(mainDomainRow);
                  rowProperties.put("isMainTarget", false);
                }else{
                  rowProperties.put("isMainTarget", true);
                }
                // For a remote office filter whose main class is 52, a domain row replaces the
                // include row, and rowProperties is left unused.
                if(mainTargetcatagory == 1 && mainTargetType == 52){
                  JSONObject domainRefineRow = getDomainRow(filterRow);
                  singleTargetComponent.put(domainRefineRow);
                }else{
                  rowProperties.put("targetType", getTargetTypeFromFilterClassID(mainTargetType));
                  rowProperties.put("isExclude", false);
                  JSONObject targetRowValue = new JSONObject();
                  JSONObject targetRowJSON = new JSONObject();
                  targetRowValue.put("rowProperties", rowProperties);
                  targetRowValue.put("rowValues",rowValues);
                  targetRowJSON.put("singleTargetRow", targetRowValue);
                  singleTargetComponent.put(targetRowJSON);
                }
              }
            }
            if(isDynamicCGAvailable){               
              // For remote office filters, the dynamic group starts from the remote office row.
              // The domain exclude row is appended only when it has content.
              if(mainTargetcatagory == 1){
                JSONObject mainRemoteOfficeRow = getRemoteOfficeRow(filterRow);
                singleTargetComponentDCG.put(mainRemoteOfficeRow);
                JSONObject excludeRowForRODomain = getExludeDomainRowForRO(filterRow);
                if(excludeRowForRODomain.length()>0){
                  singleTargetComponentDCG.put(excludeRowForRODomain);
                }
              }else{
                singleTargetComponentDCG.put(mainDomainRow);
              }
              JSONObject rowProperties = new JSONObject();
              rowProperties.put("isMainTarget", false);
              rowProperties.put("targetType", getTargetTypeFromFilterClassID(secondaryTarget));
              rowProperties.put("isExclude", false);
              JSONObject targetRowValue = new JSONObject();
              JSONObject targetRowJSON = new JSONObject();
              targetRowValue.put("rowProperties", rowProperties);
              targetRowValue.put("rowValues",rowValuesDCG);
              targetRowJSON.put("singleTargetRow", targetRowValue);
              singleTargetComponentDCG.put(targetRowJSON);
            }
          }
        }
        Iterator filterExprANDIter = filterDO.getRows("FilterExpression", filterIDCrit, filterJoin);
        while(filterExprANDIter.hasNext()){
          Row filterExpr = (Row) filterExprANDIter.next();
          Long filterExprID = (Long)filterExpr.get("FILTER_EXPRESSION_ID");
          Criteria filterExprCrit = new Criteria(new Column("FilterExpression","FILTER_EXPRESSION_ID"),filterExprID,QueryConstants.EQUAL);
          Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},Join.INNER_JOIN);
          Iterator filterCompIter = filterDO.getRows("FilterComponentExpr", filterExprCrit, filterCompExprJoin);
          int filterExprOperator = (Integer)filterExpr.get("FILTER_EXPR_OPERATOR"); 
          int targetType = 0;
//          This Part is for Exclude rows
          if(filterExprOperator == 21) { // Target Data with AND(21) operator will be add to EXCLUDE Array
            JSONArray rowValues = new JSONArray(); 
            int order = 1;
            HashMap orderMap = new HashMap();
            while(filterCompIter.hasNext()){
              JSONObject rowValue = new JSONObject();
              Row filterCompExprRow = (Row) filterCompIter.next();
              String value = (String)filterCompExprRow.get("FILTER_COMP_VALUE");
              targetType = (Integer)filterCompExprRow.get("FILTER_CLASS_ID");
              Long filterCompExpr = (Long)filterCompExprRow.get("FILTER_COMP_EXPR_ID");
              String idValue = value;
              Criteria filterCompParamIDCrit = new Criteria(new Column("FilterComponentParams","FILTER_COMP_EXPR_ID"),filterCompExpr,QueryConstants.EQUAL);
              Criteria filterCompParamNameCrit = new Criteria(new Column("FilterComponentParams","FC_PARAM_NAME"),"RESOURCE_GUID",QueryConstants.EQUAL);
              Criteria filterCompParamCrit = (filterCompParamNameCrit).and(filterCompParamIDCrit);
              Iterator filterCompParamIter = filterDO.getRows("FilterComponentParams", filterCompParamCrit);
              if(filterCompParamIter.hasNext()){
                Row filterCompParam = (Row) filterCompParamIter.next();
                idValue = (String)filterCompParam.get("FC_PARAM_VALUE");
              }
              if(targetType == 51){
                targetType = 1;
              }
              // Class 51 is converted to 1 before the swap and before the class checks below, so
              // those checks never see 51.
              if(targetType == 52){
                // Swap the display value and the id value for this class
                String tempValue = value;
                value = idValue;
                idValue = tempValue;
              }
              // Order is counted per class. The first value of a class takes the running order,
              // which advances only for rows that reach the exclude map. For example, excludes of
              // classes 3, 4, 3 get orders 1, 2, 2.
              Integer orderValue = order;
              if(orderMap.get(new Integer(targetType)) != null){
                orderValue = new Integer(orderMap.get(new Integer(targetType)).toString());
                orderValue++;
              }
              // The class counter is updated even for rows that later fail or are dropped.
              orderMap.put(new Integer(targetType), orderValue);
              rowValue.put("targetDisplayText", value);
              rowValue.put("enteredValue", value);
              rowValue.put("order", orderValue);
              rowValue.put("idValue", idValue);
              rowValue.put("isTargetValid",true);
              rowValue.put("domain",netbiosName);
              // These classes show as "domain/value" in the entered text.
              if(targetType == 16 || targetType == 3 || targetType == 4 || targetType == 2 || targetType == 7 || targetType == 9){
                rowValue.put("enteredValue" ,netbiosName+"/"+value);
              }
              rowValues.put(rowValue);
              // Excluding the same class as the main include, for classes 9, 3, 8 or 1, cannot be
              // converted.
              if(mainTargetType == targetType && (targetType == 9 || targetType == 3 || targetType == 8 || targetType == 1 || targetType == 51)){
                isFilterConversionFailed = true;
              }else if(targetType == 16 && isTechMapWithCGFromDO){
                if(collection_type == 2 && isTechMapWithCG){
                  isFilterConversionFailed = true;
                }
              }else{
                putExcludeValuesInHash(targetType, rowValue, excludeValuesByTargetType);
                order++;
              }
            }
          }
        }
//        This part for adding Main target row and Exlude row to target Data
        if(singleTargetComponent.length() >0){
          addExcludeTargetRowsToTargetData(excludeValuesByTargetType, singleTargetComponent);
          singleTargetCompObj.put("singleTargetComponent", singleTargetComponent);
          allTargets.put(singleTargetCompObj);
        }
//        This part is for adding Dynamic Custom Group filter to target Data
        if(isDynamicCGAvailable){
          addExcludeTargetRowsToTargetData(excludeValuesByTargetType, singleTargetComponentDCG);
          singleTargetCompObjDCG.put("singleTargetComponent", singleTargetComponentDCG);
          allTargets.put(singleTargetCompObjDCG);
        }
      }
    }
    // One failed component anywhere drops allTargets for every filter. The mapping flags are still
    // returned, so callers must check whether the key is present.
    if(!isFilterConversionFailed){
      targetObject.put("allTargets", allTargets);
    }
    targetObject.put("isTechMapWithCG", isTechMapWithCG);
    targetObject.put("isTechMapWithRO", isTechMapWithRO);
    return targetObject;
  }

}
