/*
 * Read-only lookups over patch data: record counts from table-navigator models, module event logs,
 * a per-resource map of patch statuses, and the distinct product ids in ResourceToMSSoftware. The
 * constructor builds one GetPatchSelectQuery that the count methods reuse. The methods share no
 * other state and can be called in any order.
 */
package com.adventnet.sym.server.patch.data;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.patch.query.GetPatchSelectQuery;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import com.adventnet.sym.server.status.StatusConstants;

public class ExportDataObjectService {
	
	private GetPatchSelectQuery patchSelectQuery = null;
	
	public ExportDataObjectService(){		
		patchSelectQuery = new GetPatchSelectQuery();
	}

	/**
	 * Passes resourceID before collectionID to getStatusDetailsForTgt, which is the reverse of
	 * this method's parameter order. The Long total is narrowed with intValue, so counts above
	 * Integer.MAX_VALUE wrap.
	 */
	public int getCollectionStatus(Long collectionID,Long resourceID,int status, String search) throws SyMException{
		SelectQuery selectQuery = patchSelectQuery.getStatusDetailsForTgt(resourceID, collectionID, status,search);		   
		TableNavigatorModel statusCount = SyMUtil.getTableNavigatorModel(selectQuery);
		Long i = (Long)statusCount.getTotalRecordsCount();
		int sys = i.intValue();
		return sys;
	}
	/**
	 * Returns every event-log row whose EventCode module equals moduleName. The rows are sorted on
	 * EVENT_TIMESTAMP with the string flag "false" handed to SyMUtil.getSortColumn.
	 */
	public DataObject getEventLogTime(String moduleName) throws DataAccessException{
		Criteria crt = new Criteria(Column.getColumn("EventCode","EVENT_MODULE"), moduleName,QueryConstants.EQUAL);
		SelectQuery selectQuery = new DCEventLogUtil().getEventLogSQ(crt);
		SortColumn sortColumn = SyMUtil.getSortColumn(selectQuery,"EVENT_TIMESTAMP","false");		
		selectQuery.addSortColumn(sortColumn);
		DataObject event = SyMUtil.getPersistence().get(selectQuery);
		return event;
	}
	/**
	 * Counts the rows of the vulnerable-systems query restricted to AffectedPatchStatus rows in
	 * status PATCH_MISSING.
	 */
	public Long getVulnerableSystemsCount() throws SyMException{
		Criteria crit = new Criteria(Column.getColumn("AffectedPatchStatus","STATUS_ID"), StatusConstants.PATCH_MISSING,QueryConstants.EQUAL);
		SelectQuery selectQuery = patchSelectQuery.getVulnerableSystems(crit);				
		TableNavigatorModel tableModel = SyMUtil.getTableNavigatorModel(selectQuery);
		Long vulSystems = (Long)tableModel.getTotalRecordsCount();		
		return vulSystems;
	}
	
	/**
	 * To get Patch ID/Status map for a Resource
	 * @param resourceId
	 * @param forDeclined whether to read the declined patch statuses
	 * @return  Patch ID/Status map, or null if there are no rows
	 * @throws DataAccessException 
	 */
	public HashMap getAffPatchIdStatusHashForRes(long resourceId, Boolean forDeclined) throws DataAccessException {
		// Stays null when the resource has no rows, so callers must null-check the result rather
		// than expect an empty map.
		HashMap patchStatusHash = null;
		String tableName = "AffectedPatchStatus";
		// forDeclined is a boxed Boolean, and unboxing it here throws NullPointerException when
		// null.
		if(forDeclined){
			tableName = "DeclinedAffPatchStatus";
		}
		SelectQuery sq = new SelectQueryImpl(Table.getTable(tableName));
		Criteria crit = new Criteria(Column.getColumn(tableName, "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
		sq.addSelectColumn(Column.getColumn(tableName, "PATCH_ID"));
		sq.addSelectColumn(Column.getColumn(tableName, "STATUS_ID"));
		sq.addSelectColumn(Column.getColumn(tableName, "RESOURCE_ID"));
		sq.setCriteria(crit);
		DataObject patchDO = SyMUtil.getPersistence().get(sq);
		if (!patchDO.isEmpty()) {
			// Sized to the row count. A PATCH_ID that appears twice keeps the STATUS_ID of
			// whichever row the iterator returns last.
			patchStatusHash = new HashMap(patchDO.size(tableName));
			for(Iterator it = patchDO.getRows(tableName); it.hasNext();) {
				Row row = (Row) it.next();
				patchStatusHash.put((Long)row.get("PATCH_ID"), (Integer)row.get("STATUS_ID"));
			}
		}
		return patchStatusHash;
	}

	/**
	 * Runs the query on a raw RelationalAPI connection instead of the persistence layer and reads
	 * column 1, the distinct PRODUCTID. Null values are skipped. A query or SQL error is only
	 * printed, and the list gathered so far (possibly empty) is still returned.
	 */
	public ArrayList getProductIdsForResources() {
		ArrayList productIds = new ArrayList();
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ResourceToMSSoftware"));
		Column productIdCol = Column.getColumn("ResourceToMSSoftware", "PRODUCTID");
		productIdCol = productIdCol.distinct();
		selectQuery.addSelectColumn(productIdCol);

		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		try {
			conn = relapi.getConnection();
			DataSet ds = relapi.executeQuery(selectQuery, conn);
			while (ds.next()) {
				Object value = ds.getValue(1);
				if (value != null) {
					productIds.add((Integer) value);
				}
			}
			ds.close();

		} catch (QueryConstructionException exception) {
			exception.printStackTrace();
		} catch (SQLException exception) {
			exception.printStackTrace();
		} finally {
			// The connection is closed on every path, and an error raised while closing is
			// ignored.
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException exception) {
			}
		}
		return productIds;
	}
}
