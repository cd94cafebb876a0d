/*
 * Narrows the select query behind an inventory system-details table to one computer, using the
 * toolID request parameter as a view number. setCriteria reads request parameters and builds a
 * Criteria on the matching inventory table. It ANDs in optional filters for domain, service start
 * mode and state, device status and type, and user-group name, then marks the query distinct and
 * passes it to the parent class. For view 1908 it matches a group and computer on InvGroups
 * instead, and stores a map of AD groups in the cache through setADGroupsData. Any failure while
 * building the criteria is rethrown as a RuntimeException, which skips the parent setCriteria.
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
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Table retriever whose only override is setCriteria; the query it receives is changed in place
 * before the parent handles it.
 */
public class InvSystemDetailsTableAction extends DCTableRetrieverAction {
	static String className = InvSystemDetailsTableAction.class.getName();
	static Logger logger = Logger.getLogger(className);
	public InvSystemDetailsTableAction() {
		super();
	}

	public void setCriteria(com.adventnet.ds.query.SelectQuery selectQuery,
			com.adventnet.client.view.web.ViewContext viewCtx) {
		logger.log(Level.INFO,
				"Inventory Management - Entered into InvSystemDetailsTRAction.setCriteria()");
		try {
			HttpServletRequest request = viewCtx.getRequest();
			String toolID = request.getParameter("toolID");
			// viewID stays 0 when toolID is absent or empty, so no criteria are set; a non-numeric
			// toolID throws and reaches the handler below.
			int viewID = 0;
			if (toolID != null && !"".equals(toolID)) {
				viewID = Integer.parseInt(toolID);
			}
			String userGroup = request.getParameter("userGroup");
			String groupCondition = request.getParameter("groupCondition");
			// crit holds the optional user-group filter and criteria the per-view filter; the two
			// are combined at the end.
			Criteria crit = null;
			Criteria criteria = null;
			if (viewID > 0) {
				logger.log(Level.INFO,
						"Inventory Management - View ID in system tab : " + viewID);
				if (viewID == 1908) {
					// View 1908 needs both groupID and RESOURCE_ID, and a missing one makes
					// parseLong throw.
					Long groupId = Long.parseLong(request
							.getParameter("groupID"));
					criteria = new Criteria((Column.getColumn(
							"InvGroups", "COMPONENT_ID")), groupId, QueryConstants.EQUAL, false);
					long resourceID = Long.parseLong(request
							.getParameter("RESOURCE_ID"));
					Column col = Column.getColumn(
							"InvGroups",
							"COMPUTER_ID");
					Criteria resCriteria = new Criteria(col,resourceID, QueryConstants.EQUAL);
					if (criteria != null)
					{
						criteria = criteria.and(resCriteria);
					} else
					{
						criteria = resCriteria;
					}
					// The criteria are set directly here, so none of the optional filters further
					// down apply to view 1908.
					selectQuery.setCriteria(criteria);
					setADGroupsData();
				} else {
					
					// Every other positive view requires RESOURCE_ID.
					long resourceID = Long.parseLong(request
							.getParameter("RESOURCE_ID"));
					// The group filter is built only when both userGroup and groupCondition are
					// sent, and the two left joins link users to groups through InvGroupMembers so
					// InvGroups.NAME can be matched. For example, userGroup admins with
					// groupCondition 2 becomes *admins*, while condition 1 or less keeps admins
					// unchanged.
					if (userGroup != null && groupCondition != null) {
						int condition = Integer.parseInt(groupCondition);
						if (condition > 1) {
							userGroup = "*" + userGroup + "*";
						}
						crit = new Criteria(Column.getColumn(
								"InvGroups", "NAME"),
								userGroup, condition, false);
						selectQuery.addJoin(new Join(
								"InvSystemUsers",
								"InvGroupMembers",new String[] {"COMPONENT_ID"}, new String[] {"USER_COMPONENT_ID"},Join.LEFT_JOIN));
						selectQuery.addJoin(new Join(
								"InvGroupMembers",
								"InvGroups", new String[] {"GROUP_COMPONENT_ID"}, new String[] {"COMPONENT_ID"}, Join.LEFT_JOIN));
						// domain takes priority, userDomain is read only when domain is absent,
						// and the value all in any case turns the filter off.
						String domain = request.getParameter("domain");
						domain = (domain == null) ? request
								.getParameter("userDomain") : domain;
						if (domain != null && !domain.equalsIgnoreCase("all")) {
							Criteria domainCrit = new Criteria(Column.getColumn(
											"InvSystemUsers",
											"DOMAIN"), domain, QueryConstants.EQUAL);
							crit = crit.and(domainCrit);
						}	
					}
					
					// The view number picks whose COMPUTER_ID must equal the resource; any view
					// not listed falls back to InvComputer.
					if (viewID == 1905) {
						Column col = Column
								.getColumn("InvShares",
										"COMPUTER_ID");
						criteria = new Criteria(col,resourceID,QueryConstants.EQUAL);
					} else if (viewID == 1904) {
						Column col = Column
								.getColumn("InvGroups",
										"COMPUTER_ID");
						criteria = new Criteria(col,resourceID,QueryConstants.EQUAL);
						// View 1904 keeps only rows flagged as local groups.
						criteria = criteria
								.and(new Criteria(new Column("InvGroups",
												"IS_LOCAL_GROUP"),
												Boolean.valueOf(true),
												QueryConstants.EQUAL));
					}

					else if (viewID == 1903) {
						Column col = Column
								.getColumn(
										"InvSystemUsers",
										"COMPUTER_ID");
						criteria = new Criteria(col,resourceID,QueryConstants.EQUAL);
					} else if (viewID == 1902) {
						Column col = Column.getColumn(
								"InvServices",
								"COMPUTER_ID");
						criteria = new Criteria(col,resourceID,QueryConstants.EQUAL);
					} else if (viewID == 30003) {
						Column col = Column
								.getColumn(
										"InvDeviceDriver",
										"COMPUTER_ID");
						criteria = new Criteria(col,resourceID,QueryConstants.EQUAL);
					} else {
						Column col = Column
								.getColumn(
										"InvComputer",
										"COMPUTER_ID");
						criteria = new Criteria(col,resourceID,QueryConstants.EQUAL);
					}
					String domain = request.getParameter("domain");
					domain = (domain == null) ? request
							.getParameter("userDomain") : domain;
					logger
							.log(Level.FINE,
									"Inventory Management System Tab - Domain value : " + domain);
					// Each optional filter from here on is ANDed onto criteria in turn; a missing
					// parameter or the value all in any case skips it. These filters name
					// InvSystemUsers, InvServices, InvDeviceDriver and InvDeviceType columns
					// whatever the view.
					if (domain != null && !domain.equalsIgnoreCase("all")) {
						Criteria domainCrit = new Criteria(Column.getColumn(
								"InvSystemUsers",
								"DOMAIN"), domain, QueryConstants.EQUAL);
						criteria = criteria.and(domainCrit);
					}
					String startMode = request.getParameter("startMode");
					logger
							.log(Level.FINE,
									"Inventory Management System Tab - Start Mode value : " + startMode);
					if (startMode != null && !startMode.equalsIgnoreCase("all")) {
						Criteria startModeCrit = new Criteria(Column.getColumn(
								"InvServices",
								"START_MODE"), startMode, QueryConstants.EQUAL);
						criteria = criteria.and(startModeCrit);
					}
					String state = request.getParameter("state");
					logger.log(Level.FINE,
							"Inventory Management System Tab - Stare : " + state);
					if (state != null && !state.equalsIgnoreCase("all")) {
						Criteria stateCrit = new Criteria(Column.getColumn(
								"InvServices", "STATE"),
								state, QueryConstants.EQUAL);
						criteria = criteria.and(stateCrit);
					}
					String deviceStatus = request.getParameter("deviceStatus");
					logger
							.log(Level.FINE,
									"Inventory Management System Tab - Device Status : " + deviceStatus);
					if (deviceStatus != null
							&& !deviceStatus.equalsIgnoreCase("all")) {
						int queryConstant = 0;
						if (!deviceStatus.equalsIgnoreCase("0")) {
							queryConstant = 1;
						}
						
						// Status "0" matches problem code 0, any other status excludes it
						Criteria statusCrit = new Criteria(
								Column
										.getColumn(
												"InvDeviceDriver",
												"PROBLEM_CODE"),
								new Integer(0), queryConstant);
						criteria = criteria.and(statusCrit);
					}
					String deviceType = request.getParameter("deviceType");
					logger.log(Level.FINE,
							"Inventory Management System Tab - Device Type : " + deviceType);
					if (deviceType != null
							&& !deviceType.equalsIgnoreCase("all")) {
						// A non-numeric deviceType throws here. The exception is caught and
						// rethrown in the handler below.
						Criteria typeCrit = new Criteria(Column.getColumn(
								"InvDeviceType",
								"DEVICE_TYPE_ID"), new Long(deviceType), QueryConstants.EQUAL);
						criteria = criteria.and(typeCrit);
					}
					// View 1903 leaves out rows whose user NAME is SYSTEM.
					if (viewID == 1903) {
						criteria = criteria
								.and(new Criteria(new Column("InvSystemUsers",
												"NAME"),
												"SYSTEM",
												QueryConstants.NOT_EQUAL,
												false));
					}
					// With a group filter present, the per-view criteria are ANDed onto it so both
					// must match; otherwise the per-view criteria alone are set.
					if (crit != null && criteria != null) {
						crit = crit.and(criteria);
						selectQuery.setCriteria(crit);
					} else if (criteria != null) {
						selectQuery.setCriteria(criteria);
					}
				}
				logger
						.log(Level.INFO,
								"Inventory Management - Inventory system Details criteria : "+ criteria);
			}
			// Distinct is applied for every view, including when no criteria were set, since the
			// group joins can repeat a row per membership.
			selectQuery.setDistinct(true);
			logger.log(Level.FINE,
					"Inventory Management - Inventory system Details " + 
					selectQuery);
			logger
					.log(Level.FINE,
							"Inventory Management - Finished Executing InvSystemDetailsTRAction.setCriteria()");
		} catch (Exception ex) {
			// Any parse failure lands here, for example a missing or non-numeric RESOURCE_ID,
			// groupID or deviceType. The exception is logged and rethrown.
			logger
					.log(Level.WARNING, "Exception occured while setting criteria for inventory system detail report  ",ex);
			// Checked and unchecked exceptions alike leave as an unchecked RuntimeException with
			// the original as cause.
			throw new RuntimeException(ex);
		}
		// Runs only when the criteria above were built without an exception.
		super.setCriteria(selectQuery, viewCtx);
	}

