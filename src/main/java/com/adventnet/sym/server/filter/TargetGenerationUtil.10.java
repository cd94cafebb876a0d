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
     * Builds the target JSON for every filter mapped to collrepcgid through the given mapping
     * table and column. The isTechMapWithCG, isTechMapWithRO and isUserConfigBasedOnROorWG keys
     * are always set. allTargets is left out entirely when any filter fails conversion.
     */
    private static JSONObject generateTargetDataFromNewFilterDO(Long collrepcgid, String table, String colName, boolean isConfigOnly, Boolean multiOSPlatformFilter) throws DataAccessException, JSONException, SyMException
    {

		boolean isTechMapWithCG  = false;
        boolean isTechMapWithRO  = false;
        boolean isTechMapWithCGFromDO  = false;
        boolean isTechMapWithROFromDO  = false;
		boolean isAdminLogin  = false;
        boolean bFilterConversionFailed  = false;
		String userBased = "false";
        // Stays 1 unless the mapping table is FilterToCollection, so userBased can only become
        // "true" for collection mappings.
        int collection_type = 1;
        
        
        if(table.equalsIgnoreCase("FilterToCollection")){
            collection_type = CollectionUtil.getCollectionType(collrepcgid);
        }

        isTechMapWithCGFromDO =  isTechMappedWithCG(collrepcgid,table,colName);
        // The RO flag is only reported in the result and does not change how the rows are built.
        isTechMapWithROFromDO =  isTechMappedWithRO(collrepcgid,table,colName);   
        
        JSONObject targetInfo = new JSONObject();
        
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Filter"));
        
        //Joins
        Join FilterMappingJoin = new Join("Filter",table,new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},2);
        Join filterExprJoin = new Join("Filter","FilterExpression",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},2);
        Join filterCompExprJoin = new Join("FilterExpression","FilterComponentExpr",new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"},2);
        Join filterValueJoin = new Join("FilterComponentExpr","FilterComponentValue",new String[]{"FILTER_COMP_EXPR_ID"},new String[]{"FILTER_COMP_EXPR_ID"},2);
        // This join type differs from the other four. The code below reads a params row only when
        // one exists for the value.
        Join filterValueParamsJoin = new Join("FilterComponentValue","FilterCompValueParams",new String[]{"FILTER_COMP_VALUE_ID"},new String[]{"FILTER_COMP_VALUE_ID"},1);
       
        selectQuery.addJoin(FilterMappingJoin);
        selectQuery.addJoin(filterExprJoin);
        selectQuery.addJoin(filterCompExprJoin);
        selectQuery.addJoin(filterValueJoin);
        selectQuery.addJoin(filterValueParamsJoin);

        //Criteria for the collection id
        Criteria collectionIDCrit = new Criteria(Column.getColumn(table,colName), collrepcgid, 0);

        //Criteria for Filter Expression Type
        Criteria filterExprCrit = new Criteria(Column.getColumn("FilterExpression","FILTER_EXPRESSION_TYPE"),Integer.valueOf(2),1);
        
        // Comparator 1 against type 2 keeps expression type 2 out of the whole query, at every
        // level.
        Criteria targetDataCrit = collectionIDCrit.and(filterExprCrit);
        // Apply the criteria for collection id and filter expression type
        selectQuery.setCriteria(targetDataCrit);
        // Selecting all columns
        selectQuery.addSelectColumn(new Column(null, "*"));
        // Sorting by FILTER_ID fixes the order of the singleTargetComponent entries in allTargets.
        selectQuery.addSortColumn(new SortColumn(new Column(table, "FILTER_ID"), true));

        DataObject filterDO = SyMUtil.getPersistence().get(selectQuery);
        JSONArray allTargets = new JSONArray();
        
        Iterator filterIter = filterDO.getRows("Filter");
        
        while(filterIter.hasNext())
        {
            JSONArray singleFilterComponent = new JSONArray();
            Row filterRow = (Row) filterIter.next();
            // Get Filter_ID
            Long filterID = (Long) filterRow.get("FILTER_ID");
            Criteria filterIDCrit = new Criteria(new Column("Filter","FILTER_ID"), filterID, 0);
            // From the FilterDO get all FilterExpressions mapped to the Filter_ID in the iterator
            Iterator filterExprIter = filterDO.getRows("FilterExpression",filterIDCrit,filterExprJoin);
            JSONObject mainTargetRow = new JSONObject();
            JSONObject refineTargetRow = new JSONObject();
                                    
            boolean hasRefineRow = false;
            // Per-filter state. mainTargetRow and refineTargetRow each keep only the last
            // expression that matched, so a later one overwrites an earlier one.
            List domainCGList = new ArrayList();
            List excludeList = new ArrayList();
            int mainTCM = 0;
            int excludeTCM = 0;
            
            while(filterExprIter.hasNext())
            {
                // Ends up as the targetType of the last component expression under this
                // expression.
                int textCombinationMode = 0;
                boolean isExclude = false;
                List domainList = new ArrayList();
                List cgIDList = new ArrayList();
                JSONObject singleTargetRow = new JSONObject();
                JSONObject rowProperties = new JSONObject();
                // Declared per expression, not per component, so values from every component of
                // one expression collect here.
                JSONArray rowValues = new JSONArray();
                JSONArray copyRowValues = new JSONArray();
                // Get a single FilterExpressionRow from the Filter iterator
                Row filterExprRow = (Row) filterExprIter.next();
                // Filter_Expression_ID for mapping to tables(filter_comp_expr)
                Long filterExprID = (Long) filterExprRow.get("FILTER_EXPRESSION_ID");
                //include or exclude property
                int isIncludeExclude = (Integer)filterExprRow.get("FILTER_EXPRESSION_TYPE");
                // Properties
                if(isIncludeExclude == 1){
                    rowProperties.put("isMainTarget", true);
                }
                else{
                    rowProperties.put("isMainTarget", false);
                }
                // Criteria for FILTER_EXPRESSION_ID in Filter_Comp_Expr Table
                Criteria filterExprIDCrit = new Criteria(new Column("FilterExpression","FILTER_EXPRESSION_ID"), filterExprID, 0);
                Iterator filterCompExprIter = filterDO.getRows("FilterComponentExpr",filterExprIDCrit,filterCompExprJoin);
                //Entries for a single row value
                while(filterCompExprIter.hasNext())
                {
                    Row filterCompExprRow = (Row) filterCompExprIter.next();                    
                    
                    // Property isExclude
                    boolean frisExclude = (Boolean) filterCompExprRow.get("IS_EXCLUDE");
                    //Get target type from FILTER_CLASS_ID
                    int filtercid = (Integer) filterCompExprRow.get("FILTER_CLASS_ID");                    
                    
                    int targetType = getTargetTypeFromFilterClassID(filtercid);
                    // Reset for each component. Once a type-4 params row sets this false, params
                    // of later type-4 values go to excludeChild instead.
                    boolean isADDomain = true;
                    if(targetType == 30)
                    {
                        // Target type 30 is handled exactly like type 3 from here on.
                        targetType = 3;
                      
                    }
                    // With several components, the last one decides isExclude, targetType and the
                    // stored row properties.
                    isExclude = frisExclude;                    
                    rowProperties.put("isExclude", frisExclude);
                    rowProperties.put("targetType", targetType);
                                        
                    Long filterCompExprID = (Long) filterCompExprRow.get("FILTER_COMP_EXPR_ID");
                    Criteria filterCompExprIDCrit = new Criteria(new Column("FilterComponentExpr","FILTER_COMP_EXPR_ID"), filterCompExprID, 0);
                    SortColumn sortByFilterCompValue = new SortColumn(Column.getColumn("FilterComponentValue" ,"FILTER_COMP_VALUE_ID"),  true);
                    
                    // Sorting before iteration makes "order" follow FILTER_COMP_VALUE_ID
                    // ascending, numbered from 1.
                    filterDO.sortRows("FilterComponentValue", new SortColumn[] { sortByFilterCompValue   });
                    Iterator filterValueIter = filterDO.getRows("FilterComponentValue",filterCompExprIDCrit,filterValueJoin);                    
                    ArrayList resIdListForVal = new ArrayList();
                    ArrayList resNameListForVal = new ArrayList();
                    int rowValueOrder = 1;
                    while(filterValueIter.hasNext())
                    {
                        JSONObject rowValue = new JSONObject();
                        Row filterValueRow = (Row) filterValueIter.next();
                        Long filterValueID = (Long) filterValueRow.get("FILTER_COMP_VALUE_ID");  
                        String id = (String) filterValueRow.get("ID");
                        String value = (String)filterValueRow.get("FILTER_COMP_VALUE");
                        String domain = (String)filterValueRow.get("DOMAIN_NAME");
                        if (filtercid == 52 || filtercid == 16 || filtercid == 25)
                        {
                            // ID must hold a number for these filter classes, or parseLong throws
                            // NumberFormatException.
                            resIdListForVal.add(Long.parseLong(id));//Only Id is available for values in this filtercids
                        }
                        else if(filtercid == 9)
                        {
                            resNameListForVal.add(value);
                        }
                        
                        rowValue.put("order", rowValueOrder);
                        rowValue.put("idValue", id);
                        rowValue.put("targetDisplayText", value);
                        rowValue.put("isTargetValid", true); 
                       
                        // DOMAIN_NAME must not be null. DOMAIN_NOT_APPLICABLE marks values entered
                        // without a domain.
                        if(!domain.equals("DOMAIN_NOT_APPLICABLE")){
                            rowValue.put("domain", domain);
                            rowValue.put("enteredValue", domain+"/"+value);
                            domainList.add(domain);                            
                        }
                        else{
                            rowValue.put("enteredValue", value);
                            if(targetType == 3){
                                // Only domainless type-3 values supply group IDs, which later feed
                                // getDomainListForCG in config-only mode.
                                cgIDList.add(Long.parseLong(id));
                            }
                        }
                        rowValueOrder++;
                        
                        //For these target types the value params give the AD domain flag or the exclude child setting
                        if(targetType == 6 || targetType == 4 )
                        {
                            Criteria filterValueIdCrit = new Criteria(new Column("FilterComponentValue","FILTER_COMP_VALUE_ID"), filterValueID, 0);
                            Iterator filterValueParamsIter = filterDO.getRows("FilterCompValueParams",filterValueIdCrit,filterValueParamsJoin);
                            if(filterValueParamsIter.hasNext())
                            {
                                Row filterValueParamsRow = (Row) filterValueParamsIter.next();
                                String paramValue = (String) filterValueParamsRow.get("FILTER_VALUE_PARAM_VALUE");
                                if(targetType == 4 && isADDomain)
                                {
                                    isADDomain = Boolean.valueOf(paramValue);
                                }
                                else
                                {
                                    rowValue.put("excludeChild",paramValue);
                                }
                            }
                        }
                        //Prepare the values list
                        rowValues.put(rowValue);
                    }//value iteration complete
                    
                    //Mark values whose resources are no longer valid
                    if(filtercid == 52 || filtercid == 16 || filtercid == 25)
                    {
                        // Every value gets isTargetRemoved as the string "true" or "false". For
                        // example, ids 5 and 7 with only 5 still valid give "false" and "true".
                        ArrayList validResIds = getValidResourceIds(resIdListForVal,filtercid);
                        for(int i=0;i<rowValues.length();i++)
                        {
                            JSONObject newRowValue = rowValues.getJSONObject(i);
                            Long resId = Long.parseLong(newRowValue.get("idValue").toString());
                            if(validResIds.contains(resId))
                            {
                                newRowValue.put("isTargetRemoved", "false");
                            }
                            else
                            {
                                newRowValue.put("isTargetRemoved", "true");
                            }
                            copyRowValues.put(newRowValue);
                        }
                        
                    }
                    else if(filtercid == 9)
                    {
                        // This lookup takes names, not ids.
                        ArrayList validResIds = getValidResourceNames(resNameListForVal,filtercid);
                        for(int i=0;i<rowValues.length();i++)
                        {
                            JSONObject newRowValue = rowValues.getJSONObject(i);
                            String resName = newRowValue.get("targetDisplayText").toString();
                            // Every value here must carry a domain, or get throws JSONException.
                            // The key is lowercased name:domain, so PC1 in CORP is checked as
                            // "pc1:corp".
                            String domainName = newRowValue.get("domain").toString();                            
                            if(validResIds.contains((resName+":"+domainName).toLowerCase()))
                            {
                                newRowValue.put("isTargetRemoved", "false");
                            }
                            else
                            {
                                newRowValue.put("isTargetRemoved", "true");
                            }
                            copyRowValues.put(newRowValue);
                        }
                        
                    }     
                    textCombinationMode = targetType;
                    // Only include expressions on collection type 2 can mark the config user
                    // based: target type 2, or type 4 whose params said it is not an AD domain.
                    if(collection_type == 2 && isIncludeExclude == 1){
                        if(targetType == 2 || (targetType == 4 && !isADDomain)){
                            userBased = "true";
                        }
                    }
                }//FilterComponentComplete.
                
                // The copy replaces rowValues only when one of the validity checks above ran.
                if(copyRowValues.length() > 0){
                    rowValues = copyRowValues;
                }
                //End Validation for backwardly referenced resources
                singleTargetRow.put("rowProperties",rowProperties);
                singleTargetRow.put("rowValues", rowValues);
                
                // When tech-mapped to a CG, every expression is emitted as it is, with no
                // main/refine merging.
                if(isTechMapWithCGFromDO)
                {

                    JSONObject sTRowObj = new JSONObject();
                    sTRowObj.put("singleTargetRow", singleTargetRow);
                    singleFilterComponent.put(sTRowObj);
                    continue;

                }

                if(!isConfigOnly && !isTechMapWithCGFromDO )
                {
                    // Outside config-only mode, a type-4 include expression becomes the
                    // main-target candidate.
                    if(textCombinationMode == 4 && isIncludeExclude == 1)
                    {

                        mainTargetRow = singleTargetRow;
                        mainTCM = textCombinationMode;
                        continue;
                    }
                    // A row of these types that is neither include nor exclude becomes the refine
                    // candidate and is held back from the output for now.
                    if((textCombinationMode == 3 || 
                        textCombinationMode == 6 || 
                        textCombinationMode == 7 ||  
                        textCombinationMode == 5 || 
                        textCombinationMode == 9 || 
                        textCombinationMode == 8 ) 
                            && isIncludeExclude != 1 
                            && !isExclude)
                    {

                        refineTargetRow = singleTargetRow;
                        excludeTCM = textCombinationMode;
                        continue;
                    }

                    // Exclude modes are gathered for isValidFilterConversion when main and refine
                    // rows are merged.
                    if(isExclude)
                    {
                            excludeList.add(Integer.valueOf(textCombinationMode));
                    }
                    JSONObject sTRowObj = new JSONObject();
                    sTRowObj.put("singleTargetRow", singleTargetRow);
                    singleFilterComponent.put(sTRowObj);
                    continue;
                }
                
                if(isConfigOnly && !isTechMapWithCGFromDO)
                {
                    // In config-only mode an include row of these types becomes the main row. Its
                    // domains come from its groups for type 3, and from its values otherwise.
                    if((textCombinationMode == 3 || 
                        textCombinationMode == 6 || 
                        textCombinationMode == 7 ||  
                        textCombinationMode == 5 || 
                        textCombinationMode == 9 || 
                        textCombinationMode == 8 ) 
                            && isIncludeExclude == 1)
                    {

                        mainTargetRow = singleTargetRow;
                        if( textCombinationMode == 3 )
                            domainCGList = getDomainListForCG(cgIDList);
                        else 
                            domainCGList = domainList;
                        continue;
                    }
                    if(isIncludeExclude == 1 || isExclude)
                    {

                            JSONObject sTRowObj = new JSONObject();
                            sTRowObj.put("singleTargetRow", singleTargetRow);
                            singleFilterComponent.put(sTRowObj);
                            continue;
                    }
                    
                    // Any other row that is neither include nor exclude becomes the refine row.
                    refineTargetRow = singleTargetRow;
                    hasRefineRow = true;
                }
              
                
            }
            if(!isConfigOnly && !isTechMapWithCGFromDO )
            {
                int finalTargetRowTCM = mainTCM;
                JSONObject finalTargetRow = new JSONObject();
                // With both rows present, the refine row is promoted to main target and the type-4
                // main row is dropped. The conversion check then uses the refine row's type.
                if(mainTargetRow.length() > 0 && refineTargetRow.length() > 0)
                {                    
                    JSONObject rowProperties = refineTargetRow.getJSONObject("rowProperties");
                    rowProperties.put("isMainTarget", true);
                    refineTargetRow.put("rowProperties",rowProperties);
                    finalTargetRow = refineTargetRow;
                    finalTargetRowTCM = excludeTCM;
                    
                    //validation for filter conversion
                    if(!isValidFilterConversion(finalTargetRowTCM, excludeList))
                    {
                        // One failed filter suppresses allTargets for the whole result, not just
                        // that filter.
                        bFilterConversionFailed = true;
                    }
                }
                else if(mainTargetRow.length() > 0)
                {
                    finalTargetRow  = mainTargetRow;
                }
                else if(refineTargetRow.length() > 0)
                {
                    // A refine row with no main row is emitted as an ordinary row.
                    JSONObject sTRowObj = new JSONObject();
                    sTRowObj.put("singleTargetRow", refineTargetRow);
                    singleFilterComponent.put(sTRowObj);
                    
                }
               
                if(finalTargetRow.length() > 0)
                {
                    JSONObject sTRowObj = new JSONObject();
                    sTRowObj.put("singleTargetRow", finalTargetRow);
                    singleFilterComponent.put(sTRowObj);
                }
            }
            else if(isConfigOnly && !isTechMapWithCGFromDO)
            {
                if(mainTargetRow.length() > 0 && refineTargetRow.length() > 0)
                {
                    // Config-only mode cannot combine a main row with a refine row, so this counts
                    // as a conversion failure.
                    bFilterConversionFailed = true;
                }
                else if(mainTargetRow.length() > 0)
                {
                    // The generated domains row goes first, and the former main row follows it
                    // marked as not main.
                    JSONObject sTRowObj = getDomainsRow(domainCGList,true,false); 
                    singleFilterComponent.put(sTRowObj);                    
                    JSONObject rowProperties = mainTargetRow.getJSONObject("rowProperties");
                    rowProperties.put("isMainTarget", false);
                    mainTargetRow.put("rowProperties",rowProperties);
                    JSONObject sTRowObj1 = new JSONObject();
                    sTRowObj1.put("singleTargetRow", mainTargetRow);
                    singleFilterComponent.put(sTRowObj1);    
                }
                else if(refineTargetRow.length() > 0)
                {
                    JSONObject sTRowObj = new JSONObject();
                    sTRowObj.put("singleTargetRow", refineTargetRow);
                    singleFilterComponent.put(sTRowObj);    
                }
                
            }
            JSONObject singleTargetCompObject = new JSONObject();
            singleTargetCompObject.put("singleTargetComponent", singleFilterComponent);
            allTargets.put(singleTargetCompObject);
            
        }
        // The mapping flags are returned even when allTargets is withheld.
        if(!bFilterConversionFailed){
            targetInfo.put("allTargets", allTargets);
        }        
        targetInfo.put("isTechMapWithCG", isTechMapWithCGFromDO);
        targetInfo.put("isTechMapWithRO", isTechMapWithROFromDO);
		targetInfo.put("isUserConfigBasedOnROorWG", userBased);
        return targetInfo;
    }
}
