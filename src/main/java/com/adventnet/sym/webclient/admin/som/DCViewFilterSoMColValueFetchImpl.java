/*
 * Supplies the pick-list values for a report filter column, scoped to what the logged-in user may
 * manage. getColumnBrowseValues turns the column id into its stored column name through
 * getCRColumnName. It then passes the login id to one of three builders, for remote offices,
 * custom groups or domains. Each builder runs either an unrestricted query or one joined to a
 * per-user mapping table, and turns the result rows into JSON objects with searchValue and
 * displayValue keys. Every path catches and logs its exceptions, so callers get back an array that
 * is empty when nothing matched or something failed.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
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
import com.adventnet.sym.server.authentication.DCUserConstants;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.reportcriteria.CriteriaColumnValue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DCViewFilterSoMColValueFetchImpl implements CriteriaColumnValue {
	
	private Logger logger = Logger.getLogger(DCViewFilterSoMColValueFetchImpl.class.getName());

	/**
	 * Returns the browse values for the column named in columnPref. The column_id entry must be a
	 * Long; any other type throws inside the try and yields the empty array. The name match
	 * ignores case. A name outside the three handled ones, or an unknown id, also gives an empty
	 * array.
	 */
	public JSONArray getColumnBrowseValues(JSONObject columnPref){
		JSONArray searchValues = new JSONArray();
		try {
			Long columnId = (Long) columnPref.get("column_id");
			// The login id comes from the auth API, not from columnPref, and it drives the
			// per-user scoping in every builder below.
			Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			String crColName = this.getCRColumnName(columnId);
		
			if(crColName != null && crColName.equalsIgnoreCase("BRANCH_OFFICE_NAME")){
				return getUserMappedROList(loginId);
			}
			else if(crColName != null && crColName.equalsIgnoreCase("GROUP_RESOURCE_ID")){
				return getUserMappedCGList(loginId);
			}
			else if(crColName != null && crColName.equalsIgnoreCase("DOMAIN_NETBIOS_NAME")){
				return getUserMappedDomainList(loginId);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE,"Exception occurred while getting the browse values for SoM filter...",e);
		}
		return searchValues;
	}
	/**
	 * Looks up COLUMN_NAME in CRColumns for the given id, using only the first matching row.
	 * Returns null when no row matches or the read fails with a DataAccessException.
	 */
	public String getCRColumnName(Long columnId)
    {
    	String columnName = null;
    	DataObject dataObject = null;
		Criteria criteria = new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), columnId, QueryConstants.EQUAL);
		try
		{
			dataObject = SyMUtil.getPersistence().get("CRColumns", criteria);
			
			if(dataObject!=null && !dataObject.isEmpty())
			{
				Row crcolumnRow = dataObject.getFirstRow("CRColumns");
				columnName = (String) crcolumnRow.get("COLUMN_NAME");
			}
		}
		catch (DataAccessException e)
		{
			logger.log(Level.WARNING, "Error in getting the Column Name", e);
		}
		return columnName;
    }
	
	/**
	 * Lists the remote office names visible to the login. Users who manage all computers get every
	 * BranchOfficeDetails row; others get only offices that have a UserRemoteOfficeMapping row for
	 * their login id.
	 */
	public JSONArray getUserMappedROList(Long loginId){
		DataObject branOffDo = null;
		JSONArray roSearchValues = new JSONArray();
		try{
			SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
			boolean manageAllComp = DCCoreUserHandler.isUserManagingAllComputers(loginId);
			// The inner join drops offices with no mapping for this login, so a restricted user
			// with no mappings gets an empty array.
			if(!manageAllComp){
				Join join = new Join("BranchOfficeDetails","UserRemoteOfficeMapping",new String[] {"BRANCH_OFFICE_ID"},new String[] {"BRANCH_OFFICE_ID"},Join.INNER_JOIN);
				sq.addJoin(join);
				sq.addSelectColumn(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"));
				sq.addSelectColumn(Column.getColumn("UserRemoteOfficeMapping", "BRANCH_OFFICE_ID"));
				Criteria criteria=new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL);
				sq.setCriteria(criteria);
			}

			sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
			sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
			branOffDo = SyMUtil.getPersistence().get(sq);
			// Both searchValue and displayValue carry the office name; BRANCH_OFFICE_ID is
			// selected but never put in the output.
			if(!branOffDo.isEmpty() && branOffDo.containsTable("BranchOfficeDetails"))
            {
                Iterator iterator =branOffDo.getRows("BranchOfficeDetails");
                while(iterator.hasNext())
                {
                	JSONObject searchData = new JSONObject();
                	Row row = (Row)iterator.next();
                    String remoteOfficeName = (String)row.get("BRANCH_OFFICE_NAME");
                    searchData.put("searchValue",remoteOfficeName);
                    searchData.put("displayValue",remoteOfficeName);
                    roSearchValues.put(searchData);
                }
            }
		} catch (Exception e) {
			logger.log(Level.WARNING, "Error in getting the RO list of user IDs", e);
		}
		return roSearchValues;
	}
	/**
	 * Lists custom groups as id/name pairs. Only groups with GROUP_TYPE 1 and GROUP_CATEGORY 1 or
	 * 5 qualify, and the two conditions are ANDed so both must hold.
	 */
	public JSONArray getUserMappedCGList(Long loginId){
		DataObject cgResDo = null;
		Iterator iterator;
		JSONArray cgSearchValue = new JSONArray();
		try{
			SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("Resource"));
			Join join = new Join("Resource", "CustomGroup", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN);
			Criteria crit = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"),Integer.valueOf(1),QueryConstants.EQUAL);
			Criteria cri = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"),new Integer[]{Integer.valueOf(1),Integer.valueOf(5)}, QueryConstants.IN);
			crit = crit.and(cri);
			sq.addJoin(join);
			boolean manageAllComp = DCCoreUserHandler.isUserManagingAllComputers(loginId);
			// Restricted users are further limited by a join to UserCustomGroupMapping on
			// RESOURCE_ID = GROUP_RESOURCE_ID, with a LOGIN_ID match ANDed onto the group filter.
			// setCriteria runs after this block, so the query uses the combined criteria.
			if(!manageAllComp){
				Join userJoin = new Join("Resource",
						"UserCustomGroupMapping", new String[] { "RESOURCE_ID" }, new String[] { "GROUP_RESOURCE_ID" },
						Join.INNER_JOIN);
				sq.addJoin(userJoin);
				sq.addSelectColumn(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"));
				sq.addSelectColumn(Column.getColumn("UserCustomGroupMapping", "GROUP_RESOURCE_ID"));
				Criteria userCriteria = new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), loginId,
						QueryConstants.EQUAL);
				crit = crit.and(userCriteria);
			}
			sq.setCriteria(crit);
			sq.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			sq.addSelectColumn(Column.getColumn("Resource", "NAME"));
			// Both sorts are ascending, and the explicit positions 0 and 1 make domain the primary
			// key, so groups in the same domain are ordered by name.
			SortColumn sortColumn = new SortColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"),true);
			SortColumn sortCol = new SortColumn(Column.getColumn("Resource", "NAME"),true);
	        sq.addSortColumn(sortColumn,0);
	        sq.addSortColumn(sortCol,1);
			cgResDo = SyMUtil.getPersistence().get(sq);
			if(!cgResDo.isEmpty() && cgResDo.containsTable("Resource"))
            {
                iterator =cgResDo.getRows("Resource");
                while(iterator.hasNext())
                {
                	Row row = (Row)iterator.next();
                	Long customGroupId = (Long) row.get("RESOURCE_ID");
                	String customGroupName = (String) row.get("NAME");
                	JSONObject cgSearchData = new JSONObject();
	                // Unlike the office and domain lists, searchValue here is the group's
	                // RESOURCE_ID (a Long) and only displayValue holds the name.
	                cgSearchData.put("searchValue",customGroupId);
	                cgSearchData.put("displayValue",customGroupName);
	                cgSearchValue.put(cgSearchData);
                }
            }
		} catch (Exception e) {
			logger.log(Level.WARNING, "Error in getting the CG list of user IDs", e);
		}
		return cgSearchValue;
	}
	
	/**
	 * Runs a grouped query through RelationalAPI on its own connection, rather than the
	 * persistence DataObject path used by the other two builders.
	 */
	public JSONArray getUserMappedDomainList(Long loginId){
		JSONArray domainList = new JSONArray();
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
		Join mgdDomainJoin = new Join("Resource", "ManagedDomain", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN);
		Join userJoin = new Join("Resource",
				"UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
				Join.INNER_JOIN);
		Criteria criteria = new Criteria(Column.getColumn("ManagedDomain", "HAS_MANAGED_COMPUTERS"),Boolean.TRUE, QueryConstants.EQUAL);
		try {
			Long userScope = DCCoreUserHandler.getLoginScope(loginId);
			// Restricted users see only their mapped resources; others see domains with managed computers
			if(!userScope.equals(DCUserConstants.ALL_MGD_USER)){
	        	selectQuery.addJoin(userJoin);
	        	Criteria userCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginId,
						QueryConstants.EQUAL);
	            selectQuery.setCriteria(userCriteria);
	        }
	        else{
	        	selectQuery.addJoin(mgdDomainJoin);
	        	selectQuery.setCriteria(criteria);
	        }
	        Column domainCol = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
	        List groupColList = new ArrayList();
	        groupColList.add(domainCol);
	        // Grouping and DISTINCT on the single selected column make each domain name appear
	        // once; for example, three mapped computers in domain CORP yield one CORP entry.
	        GroupByClause groupByClause = new GroupByClause(groupColList);
	        selectQuery.addSelectColumn(domainCol);
	        selectQuery.setGroupByClause(groupByClause);
	        selectQuery.setDistinct(Boolean.TRUE);

	        SortColumn sortColumn = new SortColumn(domainCol, true);
	        selectQuery.addSortColumn(sortColumn);
	        RelationalAPI relationalAPI = RelationalAPI.getInstance();
	        Connection conn = null;
	        // The inner try logs connection and query failures separately. The finally block
	        // closes the connection whenever one was obtained, and a failure in close is caught by
	        // the outer handler.
	        try {
	        	 conn = relationalAPI.getConnection();
	             DataSet dataSet = relationalAPI.executeQuery(selectQuery, conn);
	             // Both keys carry the domain name, read by its column name from the data set.
	             while (dataSet.next()) {
	                 String domainName = (String) dataSet.getValue("DOMAIN_NETBIOS_NAME");
	                 JSONObject compSearchData = new JSONObject();
	                 compSearchData.put("searchValue",domainName);
	                 compSearchData.put("displayValue",domainName);
	                 domainList.put(compSearchData);
	             }
	             dataSet.close();
			}catch (Exception e) {
				logger.log(Level.WARNING, "Error in getting the connection for Domain list fetching", e);
			}finally{
				if(conn != null){
					conn.close();
				}
			}
			
		} catch (Exception e) {
			logger.log(Level.WARNING, "Error in getting the Domain list for user ID", e);
		}

		return domainList;
	}
}
