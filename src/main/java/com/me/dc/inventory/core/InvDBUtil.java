/*
 * Reads one software record from the InvSW table, together with any matching InvManagedSW rows,
 * through a lazily created shared instance that holds no state of its own.
 */
package com.me.dc.inventory.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class InvDBUtil {
	private static Logger logger = Logger.getLogger("InventoryLog");
	private static InvDBUtil invDBUtil = null;
	
	private InvDBUtil(){

	}
	public static InvDBUtil getInstance() {
		// Creates the instance on the first call and returns that same instance on every later
		// call.
		invDBUtil = (invDBUtil == null) ? new InvDBUtil() : invDBUtil;
		return invDBUtil;
	}
	public DataObject getSoftwareDO(Long softwareID){
		DataObject dataObject = null;
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
		Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), softwareID, QueryConstants.EQUAL);
		// The left join keeps the InvSW row even when no InvManagedSW row shares its SOFTWARE_ID.
		selectQuery.addJoin(new Join("InvSW", "InvManagedSW", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, Join.LEFT_JOIN));
		selectQuery.addSelectColumn(Column.getColumn(null, "*"));
		selectQuery.setCriteria(criteria);
		try{
			dataObject = SyMUtil.getPersistence().get(selectQuery);
		}
		catch(Exception ex){
			logger.log(Level.SEVERE, "Exception while fetching softwareDO");
		}
		return dataObject;
	}
}
