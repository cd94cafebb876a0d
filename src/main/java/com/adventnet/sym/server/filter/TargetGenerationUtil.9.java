package com.adventnet.sym.server.filter;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetGenerationUtil {
	/*
	 * Flags sub target values as removed ("isTargetRemoved") when the referenced resource
	 * is linked to a branch office or custom group outside of the main targets.
	 */
	private static void markMovedTargetsInvalid(JSONArray singleFilterComponent, int collection_type, boolean isTechMapWithCG) throws JSONException,DataAccessException {
		
		ArrayList<Long> mainTargetResIDList = new ArrayList<Long>();
		ArrayList<Long> computersResIDList = new ArrayList<Long>();
		ArrayList<Long> usersResIDList = new ArrayList<Long>();
		// Stays -1 until a main target of type 3 or 2 is seen. If several appear, the last one
		// decides which query runs, but ids from all of them share one list.
		int mainTargetClass = -1;
		
		for (int i = 0; i < singleFilterComponent.length(); i++) {
			
			JSONObject singleTargetRow = singleFilterComponent.getJSONObject(i).getJSONObject("singleTargetRow");
			JSONObject rowProps = singleTargetRow.getJSONObject("rowProperties");
			JSONArray rowValues = singleTargetRow.getJSONArray("rowValues");
			int targetType = rowProps.getInt("targetType");
			
			if (targetType == 8 || targetType == 9 || targetType == 3 || targetType == 2) {
				// A main target of type 8 or 9 ends the whole scan, so rows after it are never
				// collected.
				if (rowProps.getBoolean("isMainTarget")) {
					if(targetType == 3 || targetType == 2) {
						mainTargetClass = targetType;
						for (int j = 0; j < rowValues.length(); j++) {
							JSONObject singleVal = rowValues.getJSONObject(j);
							// Only values not already flagged are collected. The flag is stored as
							// the string "true" and read case-insensitively.
							if (!singleVal.has("isTargetRemoved") || !singleVal.getString("isTargetRemoved").equalsIgnoreCase("true")) {
								String idValueStr = (String) singleVal.get("idValue");
								// isNumeric accepts digits only, so negative or decimal ids are
								// skipped. A digit string beyond the long range still makes
								// Long.valueOf throw NumberFormatException.
								if (StringUtils.isNumeric(idValueStr)) {
									mainTargetResIDList.add(Long.valueOf(idValueStr));
								}
							}						
						}
					} else {
						// no other main targets which needs check
						break;
					}
				} else if (targetType == 8) {	
					for (int j = 0; j < rowValues.length(); j++) {
						JSONObject singleVal = rowValues.getJSONObject(j);
						if (!singleVal.has("isTargetRemoved") || !singleVal.getString("isTargetRemoved").equalsIgnoreCase("true")) {
							String idValueStr = (String) singleVal.get("idValue");
							if (StringUtils.isNumeric(idValueStr)) {
								computersResIDList.add(Long.valueOf(idValueStr));
							}
						}
					}
				} else if(targetType == 9) {
					// User ids are gathered only for collection type 2 without the custom group
					// mapping. Otherwise type 9 rows are ignored.
					if(collection_type == 2 && !isTechMapWithCG) {
						for (int j = 0; j < rowValues.length(); j++) {
							JSONObject singleVal = rowValues.getJSONObject(j);
							if (!singleVal.has("isTargetRemoved") || !singleVal.getString("isTargetRemoved").equalsIgnoreCase("true")) {
								String idValueStr = (String) singleVal.get("idValue");
								if (StringUtils.isNumeric(idValueStr)) {
									usersResIDList.add(Long.valueOf(idValueStr));
								}
							}
						}
					}
				}
			}
		}
		
		// Without an eligible main target id, no query runs and nothing is flagged.
		if(!mainTargetResIDList.isEmpty()) {
			
			// check whether the resources referred as sub targets are linked outside the main targets
			
			if(mainTargetClass == 2 && !computersResIDList.isEmpty()) {
			
				SelectQuery query = new SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));
				query.addSelectColumn(new Column("BranchMemberResourceRel", "RESOURCE_ID"));
				query.addSelectColumn(new Column("BranchMemberResourceRel", "BRANCH_OFFICE_ID"));
				
				Criteria compCriteria = new Criteria(new Column("BranchMemberResourceRel", "RESOURCE_ID"), computersResIDList.toArray(), 8);
				Criteria roCriteria = new Criteria(new Column("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), mainTargetResIDList.toArray(), 9);
				query.setCriteria(compCriteria.and(roCriteria));
				
				DataObject compResDO = SyMUtil.getPersistence().get(query);

				if (compResDO != null && !compResDO.isEmpty()) {
					
					Iterator iter = compResDO.getRows("BranchMemberResourceRel");
					while (iter.hasNext()) {
						Row row = (Row)iter.next();
						Long compResID = (Long) row.get("RESOURCE_ID");
						for (int i = 0; i < singleFilterComponent.length(); i++) {
							
							JSONObject singleTargetRow = singleFilterComponent.getJSONObject(i).getJSONObject("singleTargetRow");
							JSONObject rowProps = singleTargetRow.getJSONObject("rowProperties");
							
							// Only non-main rows of type 8 are candidates, so main target values
							// are never flagged.
							if(!rowProps.getBoolean("isMainTarget") && rowProps.getInt("targetType") == 8) {
								
								JSONArray rowValues = singleTargetRow.getJSONArray("rowValues");
								for (int j = 0; j < rowValues.length(); j++) {
									JSONObject singleVal = rowValues.getJSONObject(j);
									String idValueStr = (String) singleVal.get("idValue");
									if (StringUtils.isNumeric(idValueStr)) {
										Long resID = Long.valueOf(idValueStr);
										// compareTo compares the long values, whereas == on two
										// Long objects would compare references.
										if (resID.compareTo(compResID) == 0) {											
											// set the isTargetRemoved to true
											singleVal.put("isTargetRemoved", "true");
											// Stops at the first match within this row, but later
											// rows holding the same id are still checked.
											break;
										}
									}
								}
							}
						}
					}
				}
			} else if(mainTargetClass == 3) {
				
				int targetTypeToCheck = -1;
				
				// Collection type 1 checks computers. Type 2 checks users without the custom group
				// mapping, and computers with it.
				if(collection_type == 1 && !computersResIDList.isEmpty()) {
					targetTypeToCheck = 1;
				} else if(collection_type == 2 && !isTechMapWithCG && !usersResIDList.isEmpty()) {
					targetTypeToCheck = 2;
				} else if(collection_type == 2 && isTechMapWithCG && !computersResIDList.isEmpty()) {
					targetTypeToCheck = 1;
				}
				
				// If no matching list has ids, targetTypeToCheck stays -1 and no query runs.
				if(targetTypeToCheck != -1) {
				
					SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
					query.addSelectColumn(new Column("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
					query.addSelectColumn(new Column("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
					
					Criteria compCriteria = new Criteria(new Column("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), computersResIDList.toArray(), 8);
					Criteria roCriteria = new Criteria(new Column("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), mainTargetResIDList.toArray(), 9);
					query.setCriteria(compCriteria.and(roCriteria));
					
					DataObject compResDO = SyMUtil.getPersistence().get(query);

					if (compResDO != null && !compResDO.isEmpty()) {
						
						Iterator iter = compResDO.getRows("CustomGroupMemberRel");
						while (iter.hasNext()) {
							Row row = (Row)iter.next();
							Long compResID = (Long) row.get("MEMBER_RESOURCE_ID");
							for (int i = 0; i < singleFilterComponent.length(); i++) {
								
								JSONObject singleTargetRow = singleFilterComponent.getJSONObject(i).getJSONObject("singleTargetRow");
								JSONObject rowProps = singleTargetRow.getJSONObject("rowProperties");
								
								// Rows match when their targetType equals targetTypeToCheck, which
								// is 1 or 2 here.
								if(!rowProps.getBoolean("isMainTarget") && rowProps.getInt("targetType") == targetTypeToCheck) {
									
									JSONArray rowValues = singleTargetRow.getJSONArray("rowValues");
									for (int j = 0; j < rowValues.length(); j++) {
										JSONObject singleVal = rowValues.getJSONObject(j);
										String idValueStr = (String) singleVal.get("idValue");
										if (StringUtils.isNumeric(idValueStr)) {
											Long resID = Long.valueOf(idValueStr);
											if (resID.compareTo(compResID) == 0) {												
												// set the isTargetRemoved to true
												singleVal.put("isTargetRemoved", "true");
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
