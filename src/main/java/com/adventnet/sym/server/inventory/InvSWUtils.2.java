package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class InvSWUtils
{
	private static Logger logger  = Logger.getLogger("InventoryLog");
	private static String sourceClass = "InvSWUtils";
	
	private void updateTableColumns(String updateTable, String updateColumn, Object updateValue, Criteria updateCriteria) throws Exception
	{
		String sourceMethod = "updateTableColumns";
		try
		{
			UpdateQuery updateQuery = new UpdateQueryImpl(updateTable);
			updateQuery.setUpdateColumn(updateColumn, updateValue);
			updateQuery.setCriteria(updateCriteria);
			SyMUtil.getPersistenceLite().update(updateQuery);
		}
		catch(DataAccessException e)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod,"Exception occurred while updating table columns : ", e);		
			
		}
	}
	
	/**
	 * This method is used for updating sw type of the particular software(InvSW)
	 * @param	listOfSW	The list of Software IDs whose sw type need to be updated
	 * @param 	swType type of software to assign
	 */
	public void changeSWType(List listOfSW, int swType, boolean isManualUpdate)
	{
		String sourceMethod = "changeSWType";
		
		if(listOfSW != null && listOfSW.size()>0)
		{
			try
			{
				Criteria criteria = null;
				// The full list is kept here because listOfSW is narrowed batch by batch below,
				// and the follow-up steps for the commercial details need every ID.
				List swList = listOfSW;
				// Batches of at most 200 IDs each keep every IN criteria bounded; a list under 200
				// goes out in one update.
				if(listOfSW.size()<200)
				{
					criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), listOfSW.toArray(),8);
					updateSWType( criteria, swType);
				}
				else
				{
					// Example: 450 IDs become updates of 200, 200 and then the last 50. The loop
					// stops once 200 or fewer remain, so exactly 200 also goes out as one final
					// update.
					while(listOfSW.size()>200)
					{
						// subList returns views of the caller's list, so the caller's list must
						// not be changed structurally while this runs. Only the local listOfSW is
						// reassigned; the caller's list keeps its size.
						List subList = listOfSW.subList(0, 200);
						listOfSW = listOfSW.subList(200, listOfSW.size());
						
						criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), subList.toArray(),8);
						updateSWType( criteria, swType);
					}
					criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), listOfSW.toArray(),8);
					updateSWType( criteria, swType);
				}
				// The commercial details are refreshed only when type 1 is set by a manual update;
				// type 2 instead deletes those details for every ID in the list.
				if((swType == 1) && isManualUpdate) {
					updateInvCommercialSWDetails(swList, true, 1);
				}
				if(swType == 2) {
					criteria = new Criteria(Column.getColumn("InvCommercialSWDetails", "SOFTWARE_ID"), swList.toArray(),8);
					DataAccess.delete("InvCommercialSWDetails", criteria);
				}
				SyMLogger.debug(logger, sourceClass, sourceMethod,"software type "+swType+" has been successfully assigned to software IDs : "+swList);
				
			}
			catch (DataAccessException ex)
			{
				SyMLogger.error(logger, sourceClass, sourceMethod,"DataAccessException while updating software access type...", ex);
			}
		}
		else
		{
			SyMLogger.warning(logger, sourceClass, sourceMethod,"Cannot set software type.  Software list is empty.");
		}
	}
	
	/**
	 * This method is used for updating sw type of the software(InvSW) matching the criteria
	 * @param	criteria	selects the software whose sw type need to be updated
	 * @param 	updateType type of software to assign
	 */
	public void updateSWType(Criteria criteria, int updateType) throws DataAccessException
	{
		String sourceMethod = "updateSWType";
		
		try
		{
			UpdateQuery updateQuery = new UpdateQueryImpl("InvSW");
			updateQuery.setUpdateColumn("SW_TYPE", updateType);            
			// Each call stamps UPDATED_TIME with the current time and resets UPDATE_TYPE to 0 on
			// every matched row, whatever the type given.
			updateQuery.setUpdateColumn("UPDATED_TIME", System.currentTimeMillis()); 
            updateQuery.setUpdateColumn("UPDATE_TYPE", 0); 
			updateQuery.setCriteria(criteria);
			SyMUtil.getPersistenceLite().update(updateQuery);
		}
		catch(DataAccessException e)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod,"Exception occurred.", e);		
			throw e;
		}
	}
	/**
	 * This method is used to get list of all Commercial software's detail
	 * @return List of Hashtables. These contain Commercial software detail
	 */
	public List getCommercialSW()
	{
		String sourceMethod = "getCommercialSW";
		List managedSW = null;

		try{
		
			// This selects rows whose SW_TYPE is 1, the same value changeSWType uses before it
			// refreshes the commercial details.
			Criteria criteria = new Criteria(Column.getColumn("InvSW", "SW_TYPE"),new Integer(1),0);
			DataObject dobj = SyMUtil.getPersistence().get("InvSW",criteria);
			
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Data Object Obtained : {0}", new Object[]{dobj});
			
			if(!dobj.isEmpty() && dobj.containsTable("InvSW")){
				
				Iterator iterator = dobj.getRows("InvSW"); 
				
				managedSW = new ArrayList();
				
				while(iterator.hasNext()){
					
					Row row = (Row)iterator.next();
					
					// Unboxing fails with an exception if SOFTWARE_ID is null, and a null
					// SOFTWARE_NAME fails at length() below; neither is caught by this method.
					long swID = (Long)row.get("SOFTWARE_ID");
					String swName = (String)row.get("SOFTWARE_NAME");

					String swDisplayName = swName;
					int length = swName.length();
					// Names longer than 25 characters keep their first 24 and get "..." added, so
					// the display name is 27 characters long.
					if(length > 25){
						swDisplayName = swName.substring(0, 24) + "...";
					}

					Hashtable swHash = new Hashtable();
					swHash.put("SOFTWARE_ID", swID);

					swHash.put("SOFTWARE_NAME", swName);
					swHash.put("DISPLAY_NAME", swDisplayName);
					managedSW.add(swHash);
				}
				SyMLogger.debug(logger, sourceClass, sourceMethod, "managedSW : {0}", new Object[]{managedSW});
			}
		}catch (DataAccessException ex){

			SyMLogger.error(logger, sourceClass, sourceMethod,"DataAccessException while getting commercial software...", ex);
		}
		
		// Returns null, not an empty list, when nothing matches or the read fails, so callers must
		// check for null.
		return managedSW;
		
	}	
	
	/**This method is used to get list of all Managed software's detail (InvSW joined with InvManagedSW)
	 * @return List of Hashtables. These contain Managed software detail
	 */
	public List getManagedSW()
	{
		String sourceMethod = "getManagedSW";
		List managedSW = null;

		try{
		
		Criteria criteria1;
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
		// The join type 2 is passed here, as in getAllSWName, so only software with a row in
		// InvManagedSW appears.
		Join swManagedSW = new Join("InvSW", "InvManagedSW", new String[] { "SOFTWARE_ID" }, new String[] { "MANAGED_SW_ID"}, 2);
		selectQuery.addJoin(swManagedSW);
		SortColumn sortCol = new SortColumn("InvSW","DISPLAY_NAME", true);
		selectQuery.addSortColumn(sortCol);
		criteria1 = new Criteria(Column.getColumn("InvSW", "SW_TYPE"), new Integer(1),0);
		
		selectQuery.setCriteria(criteria1);
		selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"));
		selectQuery.addSelectColumn(Column.getColumn("InvSW", "DISPLAY_NAME"));
		
		// Grouping on all three selected columns returns each software once even when the join
		// yields several managed rows.
		Column groupByCol = Column.getColumn("InvSW","SOFTWARE_ID");
		Column swNameGroupByCol = Column.getColumn("InvSW","SOFTWARE_NAME");
		Column displayNameIDGroupByCol = Column.getColumn("InvSW","DISPLAY_NAME");
	
		List groupColList = new ArrayList();
		groupColList.add(groupByCol);
		groupColList.add(swNameGroupByCol);
		groupColList.add(displayNameIDGroupByCol);
		GroupByClause groupByClause = new GroupByClause(groupColList);
		selectQuery.setGroupByClause(groupByClause);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "select Query : {0}", new Object[]{selectQuery});
		DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Data Object Obtained : {0}", new Object[]{dobj});
		
			if(!dobj.isEmpty() && dobj.containsTable("InvSW")){
				
				Iterator iterator = dobj.getRows("InvSW"); 
				
				managedSW = new ArrayList();
				
				while(iterator.hasNext()){
					
					Row row = (Row)iterator.next();
					
					long swID = (Long)row.get("SOFTWARE_ID");
					// SOFTWARE_NAME in each returned entry carries DISPLAY_NAME, not
					// InvSW.SOFTWARE_NAME.
					String swName = (String)row.get("DISPLAY_NAME");

					String swDisplayName = swName;
					int length = swName.length();
					if(length > 25){
						swDisplayName = swName.substring(0, 24) + "...";
					}

					Hashtable swHash = new Hashtable();
					swHash.put("SOFTWARE_ID", swID);

					swHash.put("SOFTWARE_NAME", swName);
					swHash.put("DISPLAY_NAME", swDisplayName);
					managedSW.add(swHash);
				}
				SyMLogger.debug(logger, sourceClass, sourceMethod, "managedSW : {0}", new Object[]{managedSW});
			}
		}catch (DataAccessException ex){

			SyMLogger.error(logger, sourceClass, sourceMethod,"DataAccessException while getting commercial software...", ex);
		}
		
		// Returns null when nothing matches or the read fails.
		return managedSW;
		
	}
	
	/**
	 * This method returns the distinct display names of managed software installed on managed computers,
	 * filtered by filterChar: names starting with it when it is shorter than 3 characters (falling back to
	 * names containing it when nothing starts with it), otherwise names containing it.
	 * @param filterChar this represents a character sequence.
	 * @param rangeIndex start index of the page fetched when filterChar is empty, -1 for no paging
	 * @return List a list containing the matching software names, or null if none.
	 */
	public List getAllSWName(String filterChar, int rangeIndex)
	{
		List swList = null;
		String sourceMethod = "getAllSWName";
		
		try
		{
			SelectQuery query = new SelectQueryImpl(Table.getTable("InvSW"));
			Join sWJoin = new Join("InvSW","InvManagedSW", new String[] { "SOFTWARE_ID" }, new String[] { "MANAGED_SW_ID" }, 2);
			query.addJoin(sWJoin);
			SortColumn sortCol = new SortColumn("InvSW","DISPLAY_NAME", true);
			query.addSortColumn(sortCol);
			query.addSelectColumn(Column.getColumn("InvSW","DISPLAY_NAME"));
			query.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_ID"));
			Join sWInstJoin = new Join("InvSW","InvSWInstalled", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, 2);
			query.addJoin(sWInstJoin);
			Join resJoin = new Join("InvSWInstalled","ManagedComputer", new String[] { "COMPUTER_ID" }, new String[] { "RESOURCE_ID" }, 2);
			query.addJoin(resJoin);
			// Only computers whose MANAGED_STATUS is 61 are kept; the retry below must rebuild
			// this same criteria.
			Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), new Integer(61),0);
			// An empty filter adds no name criteria. Paging and DISTINCT apply only in this case
			// and only when rangeIndex is not -1.
			if("".equals(filterChar))
			{
				if(rangeIndex != - 1){
					// Example: rangeIndex 31 fetches the 30 records that begin at that start
					// index.
					int range = 30;			//number of records fetched per page
					query.setRange(new Range(rangeIndex, range));
					query.setDistinct(true);
				}
			}
			
			else if(filterChar != null && filterChar.length()<3)
			{
				// Operator 10 is used for short filters and operator 12 for longer ones; the
				// fallback below reuses 12 as "contains".
				criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), filterChar, 10,false));
			}
			else
			{
				criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), filterChar, 12,false));
			}
			query.setCriteria(criteria);
			DataObject dobj = SyMUtil.getPersistence().get(query);
			
			SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject Obtained : {0}", new Object[]{dobj});
			
			//nothing starts with the filter, retry with names containing it
			if(dobj.isEmpty() && filterChar.length()<3)
			{
				criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), new Integer(61),0);
				criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), filterChar, 12,false));
				query.setCriteria(criteria);
				dobj = SyMUtil.getPersistence().get(query);
			}
			if(!dobj.isEmpty() && dobj.containsTable("InvSW")){
			
				Iterator iterator = dobj.getRows("InvSW"); 
				swList = new ArrayList();
				while(iterator.hasNext()){
					Row row = (Row)iterator.next();
					String swName = (String)row.get("DISPLAY_NAME");
					// The joins can return one display name per installed computer, so duplicates
					// are removed here while the sorted order is kept.
					if (!swList.contains(swName))
					{							
						swList.add(swName);
					}	
				}
				SyMLogger.debug(logger, sourceClass, sourceMethod, "swList : {0}", new Object[]{swList});
			}
		}
		catch (DataAccessException ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod,"DataAccessException while getting sw info. Rerurning null...", ex);
		}
		catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod,"Exception while getting sw info. Rerurning null...", ex);
		}
		// Returns null when nothing matches or any exception is caught.
		return swList;
	}
	
	
	
	//Lists all software together with their category.
	public List getSoftwareByCategory(){
		String sourceMethod = "getSoftwareByCategory";
		Connection conn = null;
		DataSet ds = null;
		List softwareList = new ArrayList();

		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));

			// Join type 1 is used for both category joins, so software with no category still
			// appears with null category columns, which are filled in below.
			Join swCategoryRelJoin = new Join("InvSW", "InvSWCategoryRel",new String[] {"SOFTWARE_ID"}, new String[] {"SOFTWARE_ID"}, 1);
			selectQuery.addJoin(swCategoryRelJoin);

			Join categoryJoin = new Join("InvSWCategoryRel", "InvSWCategory",new String[] {"SW_CATEGORY_ID"}, new String[] {"SW_CATEGORY_ID"}, 1);
			selectQuery.addJoin(categoryJoin);

			SortColumn sortColumn = new SortColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"), true);
			selectQuery.addSortColumn(sortColumn);

			selectQuery.addSelectColumn((new Column("InvSW","SOFTWARE_ID")).distinct());
			selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("InvSWCategory","SW_CATEGORY_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("InvSWCategory","SW_CATEGORY_ID"));

			RelationalAPI relapi = RelationalAPI.getInstance();

			conn = relapi.getConnection();
			ds = relapi.executeQuery(selectQuery, conn);
			while (ds.next())
			{
				// Values are read by position, so this order must match the order of the
				// addSelectColumn calls above.
				long swId = (Long) ds.getValue(1);
				String swName = (String) ds.getValue(2);  
				String swCategory = (String) ds.getValue(3);
				Long categoryId = (Long)ds.getValue(4);
				if(swCategory==null){
					swCategory = "Not Assigned";
				}
				if(categoryId==null){
					// -1 marks software with no category, alongside the "Not Assigned" name.
					categoryId = -1L;
				}
				String swDisplyName = swName;
				int length = swName.length();
				// Example: a 40 character name shows its first 34 characters plus "...".
				if(length > 35){
					swDisplyName = swName.substring(0, 34) + "...";
				}
				Hashtable swHash = new Hashtable();
				swHash.put("SW_ID",swId);
				swHash.put("SW_DISPLAY_NAME",swDisplyName);
				swHash.put("SW_NAME",swName);
				swHash.put("SW_CATEGORY",swCategory);
				swHash.put("SW_CATEGORY_ID", categoryId);
				softwareList.add(swHash);
			}

			SyMLogger.debug(logger, sourceClass, sourceMethod, "Software by Category List : {0}", new Object[]{softwareList});

		}

		catch(Exception exp){
			SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while retrieving software by caregories : ",exp);
		}
		finally {
			// If getConnection failed, conn is null and close() throws. That exception is caught
			// here, so ds is then left unclosed.
			try{
				conn.close();
				if(ds != null)
					ds.close();
			}
			catch (Exception e) {
				SyMLogger.error(logger, sourceClass, sourceMethod,"Could not close the connection ", e);
			}
		}
		return softwareList;

	}
	/*Lists the software without a category, excluding the given software IDs,
	 * filtered by name and OS type	 */
	
	public List getAllSWByCategory(long[] excludeSW, String filterChar, String osType, int rangeIndex){
		String sourceMethod = "getAllSWByCategory";
		Connection conn = null;

		List softwareList = new ArrayList();

		try{

			Criteria osTypeCri = null;

			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));

			Join swCategoryRelJoin = new Join("InvSW", "InvSWCategoryRel",new String[] {"SOFTWARE_ID"}, new String[] {"SOFTWARE_ID"}, 1);
			selectQuery.addJoin(swCategoryRelJoin);

			Join categoryJoin = new Join("InvSWCategoryRel", "InvSWCategory",new String[] {"SW_CATEGORY_ID"}, new String[] {"SW_CATEGORY_ID"}, 1);
			selectQuery.addJoin(categoryJoin);


			Criteria criteria  = null;

			// excludeSW must have at least one element; a first element of 0 turns off the
			// exclusion, and a null or empty array throws and gives an empty result.
			if(excludeSW[0]!= 0)
				criteria = new Criteria(Column.getColumn("InvSW","SOFTWARE_ID"), excludeSW,9);

			if("".equals(filterChar))
			{
				// For an empty filter a starts-with criteria on the empty string is still added.
				Criteria filterCri = new Criteria(new Column("InvSW", "SOFTWARE_NAME"), filterChar, 10,false);
				criteria = criteria==null ? filterCri : criteria.and(filterCri);

				if(rangeIndex != - 1){
					int range = 30;			//number of records fetched per page
					selectQuery.setRange(new Range(rangeIndex, range));
					selectQuery.setDistinct(true);
				}
			}
			
			else if(filterChar != null && filterChar.length()<3)
			{
				Criteria startsWithCrit = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), filterChar, 10,false);
				criteria = criteria!=null ? criteria.and(startsWithCrit) : startsWithCrit;
			}

			else
			{
				Criteria containsCrit = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), filterChar, 12,false);
				criteria = criteria!=null ? criteria.and(containsCrit) : containsCrit;
			}

			if(osType != null && !"all".equalsIgnoreCase(osType)){
				Join swToOSJoin = new Join("InvSW","InvSWToOSRel", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, 2);
				selectQuery.addJoin(swToOSJoin);

				// An unrecognised OS name leaves the platform at 0 while the OS join still
				// applies.
				int osPlatform = 0;
				if(osType.equalsIgnoreCase("windows"))
					osPlatform = 1;
				else if(osType.equalsIgnoreCase("mac"))
					osPlatform = 2;
				else if(osType.equalsIgnoreCase("linux"))
					osPlatform = 3;


				osTypeCri = new Criteria(new Column("InvSWToOSRel", "OS_PLATFORM"), Integer.valueOf(osPlatform), 0);
				criteria = criteria == null ? osTypeCri : criteria.and(osTypeCri);

			}

			// The criteria is never null here, because every filter branch above assigns one.
			// Together with the outer category joins, the null test keeps only software with no
			// category.
			criteria = criteria.and(new Criteria(Column.getColumn("InvSWCategoryRel","SW_CATEGORY_ID"), null, 0));

			selectQuery.setCriteria(criteria);

			selectQuery.addSelectColumn(new Column("InvSW","SOFTWARE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("InvSWCategory","SW_CATEGORY_NAME"));  //--can be ignored
			selectQuery.addSelectColumn(Column.getColumn("InvSWCategory","SW_CATEGORY_ID")); //--can be ignored
			selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_VERSION"));

			DataObject dobj = SyMUtil.getPersistence().get(selectQuery);

			//nothing starts with the filter, retry with names containing it
			if(dobj.isEmpty() && filterChar.length()<3)
			{
				criteria = null;

				if(excludeSW[0]!= 0)
					criteria = new Criteria(Column.getColumn("InvSW","SOFTWARE_ID"), excludeSW,9);

				Criteria containsCrit = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), filterChar, 12,false);
				criteria = criteria!=null ? criteria.and(containsCrit) : containsCrit;

				criteria = osTypeCri==null ? criteria : criteria.and(osTypeCri);

				criteria = criteria.and(new Criteria(Column.getColumn("InvSWCategoryRel","SW_CATEGORY_ID"), null, 0));

				selectQuery.setCriteria(criteria);
				dobj = SyMUtil.getPersistence().get(selectQuery);
			}

			if(!dobj.isEmpty() && dobj.containsTable("InvSW")){

				Iterator iter = dobj.getRows("InvSW");

				while (iter.hasNext())
				{
					Row row = (Row) iter.next();
					long swId = (Long) row.get("SOFTWARE_ID");
					String swName = (String) row.get("SOFTWARE_NAME");  
					Hashtable swHash = new Hashtable();
					// A null version appears as "(null)" in the name.
					swName = swName +"("+(String)row.get("SOFTWARE_VERSION")+")";
					// ATTRIBUTES carries the software ID, the same value as SOFTWARE_ID.
					swHash.put("ATTRIBUTES",swId);
					swHash.put("SOFTWARE_ID",swId);
					swHash.put("SOFTWARE_NAME",swName);
					softwareList.add(swHash);					
				}

				SyMLogger.debug(logger, sourceClass, sourceMethod, "Software by Category List : {0}", new Object[]{softwareList});

			}

		}

		catch(Exception exp){
			SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while retrieving software by caregories : ",exp);
		}
		// Returns an empty list, never null, when nothing matches or an exception is caught.
		return softwareList;

	}
	
}
