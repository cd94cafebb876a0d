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

	private static JSONObject generateTargetDataFromOldFilterDO(Long collectionID, String tableToJoinFilter, String columnToJoinFilter, Boolean isScheduleConfig) throws DataAccessException, JSONException, SyMException{
		
		boolean isFilterConversionFailed =false;
		boolean isTechMapWithCG = false;
		boolean isTechMapWithRO = false;
		boolean isTechMapWithCGFromDO = false;
		boolean isTechMapWithROFromDO = false;
		boolean isAdminLogin = false;
		boolean isScopeGroupAvail = false;
		JSONObject targetObject = new JSONObject();
		isTechMapWithCGFromDO = isTechMappedWithCG(collectionID, tableToJoinFilter, columnToJoinFilter);
		isTechMapWithROFromDO = isTechMappedWithRO(collectionID, tableToJoinFilter, columnToJoinFilter);
		// Only FilterToCollection looks up the collection type. Every other join table is treated
		// as type 1, which decides the class 16 checks below.
		int collection_type = 1;
		if (tableToJoinFilter.equalsIgnoreCase("FilterToCollection")) {
			collection_type = CollectionUtil.getCollectionType(collectionID);
		}	
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Filter"));
		selectQuery.addJoin(new Join("Filter", tableToJoinFilter, new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("Filter", "FilterExpression", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN));
		// A left join keeps components that have no params.
		selectQuery.addJoin(new Join("FilterComponentExpr", "FilterComponentParams", new String[]{"FILTER_COMP_EXPR_ID"}, new String[]{"FILTER_COMP_EXPR_ID"}, Join.LEFT_JOIN));

		Criteria collectionIDCrit = new Criteria(Column.getColumn(tableToJoinFilter, columnToJoinFilter), collectionID, QueryConstants.EQUAL);
		selectQuery.setCriteria(collectionIDCrit);
		selectQuery.addSelectColumn(new Column(null, "*"));
		// Filters come back in ascending FILTER_ID order, which fixes the order of entries in
		// allTargets.
		selectQuery.addSortColumn(new SortColumn(new Column(tableToJoinFilter, "FILTER_ID"), true));
		DataObject filterDO = SyMUtil.getPersistence().get(selectQuery);
		out.log(Level.FINE, "DataObject Obtained : {0}", filterDO);
		
    	JSONArray allTargets = new JSONArray();
		
		// With no filter rows, allTargets stays an empty array.
		if(!filterDO.isEmpty()){
			Iterator filterIter = filterDO.getRows("Filter");
			while(filterIter.hasNext()){

			    
			    Row filterRow = (Row)filterIter.next();

			    int filterType = (int)filterRow.get("FILTER_TYPE");
			    
			    Long filterID = (Long)filterRow.get("FILTER_ID");


			    String netbiosName = (String)filterRow.get("DOMAIN_NETBIOS_NAME");

			    JSONObject singleTargetCompObj = new JSONObject();
			    JSONArray singleTargetComponent = new JSONArray();
			    
			    JSONObject singleTargetCompObjDCG = new JSONObject();
			    JSONArray singleTargetComponentDCG = new JSONArray();


			    // This one object goes into both the main component and the dynamic custom group
			    // component, so any change to it shows in both.
			    JSONObject mainDomainRow = getDomainRow(filterRow);

			    

			    boolean isMainTargetAlreadySet = false;
			    boolean isDynamicCGAvailable = false;
			    boolean isMainFilterAvailable = false;
			    boolean isScopeGroupFilterAvailable = false;
			    int mainTargetcatagory=0;

			    if(filterType == 5 || filterType == 6){
			    	//Filter types 5 and 6 take the remote office as main target
			    	//Also set isMainTargetAlreadySet as true
			    	isMainTargetAlreadySet = true;
			    	mainTargetcatagory = 1;

			    } else {
			    	//mainTargetcatagory is domain
			    	mainTargetcatagory = 2;
			    }

			    int mainTargetType = 0;

				Criteria filterIDCrit = new Criteria(new Column("Filter","FILTER_ID"), filterID, QueryConstants.EQUAL);
				Join filterJoin = new Join("FilterExpression", "Filter", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN);
				Iterator filterExprORIter = filterDO.getRows("FilterExpression",filterIDCrit, filterJoin);

				//Map to store exclude operation targets
				HashMap<Integer, JSONArray> excludeValuesByTargetType = new HashMap<Integer, JSONArray>();
				
				while(filterExprORIter.hasNext()){
					Row filterExpr = (Row)filterExprORIter.next();
					Long filterExprID = (Long)filterExpr.get("FILTER_EXPRESSION_ID");
					
					
					Criteria filterExprCrit = new Criteria(new Column("FilterExpression","FILTER_EXPRESSION_ID"), filterExprID, QueryConstants.EQUAL);
					Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN);
					Iterator filterCompIter = filterDO.getRows("FilterComponentExpr", filterExprCrit, filterCompExprJoin);
					int filterExprOperator = (int)filterExpr.get("FILTER_EXPR_OPERATOR");

					int targetType = 0;
					int secondaryTarget = 0;
					//if operator of FilterExpr is OR (22)
					if(filterExprOperator == 22){
					    
				    	//Check classID of comps and form targetRow
				    	JSONArray rowValues = new JSONArray();
				    	
				    	JSONArray rowValuesDCG = new JSONArray();
				    	
				    	JSONArray rowValuesScopeGroup = new JSONArray();
				    	int order=1;
				    	int orderDCG =1;
				    	int orderScopeGrp=1;
						while(filterCompIter.hasNext()){
							JSONObject rowValue = new JSONObject();
							
							Row filterCompExprRow = (Row)filterCompIter.next();
							String value = (String)filterCompExprRow.get("FILTER_COMP_VALUE");
							targetType = (int)filterCompExprRow.get("FILTER_CLASS_ID");
							
							// Class 51 is handled as class 1, the domain class, from here on.
							if(targetType == 51){
								targetType = 1;
							}
							
							Long filterCompExpr = (Long)filterCompExprRow.get("FILTER_COMP_EXPR_ID");
							
							//Put row values.
							
							//targetDisplayText, all types except domain => <value> else <netbiosDomainName>
							//idValue => <value>, or the RESOURCE_GUID param when present
							//isTargetValid => true
							//domain => <netbiosDomain> always
							if(targetType == 1){
								// Domain components show the NetBIOS name while the id keeps the
								// component value.
								rowValue.put("targetDisplayText", netbiosName);
								rowValue.put("enteredValue", netbiosName);
								rowValue.put("idValue", value);
								
							}else{
								rowValue.put("targetDisplayText", value);
								rowValue.put("enteredValue", value);
								rowValue.put("idValue", value);
								
							}
							
							rowValue.put("isTargetValid", true);
							rowValue.put("domain", netbiosName);
							
							Criteria filterCompParamIDCrit = new Criteria(new Column("FilterComponentParams","FILTER_COMP_EXPR_ID"), filterCompExpr, QueryConstants.EQUAL);
							Criteria filterCompParamNameCrit = new Criteria(new Column("FilterComponentParams","FC_PARAM_NAME"), "RESOURCE_GUID", QueryConstants.EQUAL);
							Criteria filterCompParamCrit = filterCompParamNameCrit.and(filterCompParamIDCrit);
							// Only RESOURCE_GUID params match this criteria. When several match,
							// the last one read sets idValue.
							Iterator filterCompParamIter = filterDO.getRows("FilterComponentParams", filterCompParamCrit);
							
							while(filterCompParamIter.hasNext()){
								Row filterCompParam = (Row)filterCompParamIter.next();
								String paramName = (String)filterCompParam.get("FC_PARAM_NAME");
								String paramValue = (String)filterCompParam.get("FC_PARAM_VALUE");
								if(paramName.equalsIgnoreCase("RESOURCE_GUID")){
									rowValue.put("idValue", paramValue);
								} else if(paramName.equalsIgnoreCase("EXCLUDE_SUB_OU")){
									rowValue.put("excludeChild", paramValue);
								}
							}
							
							
							// Under CG mapping every component that is not skipped goes to the
							// scope group row, whatever its class. The dynamic group and main row
							// split below is bypassed.
							if(isTechMapWithCGFromDO){
								//Class ID 30, and 16 for collection type 1, are skipped for customgroup mapped targets

								if(targetType == 30 || (targetType == 16 && collection_type == 1)){
									// Skipped components get no row at all and do not advance
									// orderScopeGrp.
									continue;
								}
								
								//Domain-Computer, Domain-Computer Group - target value of <domain>/<name>
								if(targetType == 7 || targetType == 9){
									rowValue.put("enteredValue", netbiosName + "/" + value);
								}
								
								rowValue.put("order", orderScopeGrp);
								orderScopeGrp++;
								
								rowValuesScopeGroup.put(rowValue);
								isScopeGroupFilterAvailable = true;
								// secondaryTarget ends as the last scope group or dynamic group
								// class seen, and that single class sets the targetType of the
								// whole row.
								secondaryTarget = targetType;
								
								// The row is still added, but the flag set here drops allTargets
								// for the whole collection.
								if(targetType == 16 && collection_type == 2){
									//Class ID 16 with collection type 2 cannot be converted
									isFilterConversionFailed = true;
								}
									
							} else {

								// Classes 25, 8 and 18 form a separate dynamic custom group
								// component and do not touch the main target state.
								if(targetType == 25 || targetType == 8 || targetType == 18 ){
									//Only Dynamic Custom Group
									rowValue.put("order", orderDCG);
									orderDCG++;
									rowValuesDCG.put(rowValue);
									isDynamicCGAvailable = true;
									secondaryTarget = targetType;
																					
								} else {
									//Other targets go into the main target row
									rowValue.put("enteredValue", netbiosName + "/" + value);
									rowValue.put("order", order);
									order++;
									
									// mainTargetType ends as the class ID of the last main
									// component in the OR pass.
									mainTargetType = targetType;
									rowValues.put(rowValue);
									isMainFilterAvailable = true;
									// For filters other than types 5 and 6, the first main
									// component changes the category from domain (2) to 3. The
									// flag stays set for the later OR expressions of the same
									// filter.
									if(!isMainTargetAlreadySet){
										isMainTargetAlreadySet = true;
										mainTargetcatagory = 3;
									}
								}
							}
							
						}
												    	
				    	if(isTechMapWithCGFromDO){
				    		List cgList = getCGListFromFilterCGMap(filterID);
				    		JSONObject mainCGRow = createCGTargetRow(true,3,cgList);
				    		JSONObject targetRowJSON1 = new JSONObject();
				    		targetRowJSON1.put("singleTargetRow", mainCGRow);
				    		singleTargetComponent.put(targetRowJSON1);
				    		
				    		if(isScopeGroupFilterAvailable){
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
				    		
				    	} else if(isMainFilterAvailable){
				    		JSONObject rowProperties = new JSONObject();
				    		//Add the remote office or domain row as main target when one applies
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
				    		
				    		//Remote office refined by class ID 52 gets a domain row instead of its own target row
				    		if(mainTargetcatagory == 1 && mainTargetType == 52){
				    			JSONObject domainRefineRow = getDomainRow(filterRow);
			    				singleTargetComponent.put(domainRefineRow);
		    				}else{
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
				    	
				    	
				    	if(isDynamicCGAvailable){
				    		
				    		if(mainTargetcatagory == 1){
					    		
					    		JSONObject mainRemoteOfficeRow = getRemoteOfficeRow(filterRow);
					    		singleTargetComponentDCG.put(mainRemoteOfficeRow);
					    		
					    		JSONObject excludeRowForRODomain = getExludeDomainRowForRO(filterRow);
					    			// The exclude domain row is added only when it has content.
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
				    		
				    		targetRowValue.put("rowValues", rowValuesDCG);
				    		
				    		targetRowJSON.put("singleTargetRow", targetRowValue);
							
							singleTargetComponentDCG.put(targetRowJSON);
				    	}
					    
					}
				}
				
				
				// The AND pass reruns the same expression query only after every OR expression has
				// been handled, so mainTargetType and the main-target flags from the OR pass are
				// final when AND components are checked against them. Merging the two passes would
				// change that.
				Iterator filterExprANDIter = filterDO.getRows("FilterExpression", filterIDCrit, filterJoin);
				while(filterExprANDIter.hasNext()){
					Row filterExpr = (Row)filterExprANDIter.next();
					Long filterExprID = (Long)filterExpr.get("FILTER_EXPRESSION_ID");
					
					Criteria filterExprCrit = new Criteria(new Column("FilterExpression","FILTER_EXPRESSION_ID"), filterExprID, QueryConstants.EQUAL);
					Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN);
					Iterator filterCompIter = filterDO.getRows("FilterComponentExpr", filterExprCrit, filterCompExprJoin);
					
					int filterExprOperator = (int)filterExpr.get("FILTER_EXPR_OPERATOR");
					// if operator of FilterExpr is AND(21)
					if(filterExprOperator == 21){

						JSONArray rowValues = new JSONArray();
						
						//Check classID of comps and form the targetRow
						
						int order =1;
						// Order maps class ID to the last order given to it. A repeated class
						// continues from its own last value, and a new class takes the running
						// counter. For classes A, A, B the orders are 1, 2, 3.
						HashMap orderMap = new HashMap();
						
						int targetType = 0;

						while(filterCompIter.hasNext()){
							
							JSONObject rowValue = new JSONObject();

							Row filterCompExprRow = (Row)filterCompIter.next();
							String value = (String)filterCompExprRow.get("FILTER_COMP_VALUE");
							targetType = (int)filterCompExprRow.get("FILTER_CLASS_ID");
							//Payload id param defaults to value
							String  idValue = value;
							
							Long filterCompExpr = (Long)filterCompExprRow.get("FILTER_COMP_EXPR_ID");
							//Payload id param will be the RESOURCE_GUID when present
							Criteria filterCompParamIDCrit = new Criteria(new Column("FilterComponentParams","FILTER_COMP_EXPR_ID"), filterCompExpr, QueryConstants.EQUAL);
							Criteria filterCompParamNameCrit = new Criteria(new Column("FilterComponentParams","FC_PARAM_NAME"), "RESOURCE_GUID", QueryConstants.EQUAL);
							Criteria filterCompParamCrit = filterCompParamNameCrit.and(filterCompParamIDCrit);
							Iterator filterCompParamIter = filterDO.getRows("FilterComponentParams", filterCompParamCrit);
							
							// Only the first RESOURCE_GUID param is used here, while the OR loop
							// keeps the last one it sees.
							if(filterCompParamIter.hasNext()){

								Row filterCompParam = (Row)filterCompParamIter.next();
								idValue = (String)filterCompParam.get("FC_PARAM_VALUE");
								
							}
							
							
							if(targetType == 51){
								targetType = 1;
							}
							
							// For class 52 the RESOURCE_GUID value is displayed and the stored
							// component value becomes the id. With value "x" and param "g" the
							// display is "g" and the id is "x". Without a param both stay "x".
							if(targetType == 52){
								String tempValue = value;
								value = idValue;
								idValue = tempValue;
							}
							
							Integer orderValue = order;

							if(orderMap.get(new Integer(targetType)) != null){
								orderValue = new Integer(orderMap.get(new Integer(targetType)).toString());
								orderValue++;
							}
							
							orderMap.put(new Integer(targetType), orderValue);
						
							rowValue.put("targetDisplayText", value);
							rowValue.put("enteredValue", value);
							rowValue.put("order", orderValue);
							rowValue.put("idValue", idValue);
							rowValue.put("isTargetValid", true);
							rowValue.put("domain", netbiosName);
							
							
							//These class IDs are shown as <domain>/<value>
							if(targetType == 16 || targetType == 3 || targetType == 4 || targetType == 2 || targetType == 7 || targetType == 9){
								
								rowValue.put("enteredValue", netbiosName + "/" + value);
							}

							rowValues.put(rowValue);
							
							//targetType of current row is same as main target type
							if(mainTargetType == targetType && (targetType == 9 || targetType == 3 || targetType == 8 || targetType == 1 || targetType == 51)){
							
								isFilterConversionFailed = true;
								continue;
							}
							
							// Class 16 under CG mapping is never turned into an exclude row. It
							// fails the conversion only for collection type 2.
							if(targetType == 16 && isTechMapWithCGFromDO){
								
								if(collection_type == 2){
									//Class ID 16 with cg mapping and collection type 2 cannot be converted
									isFilterConversionFailed = true;
								}
								
								continue;
							}

							//Exclude rows are grouped by target type
							putExcludeValuesInHash(targetType, rowValue, excludeValuesByTargetType);
							// The counter advances only for rows that reach the exclude map. Rows
							// skipped by the two checks above leave it unchanged.
							order++;
						}// End of while component traverse
					}// End of filter Operator check
				
				}

				// The same exclude map is appended to both the main component and the dynamic
				// custom group component, so each of them carries every exclude row.
				if(singleTargetComponent.length()>0){
					
					addExcludeTargetRowsToTargetData(excludeValuesByTargetType, singleTargetComponent);
					
					singleTargetCompObj.put("singleTargetComponent", singleTargetComponent);
					
					allTargets.put(singleTargetCompObj);
				}
				
				// The dynamic custom group component becomes its own entry in allTargets, after
				// the main component.
				if(isDynamicCGAvailable){
					
					addExcludeTargetRowsToTargetData(excludeValuesByTargetType, singleTargetComponentDCG);
					
					singleTargetCompObjDCG.put("singleTargetComponent", singleTargetComponentDCG);
					allTargets.put(singleTargetCompObjDCG);
				}
				
				
			}// End of filter traverse
			
		}// End if filter DO
		
		// isFilterConversionFailed is shared by every filter of the collection, so one failing
		// component drops the whole allTargets key. The CG and RO flags are still returned.
		if(!isFilterConversionFailed){
			targetObject.put("allTargets", allTargets);
		}

		//Put whether the filter's owner is mapped with cg or RO
		targetObject.put("isTechMapWithCG", isTechMapWithCGFromDO);
		targetObject.put("isTechMapWithRO", isTechMapWithROFromDO);

		return targetObject;
	}
}