	/**
	 * Maps DOMAIN_NETBIOS_NAME, a backslash and NAME to RESOURCE_ID for each AD group resource and
	 * stores the map in the cache under adGroups; for example, domain CORP and name Admins give
	 * the key CORP\Admins. Failures are logged and swallowed, so the caller's criteria stay in
	 * place.
	 */
	private static void setADGroupsData(){
		String sourceMethod = "setADGroupsData";
		HashMap adGroups = new HashMap();
		try{	
			SelectQuery selectQuery =  new SelectQueryImpl(Table.getTable("ADGroup"));
			// The inner join keeps only AD groups with a matching Resource row, which supplies the
			// name fields.
			selectQuery.addJoin(new Join("ADGroup", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
			DataObject dataObject = DataAccess.get(selectQuery);
			if(dataObject != null && !dataObject.isEmpty()){
				Iterator iterator = dataObject.getRows("Resource");
				while(iterator.hasNext()){
					Row row = (Row) iterator.next();
					// A duplicate key keeps the last row's RESOURCE_ID; a null name column throws,
					// and the handler below then skips the cache update.
					adGroups.put((row.get("DOMAIN_NETBIOS_NAME").toString()).concat("\\").concat(row.get("NAME").toString()), row.get("RESOURCE_ID"));
				}
			}else{
				adGroups = new HashMap();
			}
			// An empty or null result still stores an empty map.
			ApiFactoryProvider.getCacheAccessAPI().putCache("adGroups", adGroups, 2);
		}catch(Exception ex){
			logger.log(Level.SEVERE, "Exception occured while getting ad groups data  ", ex);
		}
	}
}
