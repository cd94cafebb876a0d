package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchConfigUtil {
	private Logger logger = Logger.getLogger("PatchManagementLogger");

	private HashMap<String, Integer> getSystemCountByOS() {
		HashMap<String, Integer> sysCountByOS = new HashMap<>();
		Connection conn = null;
		DataSet ds = null;
		try {
			Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI()
					.getLoginID();
			boolean isAllManagedTech = DCCoreUserHandler
					.isUserManagingAllComputers(loginID);
			SelectQuery query = new SelectQueryImpl(
					Table.getTable("ManagedComputer"));
			query.addJoin(new Join("ManagedComputer", "Resource",
					new String[] { "RESOURCE_ID" },
					new String[] { "RESOURCE_ID" }, 2));
			query.addJoin(new Join("Resource", "PatchMgmtOSInfo",
					new String[] { "RESOURCE_ID" },
					new String[] { "RESOURCE_ID" }, 2));
			query.addJoin(new Join("Resource", "Computer",
					new String[] { "RESOURCE_ID" },
					new String[] { "RESOURCE_ID" }, 2));
			query.addJoin(new Join("Computer", "OSFamily",
					new String[] { "OSFAMILY_ID" },
					new String[] { "OSFAMILY_ID" }, 2));
			query.addJoin(new Join("Resource", "PMResourcePatchCount",
					new String[] { "RESOURCE_ID" },
					new String[] { "RESOURCE_ID" }, 2));
			Criteria crit = new Criteria(
					Column.getColumn("ManagedComputer", "MANAGED_STATUS"),
					Integer.valueOf(61), 0);
			crit = crit.and(new Criteria(
					Column.getColumn("Resource", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(),0));
			// Without full access, results are limited to machines mapped to the current login
			// through UserResourceMapping.
			if (!isAllManagedTech) {
				query.addJoin(new Join("PatchMgmtOSInfo",
						"UserResourceMapping", new String[] { "RESOURCE_ID" },
						new String[] { "RESOURCE_ID" }, 2));
				crit = crit
						.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"),
								loginID, 0));
			}
			// The Linux criterion is layered on after the user scoping, so it applies to every
			// caller.
			crit = PatchUtil.getInstance().setLinuxCriteria(crit);
			/* Only systems with at least one applicable patch. */
			Criteria pcCrit = new Criteria(Column.getColumn("PMResourcePatchCount","TOTAL_MS_PATCHES"), 0, 5);
			pcCrit = pcCrit.or(new Criteria(Column.getColumn("PMResourcePatchCount","TOTAL_TP_PATCHES"), 0, 5));
			crit = crit.and(pcCrit);
			query.addSelectColumn(Column.getColumn("PatchMgmtOSInfo", "OS_NAME"));
			Column funCol=new Column("PatchMgmtOSInfo","RESOURCE_ID");
			Column funColCount=funCol.count();
			query.addSelectColumn(funColCount);
			query.setCriteria(crit);
			List groupByColList = new ArrayList();
			groupByColList.add(new Column("PatchMgmtOSInfo", "OS_NAME"));
			GroupByClause groupByClause = new GroupByClause(groupByColList);
			query.setGroupByClause(groupByClause);

			conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(query, conn);
			// The map is keyed by OS_NAME, one row per group because of the group by. The cast
			// assumes the driver returns COUNT as Integer; otherwise an exception is thrown and an
			// empty or partial map is returned.
			while (ds.next()) {
				sysCountByOS.put((String) ds.getValue(1),
						(Integer) ds.getValue(2));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ds != null) {
					ds.close();
				}
				if(conn != null && !conn.isClosed()){
					conn.close();
				}
			} catch (Exception e) {
				SyMLogger.error(logger, "PatchConfigUtil",
						"getSystemCountByOS", "Exception when closing streams : ", e);
			}
		}
		return sysCountByOS;
	}

	// Counts the rows returned by the query.
	private int getCount(SelectQuery query) {
		
			RelationalAPI relationalAPI = null;
			Connection conn = null;
			DataSet ds = null;
			int countVal=0;
			try {
				relationalAPI = RelationalAPI.getInstance();
				conn = relationalAPI.getConnection();
				ds = relationalAPI.executeQuery(query, conn);
				// Every row of the query is counted one by one. When the query is grouped, this
				// gives the number of groups, not the summed counts.
				while(ds.next()){
					countVal++;
				}
			}
			catch(SQLException e){
				SyMLogger.error(logger, "PatchConfigUtil",
						"getCount", "SQLException : ", e);
			}catch(QueryConstructionException e){
				SyMLogger.error(logger, "PatchConfigUtil",
						"getCount", "QueryConstructionException : ", e);
			}
			finally{
				try{
					if(ds!=null){
						ds.close();
					}
					// This assumes a connection was obtained. If getConnection failed, conn is
					// null and the resulting exception is caught and logged below.
					if(!conn.isClosed()){
						conn.close();
					}
				}catch(Exception e){
					SyMLogger.error(logger, "PatchConfigUtil",
							"getCount", "Exception when closing streams : ", e);
				}
			}
			return countVal;
		}
	
	
	public HashMap<String, Long> getWin10SystemsGraphbyOS(){
		HashMap<String, Long> data = new HashMap<String,Long>();
		
		try{
		ArrayList<String> label = new ArrayList<String>();
		label = getWindows10VersionList();
		Long[] value = new Long[label.size()];
		// Each label runs its own query, so the cost grows linearly with the number of distinct
		// versions. A failure in any one drops all the results, and the map stays empty.
		for(int i=0;i<label.size();i++){
			value[i] = getwin10SystemCountForVersion(label.get(i));
		}
		for(int i=0;i<label.size();i++){
			 data.put(label.get(i),value[i]);
		}
		
	}
	 catch (Exception e) {
		    e.printStackTrace();
		}
	return data;
	}

	@SuppressWarnings("unchecked")
	private ArrayList getWindows10VersionList(){
		ArrayList verList = new ArrayList();
		try {
			
			ArrayList win10List = new ArrayList();
			ArrayList spList = new ArrayList();
			win10List = getWin10SPListFromTable();
			for (int i = 0; i < win10List.size(); i++) {
				String verName = (String) win10List.get(i);
				// The stripping order matters. "Windows 10 Version 1809 (x64)" becomes "1809" only
				// after the whitespace removal joins the pieces. Names that differ only in these
				// parts collapse into one label.
				verName = verName.replace("Windows 10", "");
				verName = verName.replace("(x64)", "");
				verName = verName.replaceAll("\\s","");
				verName = verName.replace("Version", "");
				// Values are de-duplicated after stripping, so x86 and x64 editions of one version
				// share a label.
				if (!spList.contains(verName)) {
					spList.add(verName);
				}
			}
			ArrayList numberStr = new ArrayList();
			ArrayList wordStr = new ArrayList();
			for(int i=0;i<spList.size();i++){
				String s = (String)spList.get(i);
				if (isNumeric(s)) {
					numberStr.add(s);
				}else{
					wordStr.add(s);
				}
				
			}
			// Numeric versions are sorted as strings, which works for equal-length numbers such as
			// "1809" < "1903". Non-numeric labels always follow all numeric ones.
			Collections.sort(numberStr);
			Collections.sort(wordStr);
			verList.addAll(numberStr);
			verList.addAll(wordStr);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return verList;
	}

	private ArrayList getWin10SPListFromTable() {
		ArrayList verList = new ArrayList();
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
			query.addJoin(new Join("ManagedComputer", "Resource",new String[] { "RESOURCE_ID" },new String[] { "RESOURCE_ID" }, 2));
			query.addJoin(new Join("Resource", "PatchMgmtOSInfo",new String[] { "RESOURCE_ID" },new String[] { "RESOURCE_ID" }, 2));

			Criteria crit = new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"), Integer.valueOf(61),	0);
			crit = crit.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), CustomerInfoUtil
							.getInstance().getCustomerId(), 0));
			crit = crit.and(new Criteria(Column.getColumn("PatchMgmtOSInfo","SERVICE_PACK"), "Windows 10",12));
			query.setCriteria(crit);
			query.addSelectColumn(Column.getColumn("PatchMgmtOSInfo","RESOURCE_ID"));
			query.addSelectColumn(Column.getColumn("PatchMgmtOSInfo","SERVICE_PACK"));
			// Distinct covers the pair (RESOURCE_ID, SERVICE_PACK), so the same service pack still
			// appears once per machine.
			query.setDistinct(true);
	    	DataObject dobj = SyMUtil.getPersistence().get(query);
	    	if(!dobj.isEmpty()) {
	    		Row r;
	    		String sp;
	    		// The add runs after each loop body, so every fetched SERVICE_PACK is appended
	    		// once per row. Duplicates are removed by the caller.
	    		for(Iterator itr = dobj.getRows("PatchMgmtOSInfo"); itr.hasNext(); verList.add(sp))
	    		{
	    			r = (Row)itr.next();
	    			sp = (String)r.get("SERVICE_PACK");
	    		}
	    	}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return verList;
		}
	
	private static boolean isNumeric(String str)
	{
	  try
	  {
	    // Only parseability matters, so the parsed value is discarded. Strings such as "1e3" or
	    // "NaN" also count as numeric.
	    double d = Double.parseDouble(str);
	  }
	  catch(NumberFormatException nfe)
	  {
	    return false;
	  }
	  return true;
	}

	private long getwin10SystemCountForVersion(String win10Version) {
		long countinLong = 0;
		try {
			Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			boolean isadminorAllManageComp = DCCoreUserHandler.isUserManagingAllComputers(loginID);
			SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
			query.addJoin(new Join("ManagedComputer", "Resource",new String[] { "RESOURCE_ID" },new String[] { "RESOURCE_ID" }, 2));
			query.addJoin(new Join("Resource", "PatchMgmtOSInfo",new String[] { "RESOURCE_ID" },new String[] { "RESOURCE_ID" }, 2));

			Criteria crit = new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"), Integer.valueOf(61),	0);
			crit = crit.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), CustomerInfoUtil
							.getInstance().getCustomerId(), 0));
			if (!isadminorAllManageComp) {
				query.addJoin(new Join("PatchMgmtOSInfo","UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
				crit = crit
						.and(new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"), loginID,
								0));
			}
			// Both criteria use comparator 12 against the same column, so a row must match the
			// version fragment and "Windows 10" together.
			crit = crit.and(new Criteria(Column.getColumn("PatchMgmtOSInfo","SERVICE_PACK"), win10Version,12));
			crit = crit.and(new Criteria(Column.getColumn("PatchMgmtOSInfo","SERVICE_PACK"), "Windows 10",12));
			query.addSelectColumn(Column.getColumn("PatchMgmtOSInfo","RESOURCE_ID"));
			query.addSelectColumn(Column.getColumn("PatchMgmtOSInfo","SERVICE_PACK"));
			
			Column funCol = Column.getColumn("PatchMgmtOSInfo","RESOURCE_ID");
			Column funColCount = funCol.count();
		
			query.addSelectColumn(funColCount);
			query.setCriteria(crit);
			List groupByColList = new ArrayList();
			groupByColList.add(new Column("PatchMgmtOSInfo", "SERVICE_PACK"));
			// Grouping by RESOURCE_ID yields one row per machine and version. getCount counts rows
			// rather than reading the COUNT column, so the result is the number of distinct
			// machines.
			groupByColList.add(new Column("PatchMgmtOSInfo", "RESOURCE_ID"));
			GroupByClause groupByClause = new GroupByClause(groupByColList);
			query.setGroupByClause(groupByClause);
			int count = getCount(query);
			countinLong = new Long(count);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return countinLong;
	}

	/**
	 * @return HashMap<String, Long>
	 * 
	 * 		Returns the missing patch counts grouped by time since release
	 *         time.
	 */

	public HashMap<String, Long> getMissingPatchesByReleaseTime() {
		HashMap<String, Long> data = new HashMap<>();
		try {
			// Each interval is queried independently. Keys absent from the branches below still
			// produce an entry, counted without a time filter.
			Map<String, long[]> intervals = getTimeIntervalSplitMap();
			Long CustomerId = CustomerInfoUtil.getInstance().getCustomerId();
			Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			for (Map.Entry<String, long[]> entry : intervals.entrySet()) {
			SelectQuery query = new SelectQueryImpl(Table.getTable("TechAffPatchStatus"));
			query.addJoin(new Join("TechAffPatchStatus", "Patch",new String[] { "PATCH_ID" }, new String[] { "PATCHID" },
					2));
			query.addJoin(new Join("Patch", "PatchDetails", new String[]{"PATCHID"},new String[]{"PATCHID"}, 2));
			query.addJoin(new Join("Patch", "PMPatchType", new String[] { "PATCHID" },new String[] { "PATCHID" },2));
			Criteria crit = new Criteria(
					Column.getColumn("TechAffPatchStatus", "STATUS_ID"), 201,	1);
			crit = crit.and((new Criteria(Column.getColumn("TechAffPatchStatus", "CUSTOMER_ID"), CustomerId, 0)));
			crit = crit.and((new Criteria(Column.getColumn("TechAffPatchStatus", "TECH_ID"), loginId, 0)));
			crit = crit.and((new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, 0)));
			crit = crit.and((new Criteria(Column.getColumn("PMPatchType", "STATUS"),PatchUtil.getInstance().SupportedPatchTypes(),8)));	

				if (entry.getKey().equals("less_eq_30")) {
					crit = crit.and((new Criteria(Column.getColumn("PatchDetails", "RELEASEDTIME"),entry.getValue()[0],4)));
				} else if (entry.getKey().equals("30_to_60") || entry.getKey().equals("60_to_90")) {
					// The range is passed as {older, newer}, swapping the order stored in the map.
					// Keys not matched by any branch add no time criterion, so a new key would
					// count every missing patch.
					crit = crit.and((new Criteria(Column.getColumn("PatchDetails", "RELEASEDTIME"),new long[] { entry.getValue()[1], entry.getValue()[0] },14)));
				} else if (entry.getKey().equals("gt_90")) {
					crit = crit.and((new Criteria(Column.getColumn("PatchDetails", "RELEASEDTIME"),entry.getValue()[0],7)));
				}
			query.setCriteria(crit);
			// This counts distinct patches, not machine–patch pairs, so a patch missing on many
			// machines counts once per bucket.
			query.addSelectColumn(Column.getColumn("Patch", "PATCHID").distinct().count());
			logger.log(Level.INFO, RelationalAPI.getInstance().getSelectSQL(query));
			Long count = getCountFromQuery(query);
			data.put(entry.getKey(), count);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING,"Exception occurred while fetching the data for Missing Patches By Release Time Graph. ",ex);
		}
		return data;
	}

	/**
	 * @return HashMap<String, Long>
	 * 
	 * 		Returns the missing approved patch counts grouped by time since
	 *         approval time.
	 */
	public HashMap<String, Long> getMissingPatchesByApprovedTime() {
		HashMap<String, Long> data = new HashMap<>();
		try {
			Map<String, long[]> intervals = getTimeIntervalSplitMap();
			Long CustomerId = CustomerInfoUtil.getInstance().getCustomerId();
			Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			for (Map.Entry<String, long[]> entry : intervals.entrySet()) {
				SelectQuery query = new SelectQueryImpl(Table.getTable("TechAffPatchStatus"));
				query.addJoin(new Join("TechAffPatchStatus", "Patch", new String[] { "PATCH_ID" }, new String[] { "PATCHID" },2));
				query.addJoin(new Join("Patch", "PatchDetails", new String[]{"PATCHID"},new String[]{"PATCHID"}, 2));
				query.addJoin(new Join("Patch", "PMPatchType", new String[] { "PATCHID" },new String[] { "PATCHID" },2));
				// The join on both PATCH_ID and CUSTOMER_ID ties the approval record to the same
				// customer as the tech's status row.
				query.addJoin(new Join("TechAffPatchStatus","CustomerPatchStatus", new String[]{"PATCH_ID","CUSTOMER_ID"},new String[]{"PATCH_ID","CUSTOMER_ID"}, 2));
				Criteria crit = new Criteria(Column.getColumn("TechAffPatchStatus", "STATUS_ID"), 201,1);
				crit = crit.and((new Criteria(Column.getColumn("TechAffPatchStatus", "CUSTOMER_ID"), CustomerId, 0)));
				crit = crit.and((new Criteria(Column.getColumn("TechAffPatchStatus", "TECH_ID"), loginId, 0)));
				crit = crit.and((new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, 0)));
				crit = crit.and((new Criteria(Column.getColumn("PMPatchType", "STATUS"),PatchUtil.getInstance().SupportedPatchTypes(),8)));
				crit = crit.and((new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), 211,0)));
				if (entry.getKey().equals("less_eq_30")) {
					// The approval time is taken from CustomerPatchStatus.UPDATED_TIME of the
					// status-211 row, so a later update to that row moves the patch to a newer
					// bucket.
					crit = crit.and((new Criteria(Column.getColumn("CustomerPatchStatus", "UPDATED_TIME"),entry.getValue()[0],4)));
				} else if (entry.getKey().equals("30_to_60") || entry.getKey().equals("60_to_90")) {
					crit = crit.and((new Criteria(Column.getColumn("CustomerPatchStatus", "UPDATED_TIME"),new long[] { entry.getValue()[1], entry.getValue()[0] },14)));
				} else if (entry.getKey().equals("gt_90")) {
					crit = crit.and((new Criteria(Column.getColumn("CustomerPatchStatus", "UPDATED_TIME"),entry.getValue()[0],7)));
				}
				query.setCriteria(crit);
				query.addSelectColumn(Column.getColumn("Patch", "PATCHID").distinct().count());
				logger.log(Level.INFO, RelationalAPI.getInstance().getSelectSQL(query));
				Long count = getCountFromQuery(query);
				data.put(entry.getKey(), count);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING,"Exception occurred while fetching the data for Missing Patches By Release Time Graph. ",ex);
		}
		return data;
	}

	/**
	 * @return
	 * 
	 *         Returns the time boundaries of the 30, 60 and 90 day intervals,
	 *         keyed by interval name.
	 */
	public Map<String, long[]> getTimeIntervalSplitMap() {
		Map<String, long[]> intervals = new HashMap<>();
		Calendar cal = new GregorianCalendar();
		cal.setTime(new Date());
		// Steps are cumulative on the same calendar, so the three marks are 30, 60 and 90 days
		// before now. Months are not used, so each bucket is exactly 30 calendar days wide.
		cal.add(Calendar.DAY_OF_MONTH, -(1 * 30));
		long past_30_days = cal.getTimeInMillis();
		cal.add(Calendar.DAY_OF_MONTH, -(1 * 30));
		long past_60_days = cal.getTimeInMillis();
		cal.add(Calendar.DAY_OF_MONTH, -(1 * 30));
		long past_90_days = cal.getTimeInMillis();

		// Single-element arrays hold one boundary in epoch millis. Callers compare against element
		// 0 only for the open-ended buckets.
		intervals.put("less_eq_30", new long[] { past_30_days });
		// Element 0 is the newer bound plus 1 ms and element 1 the older bound. Callers reverse
		// them into {older, newer}, so the range is [now-60d, now-30d+1ms].
		intervals.put("30_to_60", new long[] { past_30_days + 1, past_60_days });
		intervals.put("60_to_90", new long[] { past_60_days + 1, past_90_days });
		intervals.put("gt_90", new long[] { past_90_days });

		return intervals;
	}
	
	/**
	 * @param query
	 * @return Missing Patches Count By Time either Release Time or Approved Time
	 */
	private Long getCountFromQuery(SelectQuery query) {
		Long count = 0L;
		Connection conn = null;
		DataSet dataSet = null;
		try {
			conn = RelationalAPI.getInstance().getConnection();
			dataSet = RelationalAPI.getInstance().executeQuery(query, conn);
			if (dataSet != null) {
				while (dataSet.next()) {
					// Only the value from the last row survives; the query selects a single
					// aggregate with no group by, so one row is expected. A value that is not an
					// Integer throws ClassCastException, is logged, and the method returns 0.
					count = ((Integer) dataSet.getValue(1)).longValue();
				}
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING,"Exception in executing the query for Missing Patches By Release Time Graph or Approved Time. ",ex);
		} finally {
			try {
				// The connection is closed before the DataSet. Each close is attempted only if
				// non-null, and a failure on the first skips the second.
				if (conn != null) {
					conn.close();
				}
				if (dataSet != null) {
					dataSet.close();
				}
			} catch (SQLException e) {
				logger.log(Level.SEVERE,"Exception while closing Connection or DataSet of query for Missing Patches By Release Time or Approved Time Graph",e.getStackTrace());
			}
		}
		return count;
	}

	
}
