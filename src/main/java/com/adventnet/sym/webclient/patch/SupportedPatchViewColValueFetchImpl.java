/*
 * Supplies the pick-list values (each a JSON object with a displayValue and a searchValue) for
 * report-criteria columns in the patch views. getColumnBrowseValues turns the incoming column id
 * into a column alias through PatchFilterUtil, then hands off to one of three query methods:
 * product names, OS languages or CVE ids. Each query method builds a SelectQuery, runs it through
 * SyMUtil.getPersistence() and maps every returned row to one JSON entry. Exceptions are printed
 * and swallowed, so callers get an empty or partly filled array rather than an error.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.epm.EPMCriteriaProvider;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.filter.PatchFilterUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.reportcriteria.CriteriaColumnValue;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupportedPatchViewColValueFetchImpl implements CriteriaColumnValue {

	@Override
	public JSONArray getColumnBrowseValues(JSONObject param) {
		
		JSONArray searchValues = new JSONArray();
		
		 try {
			 // org.json's get throws when "column_id" is absent, and the cast fails if the value
			 // is not a Long; both are caught below, so the caller receives an empty array.
			 Long columnId = (Long) param.get("column_id");
			
			 JSONObject getTableColumnInfoJSON = new JSONObject();
	    	
			 if(columnId != null){
				 getTableColumnInfoJSON = PatchFilterUtil.getInstance().getColumnDetails(String.valueOf(columnId));
	    	 	}
	    	 
			 String columnAliasName = PatchFilterUtil.getInstance().getColumnAliasName(getTableColumnInfoJSON);
			 
			 // Both the full table-qualified alias and the short alias form are matched, ignoring
			 // case. An alias that matches none of the three branches leaves searchValues empty.
			 if(columnAliasName != null && (columnAliasName.equalsIgnoreCase("PMPatchLocation.LANGUAGEID") || columnAliasName.equalsIgnoreCase("ppl.LANGUAGEID"))){
					searchValues = langInNetworkList();
		        }
			 else if(columnAliasName != null && (columnAliasName.equalsIgnoreCase("Product.NAME") || columnAliasName.equalsIgnoreCase("pr.NAME"))){
				 	searchValues = applicationDetails(Boolean.TRUE);
			 	}
			 else if(columnAliasName != null && (columnAliasName.equalsIgnoreCase("CVEDetails.CVEID"))){
				 // Returns straight away; the other branches reach the same return at the end
				 // through searchValues.
				 return cveIdsforPatch();
			}		
	        }
	    catch(Exception e) {
	        e.printStackTrace();
	    }
		
		return searchValues;
	}
	
	/**
	 * os_included is passed only to getDriverBiosCriteria; getColumnBrowseValues always calls this
	 * with TRUE.
	 */
	public JSONArray applicationDetails(boolean os_included) {
		
		JSONArray appDetails = new JSONArray();
		
		try{
			
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Product"));
			selectQuery.addSelectColumn(Column.getColumn("Product", "*"));
			
			SortColumn column = new SortColumn(new  Column("Product", "NAME"),true);
			selectQuery.addSortColumn(column);
			
			// A left join, so products with no PMWinOS row are still returned; the criterion below
			// keeps only those rows whose PMWinOS PRODUCTID is null.
			Join pmWinOSJoin = new Join("Product", "PMWinOS",new String[] { "PRODUCTID" }, new String[] { "PRODUCTID" }, Join.LEFT_JOIN);
			selectQuery.addJoin(pmWinOSJoin);
			
			// An inner join, so any product without a ProductDetails row is dropped from the list.
			Join patchDetailsJoin = new Join("Product", "ProductDetails",new String[] { "PRODUCTID" }, new String[] { "PRODUCTID" }, Join.INNER_JOIN);
			selectQuery.addJoin(patchDetailsJoin);
			
			Criteria cri = new Criteria(Column.getColumn("PMWinOS", "PRODUCTID"),null,QueryConstants.EQUAL);
			
			cri = cri.and(EPMDataProvider.getInstance().getHiddenCriteria());
			cri = cri.and(EPMCriteriaProvider.getInstance().getDriverBiosCriteria(os_included));
			
			ArrayList notSupportedProductIds = EPMPatchUtil.getInstance().getNotSupportedProductsFromCache();
	            
	        // The NOT IN exclusion is added only when the cache lists at least one product id to
	        // leave out.
	        if(!notSupportedProductIds.isEmpty()){
	            	Criteria notSupportedProductCriteria = new Criteria(Column.getColumn("Product", "PRODUCTID"), notSupportedProductIds.toArray(),QueryConstants.NOT_IN);
	            	cri = cri.and(notSupportedProductCriteria);
	            }
	            
			selectQuery.setCriteria(cri);
			
			DataObject dO = SyMUtil.getPersistence().get(selectQuery);
			
			if(!dO.isEmpty()){
				Iterator i = dO.getRows("Product");
				while(i.hasNext()){
					
					Row platformRow = (Row)i.next();
					JSONObject appList = new JSONObject();
					
					// The product name serves as both the visible label and the value the filter
					// compares against.
					String appName = (String) platformRow.get("NAME");
					appList.put("displayValue", appName);
					appList.put("searchValue", appName);
					appDetails.put(appList);
					
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return appDetails;
	}
	
	public JSONArray langInNetworkList() {
		
		JSONArray networkLang = new JSONArray();
		
		try{
			
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("OSLanguage"));
			selectQuery.addSelectColumn(Column.getColumn("OSLanguage", "*"));
			// Rows with LANGUAGEID 0 are left out of the list.
			Criteria cri = new Criteria(Column.getColumn("OSLanguage", "LANGUAGEID"),new Integer("0"),QueryConstants.NOT_EQUAL);
			
			selectQuery.setCriteria(cri);
			DataObject dO = SyMUtil.getPersistence().get(selectQuery);
			if(!dO.isEmpty()){
	        	Iterator i = dO.getRows("OSLanguage");
	        	while(i.hasNext()) {
	        		
	                Row platformRow = (Row) i.next();
	                JSONObject networkLangs = new JSONObject();
	                
	                String langNameI18N = (String) platformRow.get("I18N");
	                // The I18N column holds a message key, which is resolved with no arguments;
	                // the searchValue below is the numeric LANGUAGEID. The user therefore sees a
	                // localized name while the filter matches on the id.
	                networkLangs.put("displayValue", I18N.getMsg(langNameI18N, new Object[0]));
	                
	                Integer langNameInt =  (Integer) platformRow.get("LANGUAGEID");
	                networkLangs.put("searchValue", langNameInt );
	                
	                networkLang.put(networkLangs);
		          }
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return networkLang;
	}
	
	public JSONArray cveIdsforPatch() {
		
		JSONArray cveIds = new JSONArray();
		
		try{
			// Scopes the list to CVEs linked to patches that have a status row for the current
			// customer.
			Long customer_id = CustomerInfoUtil.getInstance().getCustomerId();
			
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CVEDetails"));
	        // The join chain runs CVEDetails to VulToCVERel to VulToPatchRel to
	        // CustAffPatchStatus. A CVE appears only if some vulnerability ties it to a patch with
	        // a status row, matching PATCHID to PATCH_ID.
	        selectQuery.addJoin(new Join("CVEDetails", "VulToCVERel", 
            		new String[]{"CVERELID"}, new String[]{"CVERELID"}, Join.INNER_JOIN));
	        selectQuery.addJoin(new Join("VulToCVERel", "VulToPatchRel", 
            		new String[]{"VULNERABILITYID"}, new String[]{"VULNERABILITYID"}, Join.INNER_JOIN));
	        selectQuery.addJoin(new Join("VulToPatchRel", "CustAffPatchStatus", 
            		new String[]{"PATCHID"}, new String[]{"PATCH_ID"}, Join.INNER_JOIN));
	        selectQuery.setCriteria(new Criteria(Column.getColumn("CustAffPatchStatus", "CUSTOMER_ID"), customer_id, QueryConstants.EQUAL));
	        
	        Column cerelIDCol = Column.getColumn("CVEDetails", "CVERELID");
	        
	        selectQuery.addSelectColumn(Column.getColumn("CVEDetails","CVERELID"));
	        selectQuery.addSelectColumn(Column.getColumn("CVEDetails", "CVEID"));
	        selectQuery.addSortColumn(new SortColumn(cerelIDCol, false));
	        // A single CVE reached through several vulnerabilities or patches would otherwise come
	        // back once per path; DISTINCT over CVERELID and CVEID removes those repeats. The sort
	        // is descending on CVERELID.
	        selectQuery.setDistinct(true);
	        
			DataObject dO = SyMUtil.getPersistence().get(selectQuery);
			if(!dO.isEmpty()){
	        	Iterator i = dO.getRows("CVEDetails");
	        	while(i.hasNext()) {
	        		
	                Row platformRow = (Row) i.next();
	                JSONObject cveId = new JSONObject();
	                // The CVE id string is used for both the label and the search value.
	                cveId.put("displayValue", platformRow.get("CVEID"));
		              
	                cveId.put("searchValue",platformRow.get("CVEID"));
	                
	                cveIds.put(cveId);
	            }
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return cveIds;
	}
}
