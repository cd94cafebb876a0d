/*
 * Supplies auto-suggest entries for the chat computer picker. getSuggestData parses the user
 * resource ID from params and asks getComputerNamesList for computers mapped to that user whose
 * names contain the search text. It then turns each Resource row into a Properties entry holding
 * the name and the ID. Both methods log failures and return null rather than throw, so callers
 * must handle a null list.
 */
package com.adventnet.sym.server.chat;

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
import com.me.devicemanagement.framework.server.search.SuggestQueryIfc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChatSearchHandler implements SuggestQueryIfc{

	/** Logger variable of Logger file. **/
	private static Logger chatlog = Logger.getLogger("ChatClientLogger");
	
	/** This method is used for Auto-Suggestion about Chat Computer Names.
	 * @param searchString is the text of auto Suggest text box.**/
	@Override
	public List getSuggestData(String searchString, String params) {
		try {
			// params carries the user resource ID as text; a non-numeric value throws
			// NumberFormatException, which the catch below turns into a null result.
			Long userResId = Long.valueOf(params);
		    DataObject dataObj = this.getComputerNamesList(userResId, searchString);
			// Null is returned both when the query failed and when nothing matched, so callers
			// cannot tell these cases apart.
			if(dataObj == null || dataObj.isEmpty()){
				chatlog.log(Level.INFO,"DataObject is empty for search string '"+searchString+"' and userResId '"+userResId+"'");
				return null;
			}

			List dataList = new ArrayList();
			Iterator iterator = dataObj.getRows("Resource");
			while(iterator.hasNext()){	
				Row row = (Row)iterator.next();
				Long resID = (Long)row.get("RESOURCE_ID");
				String computerName = (String)row.get("NAME");
				// The display name goes under dataValue and the resource ID under dataId, for
				// example dataValue "PC-01" with dataId 305.
				java.util.Properties dataProperty = new java.util.Properties();
				dataProperty.put("dataValue", computerName);
				dataProperty.put("dataId", resID);
				dataList.add(dataProperty);
			}
			return dataList;
		} catch (Exception ex) {
			chatlog.log(Level.SEVERE,"Exception while taking computer names list with search string : "+searchString+" and params : "+params,ex);
		}
		return null;
	}
	
	/** This method is used for taking computer names based on userResId and search keyword.
	 * @param searchString is search keywrod
	 * @param userResId is search resource id for getting related Computer names .
	 * **/
	private DataObject getComputerNamesList(Long userResId,String searchString){
		try {
			 // Only computers mapped to this user whose NAME contains the search text are kept;
			 // the trailing false turns off case-sensitive matching.
			 Criteria criteria = new Criteria(Column.getColumn("UserComputerMappingRel","USER_RESOURCE_ID"), userResId, QueryConstants.EQUAL);
			 criteria = criteria.and(new Criteria(Column.getColumn("Resource","NAME"), searchString, QueryConstants.CONTAINS,false));
			 
			 SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
			 // The inner join on Resource.RESOURCE_ID =
			 // UserComputerMappingRel.COMPUTER_RESOURCE_ID drops any computer that has no user
			 // mapping row.
			 query.addJoin(new Join("Resource","UserComputerMappingRel",new String[] {"RESOURCE_ID"},new String[] {"COMPUTER_RESOURCE_ID"},Join.INNER_JOIN));
			 query.addSelectColumn(Column.getColumn("Resource", "NAME"));
			 query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			 query.setCriteria(criteria);
			 SortColumn sortColumn = new SortColumn(Column.getColumn("Resource", "NAME"), true);
             query.addSortColumn(sortColumn);
             // Distinct keeps a computer from being listed twice when the join yields more than
             // one mapping row for it.
             query.setDistinct(true);
             DataObject dobj =SyMUtil.getPersistence().get(query);
             return dobj;
		} catch (DataAccessException ex) {
			chatlog.log(Level.SEVERE,"DataAccessException while getting computer name list with searchString '"+searchString+"' and userResId '"+userResId+"'",ex);
		} catch (Exception ex) {
			chatlog.log(Level.SEVERE,"Exception while getting computer name list with searchString '"+searchString+"' and userResId '"+userResId+"'",ex);
		}
		// Reached only after an exception has been logged; getSuggestData treats this null the
		// same as an empty result.
		return null;
	}
	

}
