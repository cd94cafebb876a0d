/*
 * Narrows the query behind the inventory system detail views for one computer before the parent
 * retriever runs it. The toolID parameter picks the view: without it only distinct rows are
 * requested, 1908 filters groups by group and computer and refreshes a cached map of directory
 * groups, and other ids filter their own table by RESOURCE_ID plus optional user group, domain,
 * service start mode and state, and device status and type parameters. Each filter is built as a
 * Criteria and joined with and before being set on the query. Any failure while reading parameters
 * is logged and rethrown as a RuntimeException, so the parent setCriteria runs only after success.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InvSystemDetailsTRAction extends DCViewRetrieverAction {
	static String className = InvSystemDetailsTRAction.class.getName();
	static Logger logger = Logger.getLogger(className);
	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {

		logger.log(Level.INFO, "Inventory Management - Entered into InvSystemDetailsTRAction.setCriteria()");

		try{
			HttpServletRequest request = viewCtx.getRequest();
			String toolID =  request.getParameter("toolID");
			// viewID stays 0 when toolID is missing or empty, which skips all filtering below.
			int viewID = 0;
			if(toolID !=null && !"".equals(toolID)) {
				viewID = Integer.parseInt(toolID);
			}
			String userGroup = request.getParameter("userGroup");
			String groupCondition = request.getParameter("groupCondition");
			Criteria crit = null;
			if(viewID > 0) {
				logger.log(Level.INFO, "Inventory Management - View ID in system tab : "+viewID);
				Criteria criteria = null;
				if(viewID == 1908){
					// View 1908 needs both groupID and RESOURCE_ID; a missing one throws, the
					// error is logged and rethrown.
					Long groupId = Long.parseLong(request.getParameter("groupID"));
					criteria = new Criteria(Column.getColumn("InvGroups", "COMPONENT_ID"), groupId, QueryConstants.EQUAL,false);
					long resourceID = Long.parseLong(request.getParameter("RESOURCE_ID"));
					Column col = Column.getColumn("InvGroups", "COMPUTER_ID");
					Criteria resCriteria = new Criteria(col,resourceID,QueryConstants.EQUAL);
					if(criteria != null) {
						criteria = criteria.and(resCriteria);
					}else {
						criteria = resCriteria;
					}
					selectQuery.setCriteria(criteria);
					// The cache of directory groups is rebuilt each time view 1908 is filtered.
					setADGroupsData();
				}else{
					long resourceID = Long.parseLong(request.getParameter("RESOURCE_ID"));

					// User-group filtering needs both userGroup and groupCondition; groupCondition
					// is used directly as the Criteria comparison code, and codes above 1 get the
					// name wrapped in asterisks, e.g. Admins becomes *Admins*.
					if(userGroup != null && groupCondition != null){
						int condition = Integer.parseInt(groupCondition);
						if(condition > 1){
							userGroup = "*"+userGroup+"*";
						}
						crit = new Criteria(Column.getColumn("InvGroups", "NAME"), userGroup, condition, false);
						// The two left joins link each system user through InvGroupMembers to
						// InvGroups so the group name column is available to the criterion.
						selectQuery.addJoin(new Join("InvSystemUsers", "InvGroupMembers", new String[] {"COMPONENT_ID"}, new String[]{"USER_COMPONENT_ID"}, Join.LEFT_JOIN));
						selectQuery.addJoin(new Join("InvGroupMembers", "InvGroups", new String[] {"GROUP_COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.LEFT_JOIN));
						String domain = request.getParameter("domain");
						// domain falls back to the userDomain parameter; "all" in any letter case
						// turns the domain filter off.
						domain = (domain == null)?request.getParameter("userDomain"):domain;
						if(domain != null && !domain.equalsIgnoreCase("all")){
							Criteria domainCrit = new Criteria(Column.getColumn("InvSystemUsers","DOMAIN"),domain,QueryConstants.EQUAL);
							crit = crit.and(domainCrit);
						}
					}

					// Each listed view filters its own table's COMPUTER_ID by the requested
					// resource, and any other view id uses InvComputer; view 1904 also keeps only
					// local groups.
					if (viewID == 1905) {
						Column col = Column.getColumn("InvShares", "COMPUTER_ID");
						criteria = new Criteria(col, resourceID, QueryConstants.EQUAL);
					} 
					else if(viewID == 1904){
						Column col = Column.getColumn("InvGroups", "COMPUTER_ID");
						criteria = new Criteria(col, resourceID, QueryConstants.EQUAL);
						criteria = criteria.and(new Criteria(new Column("InvGroups","IS_LOCAL_GROUP"), true,QueryConstants.EQUAL));
					}
					else if(viewID == 1903){
						Column col = Column.getColumn("InvSystemUsers", "COMPUTER_ID");
						criteria = new Criteria(col, resourceID, QueryConstants.EQUAL);
					}
					else if (viewID == 1902){
						Column col = Column.getColumn("InvServices", "COMPUTER_ID");
						criteria = new Criteria(col, resourceID, QueryConstants.EQUAL);
					}
					else if(viewID == 30003){
						Column col = Column.getColumn("InvDeviceDriver", "COMPUTER_ID");
						criteria = new Criteria(col, resourceID, QueryConstants.EQUAL);
					}
					else {
						Column col = Column.getColumn("InvComputer", "COMPUTER_ID");
						criteria = new Criteria(col, resourceID, QueryConstants.EQUAL);
					}
					String domain = request.getParameter("domain");
					domain = (domain == null)?request.getParameter("userDomain"):domain;
					logger.log(Level.FINE, "Inventory Management System Tab - Domain value : "+domain);
					// The filters from here on are added whatever the view, each skipped when its
					// parameter is absent or "all".
					if(domain != null && !domain.equalsIgnoreCase("all")){
						Criteria domainCrit = new Criteria(Column.getColumn("InvSystemUsers","DOMAIN"),domain,QueryConstants.EQUAL);
						criteria = criteria.and(domainCrit);
					}
					String startMode = request.getParameter("startMode");
					logger.log(Level.FINE, "Inventory Management System Tab - Start Mode value : "+startMode);
					if(startMode != null && !startMode.equalsIgnoreCase("all")){

						Criteria startModeCrit = new Criteria(Column.getColumn("InvServices","START_MODE"),startMode,QueryConstants.EQUAL);
						criteria = criteria.and(startModeCrit);
					}
					String state = request.getParameter("state");
					logger.log(Level.FINE, "Inventory Management System Tab - Stare : "+state);
					if(state != null && !state.equalsIgnoreCase("all")){
						Criteria stateCrit = new Criteria(Column.getColumn("InvServices","STATE"),state,QueryConstants.EQUAL);
						criteria = criteria.and(stateCrit);
					}
					String deviceStatus = request.getParameter("deviceStatus");
					logger.log(Level.FINE, "Inventory Management System Tab - Device Status : "+deviceStatus);
					// deviceStatus "0" keeps drivers whose PROBLEM_CODE is 0; any other value
					// keeps those whose code is not 0.
					if(deviceStatus != null && !deviceStatus.equalsIgnoreCase("all")){
						int queryConstant = QueryConstants.EQUAL;
						if(!deviceStatus.equalsIgnoreCase("0")){
							queryConstant = QueryConstants.NOT_EQUAL;
						}
						Criteria statusCrit = new Criteria(Column.getColumn("InvDeviceDriver","PROBLEM_CODE"),new Integer(0),queryConstant);

						criteria = criteria.and(statusCrit);
					}
					String deviceType = request.getParameter("deviceType");
					logger.log(Level.FINE, "Inventory Management System Tab - Device Type : "+deviceType);
					if(deviceType != null && !deviceType.equalsIgnoreCase("all")){
						// A non-numeric deviceType throws; the error is caught, logged and
						// rethrown.
						Criteria typeCrit = new Criteria(Column.getColumn("InvDeviceType","DEVICE_TYPE_ID"),new Long(deviceType),QueryConstants.EQUAL);

						criteria = criteria.and(typeCrit);
					}
					// View 1903 leaves out users whose name is SYSTEM.
					if (viewID == 1903) {
						criteria = criteria.and(new Criteria(new Column("InvSystemUsers", "NAME"), "SYSTEM", QueryConstants.NOT_EQUAL, false));
					}
					// criteria is always set in this branch, so the query gets it alone or, when a
					// user-group filter exists, joined with that filter.
					if(crit != null && criteria != null){
						crit = crit.and(criteria);
						selectQuery.setCriteria(crit);
					}
					else if(criteria != null){
						selectQuery.setCriteria(criteria);
					}
				}
				logger.log(Level.INFO, "Inventory Management - Inventory system Details criteria : "+criteria);
			}
			// Distinct rows are requested for every view, including when no toolID was given,
			// since one user can match several group rows through the left joins.
			selectQuery.setDistinct(true);
			logger.log(Level.FINE, "Inventory Management - Inventory system Details "+selectQuery);
			logger.log(Level.FINE, "Inventory Management - Finished Executing InvSystemDetailsTRAction.setCriteria()");
		}catch(Exception e){
			logger.log(Level.WARNING, "Exception occured while setting criteria for inventory system detail report  " ,e);
			// Rethrowing means super.setCriteria below is reached only when every step succeeded.
			throw new RuntimeException(e);
		}
		super.setCriteria(selectQuery, viewCtx);
	}

	/**
	 * Reads every ADGroup joined to its Resource row and caches a map under the key adGroups,
	 * keyed by netbios domain, a backslash and the name, with the resource id as value: domain
	 * CORP and name Admins give CORP\Admins. A later row with the same key replaces an earlier
	 * one, an empty or null result caches an empty map, and an exception is logged without putting
	 * anything in the cache.
	 */
	private static void setADGroupsData(){
		String sourceMethod = "setADGroupsData";
		HashMap adGroups = new HashMap();
		try{
			SelectQuery selectQuery =new SelectQueryImpl(Table.getTable("ADGroup"));
			selectQuery.addJoin(new Join("ADGroup","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
			DataObject dataObject = DataAccess.get(selectQuery);

			if (dataObject != null && !dataObject.isEmpty()) {

				Iterator iterator = dataObject.getRows("Resource");
				while (iterator.hasNext()) {
					Row row = (Row) iterator.next();
					adGroups.put(row.get("DOMAIN_NETBIOS_NAME").toString().concat("\\")
							.concat(row.get("NAME").toString()),
							row.get("RESOURCE_ID"));
				}
			} else {
				adGroups = new HashMap();
			}
			ApiFactoryProvider.getCacheAccessAPI().putCache("adGroups", adGroups,2);
		}catch(Exception e){
			logger.log(Level.SEVERE, "Exception occured while getting ad groups data  " ,e);
		}
	}
}
