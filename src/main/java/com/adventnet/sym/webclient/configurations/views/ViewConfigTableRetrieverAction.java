/*
 * Builds the query behind a configuration list view: fetchAndCacheSelectQuery adds joins and
 * columns, then setCriteria narrows the rows from request parameters, the session and the
 * technician's scope before handing off to the parent class. The query gains a derived table that
 * picks one ConfigData row per collection, joined on to ConfigData, Configuration and
 * ConfigurationParams; setCriteria later finds that derived table by its alias to apply a category
 * filter. Scope handling relies on helper queries returning lists of collection or user IDs that
 * become NOT_IN criteria, and setscopeDetails stores the same kind of lists as request attributes.
 * The session attribute selectcfgview carries the chosen view between requests and is also saved
 * to user settings.
 */
package com.adventnet.sym.webclient.configurations.views;

import com.adventnet.client.components.table.web.DCRestrictTaskRetriverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.CustomGroupDetails;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.customreport.CreateQuery;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ViewConfigTableRetrieverAction extends DCRestrictTaskRetriverAction {

private Logger logger = Logger.getLogger(ViewConfigTableRetrieverAction.class.getName());

/**
 * Extends the query obtained from the parent class in place and returns that same object. Each
 * addition is guarded so it is made once per query object: the ticket join by a table-presence
 * check, the configuration joins by the subquery check.
 */
protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
SelectQuery selectQuery = super.fetchAndCacheSelectQuery(viewCtx);
HttpServletRequest request = viewCtx.getRequest();
String isFromSpiceworks = request.getParameter("isSpicePlugin");
// The join and its three columns are added only when the isSpicePlugin parameter is "true" in any
// case and IntegrationTicketCollnMapping is not already in the query, so the table is never joined
// twice. The INNER join limits rows to collections that have a ticket mapping; setCriteria later
// narrows them to the requested ticketID.
if(isFromSpiceworks != null && isFromSpiceworks.equalsIgnoreCase("true") && !(new CreateQuery().isTablePresentInQuery(selectQuery,"IntegrationTicketCollnMapping"))) {
	selectQuery.addJoin(new Join("Collection", "IntegrationTicketCollnMapping", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
	selectQuery.addSelectColumn(Column.getColumn("IntegrationTicketCollnMapping", "COLLECTION_ID", "COLLECTION_ID"));
	selectQuery.addSelectColumn(Column.getColumn("IntegrationTicketCollnMapping", "TICKET_COLLN_REL_ID", "TICKET_COLLN_REL_ID"));
	selectQuery.addSelectColumn(Column.getColumn("IntegrationTicketCollnMapping", "TICKET_ID", "TICKET_ID"));
}
// Once the derived table below has been joined the query contains a subquery, so this block runs
// only on a query without one; running it again would add the same joins and columns a second
// time.
if (!selectQuery.containsSubQuery()) {
try {
	Table dcuserCollectionMapping = Table.getTable("DCUsersCollectionMapping");
	// The subquery reduces CfgDataToCollection to one row per COLLECTION_ID carrying the highest
	// CONFIG_DATA_ID that has a ConfigData row. For example, collection 7 linked to config data 20
	// and 25 yields the single row (7, 25), so the outer joins give one configuration per
	// collection rather than one per config data.
	SelectQuery subSQ = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
	subSQ.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"));
	// maximum() turns the column into MAX(CONFIG_DATA_ID); the alias keeps the name CONFIG_DATA_ID
	// so the outer join below can match on it like an ordinary column.
	Column column_config_data = Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID", "CONFIG_DATA_ID").maximum();
	column_config_data.setColumnAlias("CONFIG_DATA_ID");
	subSQ.addSelectColumn(column_config_data);
	subSQ.addJoin(new Join("CfgDataToCollection","ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
	List list=new ArrayList(); 
	// Grouping by COLLECTION_ID alone is what makes the aggregate return one row per collection.
	Column groupByCol= Column.getColumn("CfgDataToCollection", "COLLECTION_ID");
	list.add(groupByCol);
	GroupByClause groupBy=new GroupByClause(list);
	subSQ.setGroupByClause(groupBy);
	// The derived table reuses the alias CfgDataToCollection; setCriteria searches the query's
	// derived tables for this exact alias to attach the category filter, so both names must stay
	// equal.
	DerivedTable dtab = new DerivedTable("CfgDataToCollection",subSQ);
	
	// A false ascending flag sorts on Collection.MODIFIED_TIME with the most recently modified
	// collections first.
	SortColumn sortcolumn = new SortColumn(Column.getColumn("Collection", "MODIFIED_TIME"),false);
	selectQuery.addSortColumn(sortcolumn);
	logger.log(Level.FINE,"Main Query Before Join ---- :"+RelationalAPI.getInstance().getSelectSQL(selectQuery));
	// Column aliases carry the table name, e.g. CfgDataToCollection.COLLECTION_ID, so same-named
	// columns from the different joined tables stay distinct in the result.
	selectQuery.addSelectColumn(Column.getColumn(dtab.getTableAlias(), "COLLECTION_ID","CfgDataToCollection.COLLECTION_ID"));
	selectQuery.addSelectColumn(Column.getColumn(dtab.getTableAlias(), "CONFIG_DATA_ID","CfgDataToCollection.CONFIG_DATA_ID"));
	// The joins form a chain: DCUsersCollectionMapping to the derived table on COLLECTION_ID, then
	// to ConfigData on the chosen CONFIG_DATA_ID, then from ConfigData to Configuration and
	// ConfigurationParams on CONFIG_ID. All are INNER joins, so a collection missing any link
	// drops out of the view.
	selectQuery.addJoin(new Join(dcuserCollectionMapping,dtab,new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
	Table tableConfigData = Table.getTable("ConfigData");
	selectQuery.addSelectColumn(Column.getColumn("ConfigData", "CONFIG_DATA_ID","ConfigData.CONFIG_DATA_ID"));
	selectQuery.addSelectColumn(Column.getColumn("ConfigData", "CONFIG_TYPE","ConfigData.CONFIG_TYPE"));
	selectQuery.addJoin(new Join(dtab,tableConfigData,new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"},Join.INNER_JOIN));
	selectQuery.addSelectColumn(Column.getColumn("Configuration", "CONFIG_ID","Configuration.CONFIG_ID"));
	selectQuery.addJoin(new Join("ConfigData","Configuration",new String[]{"CONFIG_ID"},new String[]{"CONFIG_ID"},Join.INNER_JOIN));
	selectQuery.addSelectColumn(Column.getColumn("ConfigurationParams", "CONFIG_ID","ConfigurationParams.CONFIG_ID"));
	selectQuery.addSelectColumn(Column.getColumn("ConfigurationParams", "SMALL_IMAGE_NAME","ConfigurationParams.SMALL_IMAGE_NAME"));
	selectQuery.addSelectColumn(Column.getColumn("ConfigurationParams", "LABEL","ConfigurationParams.LABEL"));
	selectQuery.addJoin(new Join("ConfigData","ConfigurationParams",new String[]{"CONFIG_ID"},new String[]{"CONFIG_ID"},Join.INNER_JOIN));
	logger.log(Level.FINE,"Complete Main Query ---- :"+RelationalAPI.getInstance().getSelectSQL(selectQuery));
	
}catch(Exception e) {
	// A failure while building the joins is only logged; the query is returned with whatever joins
	// and columns were added before it.
	logger.log(Level.WARNING,"Exception while dynamic join ---- :",e);
}
}
return selectQuery;
}

/**
 * Builds one Criteria by ANDing filters in a fixed order: base flags, state and status, domain or
 * remote office, configuration type, platform, technician scope, user view, tabs and permissions,
 * then applies it and marks the query distinct. The category filter goes onto the derived-table
 * subquery instead. Any exception replaces everything with a COLLECTION_ID = -1 criterion; in both
 * cases the parent's setCriteria runs last.
 */
public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
	logger.log(Level.FINEST," --------------------------------- Comes inside setCriteria method ------------------------------------------------------");
	ArrayList collectionIDList = null;
	ArrayList roCollectionList = null;
	Criteria criteria;
	boolean isTrashView = false;
	try {
		HttpServletRequest request = viewCtx.getRequest();
		collectionIDList = new ArrayList();
		roCollectionList =  new ArrayList();
		String configStatus = request.getParameter("configurationStatus");
		String isFromSpiceworks = request.getParameter("isSpicePlugin");
		logger.log(Level.FINEST,"configurationStatus :"+configStatus);
		// Criteria already on the query are kept and ANDed with IS_CONFIG_COLLECTION = true rather
		// than overwritten.
		criteria = selectQuery.getCriteria();
		Criteria crit = new Criteria(Column.getColumn("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL);
		if(criteria !=null)
		{
			criteria = criteria.and(crit);
		}
		else
		{
			criteria = crit;
		}
		// The view's unique id, not a request parameter, decides trash mode: TrashView in any case
		// selects COLLECTION_STATE 3, every other view COLLECTION_STATE 0.
		String viewName = viewCtx.getUniqueId();
		if(viewName.equalsIgnoreCase("TrashView"))
		{
			isTrashView = true;
		}
		if(isTrashView)
		{
			criteria = criteria.and(new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"),3, QueryConstants.EQUAL));	
		} 
		else
		{
			criteria = criteria.and(new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"),0, QueryConstants.EQUAL));
		}
		String category = request.getParameter("category");
		// AllColln adds IS_SINGLE_CONFIG = false and, further down, also clears the category
		// filter on the subquery.
		if(category != null && category.equals("AllColln"))
		{
			criteria = criteria.and(new Criteria(Column.getColumn("Collection", "IS_SINGLE_CONFIG"),false, QueryConstants.EQUAL));
		}
		Criteria statusCriteria = null;
		Column statusColumn = Column.getColumn("CollectionStatus", "STATUS");
		// Each configurationStatus value maps to a fixed set of CollectionStatus.STATUS codes ORed
		// together, e.g. InProgress becomes STATUS 3 OR 10 and Draft six codes. An unrecognised
		// value is only logged and adds no status filter, the same as a null or empty value.
		if(configStatus != null && !configStatus.equals(""))
		{
			if (configStatus.equals("InProgress"))
			{
				statusCriteria = new Criteria(statusColumn, 3, QueryConstants.EQUAL); 
				statusCriteria = statusCriteria.or(new Criteria(statusColumn, 10, QueryConstants.EQUAL));
			} 
			else if (configStatus.equals("Draft"))
			{
				statusCriteria = new Criteria(statusColumn, 1, QueryConstants.EQUAL);
				statusCriteria = statusCriteria.or(new Criteria(statusColumn, 9, QueryConstants.EQUAL));
				statusCriteria = statusCriteria.or(new Criteria(statusColumn, 25, QueryConstants.EQUAL));
				statusCriteria = statusCriteria.or(new Criteria(statusColumn, 15, QueryConstants.EQUAL));
				statusCriteria = statusCriteria.or(new Criteria(statusColumn, 13, QueryConstants.EQUAL));
				statusCriteria = statusCriteria.or(new Criteria(statusColumn, 14, QueryConstants.EQUAL));
			}
			else if (configStatus.equals("Executed"))
			{
				statusCriteria = new Criteria(statusColumn, 4, QueryConstants.EQUAL);
				statusCriteria = statusCriteria.or(new Criteria(statusColumn, 11, QueryConstants.EQUAL));
			}
			else if (configStatus.equals("Deployed"))
			{
				statusCriteria = new Criteria(statusColumn, 2, QueryConstants.EQUAL);
			}
			else if (configStatus.equals("Suspended"))
			{
			statusCriteria = new Criteria(statusColumn, 5, QueryConstants.EQUAL);
			}
			else if (configStatus.equals("RetryInProgress"))
			{
			statusCriteria = new Criteria(statusColumn, 16, QueryConstants.EQUAL);
			}
			else if (configStatus.equals("Expired"))
			{
			statusCriteria = new Criteria(statusColumn, 75, QueryConstants.EQUAL);
			}
			else
			{
				logger.log(Level.WARNING,"Invalid installation status!!!");
			}
		}
		// Only the next statement depends on this check; the session and domain handling that
		// follows runs for every request.
		if(statusCriteria !=null)
			criteria = criteria.and(statusCriteria);
			HttpSession session =request.getSession();
			String domainName = request.getParameter("domainName");
			logger.log(Level.FINEST,"domain name :"+domainName);
			// domainName has the form type:DC:name. Type DN filters Filter.DOMAIN_NETBIOS_NAME on
			// name; any other type is handled as a remote office. A value without the :DC:
			// separator fails when the second part is read and ends in the catch block.
			if(domainName != null && !domainName.equals("") && !domainName.equals("All"))
			{
				String[] env = domainName.split(":DC:");
				String type = env[0];
				String name = env[1];
				if(type.equals("DN"))
				{
					Criteria domainCriteria = new Criteria(Column.getColumn("Filter","DOMAIN_NETBIOS_NAME"), name,QueryConstants.EQUAL);
					criteria= criteria.and(domainCriteria);
				}   
				else
				{
					// A remote office name may carry an id after ::, e.g. Branch1::42 gives name
					// Branch1 and id 42; without :: the id stays empty.
					String remoteOffName = name;
					String remoteOffId="";
					if(name.contains("::"))
					{
						String[] roName = name.split("::");
						remoteOffName = roName[0];
						remoteOffId = roName[1];
					}
					// A filter matches either by office name (LIKE) with FILTER_TYPE 3 or 4, or by
					// office id (LIKE) with FILTER_TYPE 5 or 6, so either representation of the
					// office qualifies.
					Criteria branchCriteria = new Criteria(Column.getColumn("Filter", "FILTER_TYPE_VALUE"), remoteOffName,QueryConstants.LIKE,false);
					Criteria envCriteria = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"),Integer.valueOf(3),QueryConstants.EQUAL);
					envCriteria = envCriteria.or(new Criteria(Column.getColumn("Filter", "FILTER_TYPE"),Integer.valueOf(4),QueryConstants.EQUAL));  
					Criteria branchIdCriteria = new Criteria(Column.getColumn("Filter", "FILTER_TYPE_VALUE"),remoteOffId.toString(), QueryConstants.LIKE, false);
					Criteria envIdCriteria = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"),Integer.valueOf(5),QueryConstants.EQUAL);
					envIdCriteria = envIdCriteria.or(new Criteria(Column.getColumn("Filter", "FILTER_TYPE"),Integer.valueOf(6),QueryConstants.EQUAL));
					branchCriteria=branchCriteria.and(envCriteria);
					branchIdCriteria=branchIdCriteria.and(envIdCriteria);
					criteria= criteria.and(branchCriteria.or(branchIdCriteria));
				}
			}
			
			String configurationType = request.getParameter("configurationType");
			logger.log(Level.FINEST,"configurationType :"+configurationType);
			// configurationType must be numeric when present; Integer.valueOf throws on other text
			// and the catch block then replaces the whole criteria.
			if(configurationType != null && !configurationType.equals("") && !configurationType.equals("All"))
			{
				Criteria configTypeCriteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_TYPE"),Integer.valueOf(configurationType),QueryConstants.EQUAL);
				criteria = criteria.and(configTypeCriteria);
			}
			String platFormID = request.getParameter("platFormID");
			
			// Empty and -1 both mean no platform filter; any other value is compared as a string
			// with Collection.PLATFORM_ID.
			if(platFormID != null && !platFormID.equals("") && !platFormID.equals("-1"))
			{
				Criteria crit2 = new Criteria(Column.getColumn("Collection", "PLATFORM_ID"),platFormID,QueryConstants.EQUAL);
				criteria = criteria.and(crit2);
			}
			String viewname = request.getParameter("configurationViewByUser");
			String viewType=request.getParameter("viewType");
			
			// The trash view forces the global view, which later drops the per-user filter, and
			// through the isTrashView check below this forced value is never saved as the user's
			// selection.
			if(isTrashView)
			{
				viewname = "globalview";
				viewType = "globaltype";
			}
			
			// loginID and userID are different ids: DCCoreUserHandler scope lookups take loginID,
			// while DC_USER_ID filters and user settings take userID.
			String selectcfgview = (String)session.getAttribute("selectcfgview");
			Long loginID = SYMClientUtil.getLoginId(request);
			Long userID = SYMConfigUtil.getUserID(request);
			/*
			 * The stored view selection is neither read nor updated for the Spiceworks plugin.
			 */
			
			if(isFromSpiceworks == null || !isFromSpiceworks.equalsIgnoreCase("true"))
			{
				// Reconciles the requested view with the session value. Request absent: the
				// session value is used. Session absent: the request value is stored. Both absent:
				// both default to myview. Both present and different: no branch runs, so the check
				// below stores the new request value. After this chain selectcfgview is never
				// null.
				if(viewname == null && selectcfgview != null)
				{
					viewname = selectcfgview;
				}
				else if(selectcfgview == null && viewname != null)
				{
					selectcfgview = viewname;
					session.setAttribute("selectcfgview", selectcfgview);
				}
				else if(selectcfgview == null && viewname == null)
				{
					selectcfgview = "myview";
					viewname = "myview";
				}
				// A changed view is written to the session and saved as the user's
				// CONFIGURATION_VIEW setting, except in the trash view, whose forced globalview
				// must not replace the user's choice.
				if(!isTrashView && (!selectcfgview.equals(viewname)))
				{
					session.setAttribute("selectcfgview", viewname);
					DCCoreUserHandler.updateUserSettings(userID,"CONFIGURATION_VIEW",viewname);
				}
			}
			// Publishes exclusion lists as request attributes; the scope criteria below compute
			// the lists again for the query itself.
			setscopeDetails(loginID,userID,request);
			boolean isAllManagedCompUser = DCCoreUserHandler.isUserManagingAllComputers(loginID);
			boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
			boolean isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
			String userName = "";
			// Technician scope filters apply only for viewType scopetype. An optional userName
			// must equal AaaUser.FIRST_NAME exactly.
			if(viewType != null && viewType.equals("scopetype"))
			{
				if(request.getParameter("userName") != null)
				{
					userName = request.getParameter("userName");
					Criteria userNameCrit = new Criteria(Column.getColumn("AaaUser","FIRST_NAME"),userName,QueryConstants.EQUAL);
					criteria = criteria.and(userNameCrit);
				}
				// Login ids of the All_Managed_Computer role are converted to user ids because
				// DCUsersCollectionMapping stores DC_USER_ID.
				ArrayList adminLoginList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
				ArrayList adminUserList = getUserIDforLogin(adminLoginList);
				
			 	// Both admin exclusions are shared by the two branches below: configurations owned
			 	// by users with the All_Managed_Computer role, and collections whose filters map
			 	// to neither a remote office nor a custom group.
			 	Criteria adminAllMCCriteria = new Criteria(Column.getColumn("DCUsersCollectionMapping","DC_USER_ID"),adminUserList.toArray(),QueryConstants.NOT_IN);
			 	ArrayList adminCollIDList = getAdminCollID();
			 	Criteria adminCollIDCCriteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"),adminCollIDList.toArray(), QueryConstants.NOT_IN);
				// A technician scoped by custom group excludes collections targeting custom groups
				// outside their mapping, collections of deleted users whose filters target remote
				// offices, their own collections whose filters have no custom group mapping, and
				// configurations created by remote-office-mapped users.
				if(isTechMapWithCG)
				{
					collectionIDList = getExcludeCollectionIDForCGScopeView(loginID,false);
					// The call adds to collectionIDList in place instead of returning a list.
					getCollectionIDForDeletedUser("FilterToRemoteOfficeMap",collectionIDList);
					ArrayList colllist = getCollectionIDsforDeletedCG(userID);
					roCollectionList = getScopeMappedUserIDs("UserRemoteOfficeMapping");
				 	Criteria excludeRemoteOfficeCfg = new Criteria(Column.getColumn("DCUsersCollectionMapping","DC_USER_ID"),roCollectionList.toArray(),QueryConstants.NOT_IN);
				 	Criteria delCG = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"),colllist.toArray(),QueryConstants.NOT_IN);
				 	Criteria excludeOutOfScopCollectionlist = new Criteria(Column.getColumn("Collection","COLLECTION_ID"),collectionIDList.toArray(),QueryConstants.NOT_IN);
				 	criteria = criteria.and(adminAllMCCriteria).and(adminCollIDCCriteria)
				 											   .and(excludeRemoteOfficeCfg)
				 											   .and(delCG)
				                                               .and(excludeOutOfScopCollectionlist);
				}
				// The remote-office branch mirrors the custom-group branch with the mapping tables
				// swapped. If a technician is mapped both ways, both blocks run and both sets of
				// NOT_IN criteria are ANDed.
				if(isTechMapWithRO)
				{
					collectionIDList = getCollectionIDForROScopeView(loginID,false);
					getCollectionIDForDeletedUser("FilterToCustomGroupMap",collectionIDList);
					roCollectionList = getScopeMappedUserIDs("UserCustomGroupMapping");
					ArrayList colllist = getCollectionIDsforDeletedRO(userID);
				 	Criteria excludeRemoteOfficeCfg = new Criteria(Column.getColumn("DCUsersCollectionMapping","DC_USER_ID"),roCollectionList.toArray(),QueryConstants.NOT_IN);
				 	Criteria excludeOutOfScopCollectionlist = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"),collectionIDList.toArray(), QueryConstants.NOT_IN);
				 	Criteria delCG = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"),colllist.toArray(), QueryConstants.NOT_IN);
					criteria = criteria.and(adminAllMCCriteria).and(adminCollIDCCriteria)
					   .and(excludeRemoteOfficeCfg)
					   .and(delCG)
	     			   .and(excludeOutOfScopCollectionlist);
				}
			}	
			// A technician with no custom group, no remote office and no all-computers role gets a
			// fresh COLLECTION_ID = -1 criterion that replaces every filter built so far; the
			// filters below are then ANDed onto it.
			if(!isTechMapWithCG && !isTechMapWithRO && !isAllManagedCompUser)
			{
				criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), Integer.valueOf(-1), QueryConstants.EQUAL);
			}
			// In the global view userID is cleared, so the DC_USER_ID filter below is skipped and
			// collections of every user remain.
			if(viewname != null && viewname.equals("globalview"))
			{
				userID = null;
			}
			if(userID != null)
			{
				Column userColumn = Column.getColumn("DCUsersCollectionMapping", "DC_USER_ID");
				Criteria userViewCrit = new Criteria(userColumn,userID,QueryConstants.EQUAL);
				criteria = criteria.and(userViewCrit);
			}
			String swTab = request.getParameter("SW_TAB");
			// SW_TAB restricts Configuration.CONFIG_ID to 124, 451 or 803, the same set that is
			// excluded further down when SWDeploy_Read is missing.
			if(swTab != null && !swTab.equals(""))
			{
				Column collectionColumn = Column.getColumn("Configuration", "CONFIG_ID");
				Criteria configCatCriteria = new Criteria(collectionColumn,Integer.valueOf(124),QueryConstants.EQUAL);
				Criteria configCatCriteria1 = new Criteria(collectionColumn,Integer.valueOf(451),QueryConstants.EQUAL);
				Criteria configCatCriteria2 = new Criteria(collectionColumn,Integer.valueOf(803),QueryConstants.EQUAL);
				
				criteria = criteria.and(configCatCriteria.or(configCatCriteria1).or(configCatCriteria2));
			}
			String patchTab = request.getParameter("PATCH_TAB");
			// PATCH_TAB restricts CONFIG_ID to 151, 152, 153, 401 or 800, plus 110 when
			// CustomerInfoUtil.isPMP() is true; the first five are the ones excluded further down
			// when PatchMgmt_Read is missing.
			if(patchTab != null && !patchTab.equals(""))
			{
				Column collectionColumn = Column.getColumn("Configuration", "CONFIG_ID");
				Criteria configCatCriteria = new Criteria(collectionColumn,Integer.valueOf(151),QueryConstants.EQUAL);
				Criteria configCatCriteria1 = new Criteria(collectionColumn,Integer.valueOf(152),QueryConstants.EQUAL);
				Criteria configCatCriteria2 = new Criteria(collectionColumn,Integer.valueOf(401),QueryConstants.EQUAL);
				Criteria configCatCriteria3 = new Criteria(collectionColumn,Integer.valueOf(153),QueryConstants.EQUAL);
				Criteria configCatCriteria4 = new Criteria(collectionColumn,Integer.valueOf(800),QueryConstants.EQUAL);
				if(CustomerInfoUtil.isPMP())
				{
					configCatCriteria4 = configCatCriteria4.or(new Criteria(collectionColumn,Integer.valueOf(110),QueryConstants.EQUAL));
				}
				
				criteria = criteria.and(configCatCriteria.or(configCatCriteria1).or(configCatCriteria2).or(configCatCriteria3).or(configCatCriteria4));
			}
			Criteria categCrit = null;
			// category is a colon-separated list of CONFIG_ID values, e.g. 124:451 becomes an IN
			// filter on [124, 451]. A non-numeric part throws NumberFormatException and ends in
			// the catch block.
			if(category != null && (!category.equals("All")) && !category.equals("AllColln"))
			{
				String[] categArray = category.split(":");
				Integer[] configIDArray = new Integer[categArray.length];
				for(int i=0; i< categArray.length; i++)
				{
					configIDArray[i] = Integer.parseInt(categArray[i]);
				}
				categCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"),configIDArray,QueryConstants.IN);
			}
			// The category filter targets the derived table's subquery, so it limits which config
			// data each collection can pick; collections with no matching configuration fall out
			// of the derived table and, through the INNER join, out of the view. A null category
			// leaves the subquery criteria untouched.
			List derivedTables = selectQuery.getDerivedTables();
			for(Object objTable : derivedTables)
			{
				if(objTable instanceof DerivedTable)
				{
					DerivedTable dtable = (DerivedTable)objTable;
					if(dtable.getTableAlias().equals("CfgDataToCollection"))
					{
						SelectQuery subQuery = (SelectQuery)dtable.getSubQuery();
						// "All"/"AllColln" clears any category filter left on the cached subquery
						if(categCrit != null || (category != null && (category.equals("All") || category.equals("AllColln"))))
						{
							subQuery.setCriteria(categCrit);
						}
					}
				}
			}
			
			boolean patchRead = request.isUserInRole("PatchMgmt_Read");
			boolean sdRead = request.isUserInRole("SWDeploy_Read");
			
			Column collectionColumn = Column.getColumn("Configuration","CONFIG_ID");
			String reportModule = request.getParameter("reportModule");
			boolean reportsRead = request.isUserInRole("Report_Read");
			// Permission exclusions are skipped only when reportModule is Configurations By Type
			// in any case and the user has Report_Read; otherwise a missing PatchMgmt_Read or
			// SWDeploy_Read role removes those configuration ids.
			if(reportModule == null || 
					!reportModule.equalsIgnoreCase("Configurations By Type") || !reportsRead)
			{
				
			if(patchRead == false){
				
				Criteria excludePatchConfCrit= new Criteria(collectionColumn, new Integer[]{151,401,152,153,800},QueryConstants.NOT_IN);
				criteria = criteria.and(excludePatchConfCrit);
				
			}
			
			if(sdRead == false){
				
				Criteria excludeSDConfCrit= new Criteria(collectionColumn, new Integer[]{124,451,803},QueryConstants.NOT_IN);
				criteria = criteria.and(excludeSDConfCrit);
				
			}
			
			}
			
			// With the isSpicePlugin flag set, rows are limited to the requested ticketID on the
			// IntegrationTicketCollnMapping table joined in fetchAndCacheSelectQuery.
			if(isFromSpiceworks != null && isFromSpiceworks.equalsIgnoreCase("true"))
			{
				String ticketId = request.getParameter("ticketID");
				Criteria spwTicketCriteria = new Criteria(Column.getColumn("IntegrationTicketCollnMapping", "TICKET_ID"), ticketId, QueryConstants.EQUAL);
				criteria = criteria.and(spwTicketCriteria);
			}
			logger.log(Level.FINEST,"final criteria in ViewConfigTableRetrieverAction :"+criteria);
			if(criteria != null)
			{
			selectQuery.setCriteria(criteria);
			}
			// Distinct collapses identical rows that the several joins can produce.
			selectQuery.setDistinct(true);
		logger.log(Level.FINE,"##INSIDE setCriteria method.., Unique id :" + viewCtx.getUniqueId()+" \n selectQuery : "+RelationalAPI.getInstance().getSelectSQL(selectQuery));
	} catch (Exception ex) {
		logger.log(Level.WARNING, "Exception occured while setting criteria for group report  ", ex);;
		// On any failure the criteria become COLLECTION_ID = -1 instead of whatever the query held
		// before.
		selectQuery.setCriteria(new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), Integer.valueOf(-1), QueryConstants.EQUAL));
	}
    // Runs after both the normal and the failure path, so the parent class always sees the final
    // criteria.
    super.setCriteria(selectQuery, viewCtx);
}

/**
 * Stores the scope exclusion lists for the current technician as request attributes.
 */
public void setscopeDetails(Long loginID, Long userID, HttpServletRequest request) {

	// Repeats the scope lookups of setCriteria but merges them: excludecollID holds out-of-scope
	// collections, deleted-user collections, the technician's own unmapped-filter collections and,
	// for users not managing all computers, the admin collections; excludeROCGUserID holds users
	// scoped the other way. When a technician is mapped both ways, the remote-office results
	// overwrite the custom-group ones.
	ArrayList adminLoginList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
	ArrayList adminUserList = getUserIDforLogin(adminLoginList);
	boolean isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
	boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
	ArrayList collectionIDList = new ArrayList();
	ArrayList colllist = new ArrayList();
	ArrayList roCGCollectionList =  new ArrayList();
	if(isTechMapWithCG)
	{
		collectionIDList =  getExcludeCollectionIDForCGScopeView(loginID,false);
		getCollectionIDForDeletedUser("FilterToRemoteOfficeMap",collectionIDList);
		colllist = getCollectionIDsforDeletedCG(userID);
		roCGCollectionList = getScopeMappedUserIDs("UserRemoteOfficeMapping");

	}
	if(isTechMapWithRO)
	{
		collectionIDList = getCollectionIDForROScopeView(loginID,false);
		getCollectionIDForDeletedUser("FilterToCustomGroupMap",collectionIDList);
		roCGCollectionList = getScopeMappedUserIDs("UserCustomGroupMapping");
		colllist = getCollectionIDsforDeletedRO(userID);

	}
	// Admin collections are added only for technicians without the all-computers role, skipping
	// ids already in colllist.
	if(!DCCoreUserHandler.isUserManagingAllComputers(loginID))
    {
		ArrayList adminCollIDList = getAdminCollID();
		Iterator itr = adminCollIDList.iterator();
	 	while(itr.hasNext())
	 	{
	 		Long collnID = (Long)itr.next();
	 		if(!colllist.contains(collnID))
	 		{
	 			colllist.add(collnID);
	 		}
	 	}
    }
	// The merge happens after both branches, so excludecollID is the union of the scope list and
	// the deleted-group or deleted-office list.
	collectionIDList.addAll(colllist);
	request.setAttribute("adminUserList", adminUserList);
	request.setAttribute("excludecollID", collectionIDList);
	request.setAttribute("excludeROCGUserID", roCGCollectionList);
}

/**
 * Returns the collections assigned to the given DC user whose filters have no
 * FilterToCustomGroupMap row; the LEFT join plus the FILTER_ID = null test keeps only unmatched
 * filters. Duplicates are skipped, and a failure yields the ids gathered so far, possibly none.
 */
public ArrayList getCollectionIDsforDeletedCG(Long dcuserID) {
	ArrayList alist = new ArrayList();
    try{
     SelectQuery query = new SelectQueryImpl(new Table("DCUsersCollectionMapping"));
     query.addJoin(new Join("DCUsersCollectionMapping","FilterToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
 	 query.addJoin(new Join("FilterToCollection","FilterToCustomGroupMap",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.LEFT_JOIN));
     Column selCol = new Column("DCUsersCollectionMapping", "COLLECTION_ID");
     query.addSelectColumn(selCol);
     Criteria criteria = new Criteria(Column.getColumn("DCUsersCollectionMapping", "DC_USER_ID"),dcuserID,QueryConstants.EQUAL);
     Criteria filterCrit = new Criteria(Column.getColumn("FilterToCustomGroupMap", "FILTER_ID"),null,QueryConstants.EQUAL);
     criteria = criteria.and(filterCrit);
     query.setCriteria(criteria);
     DataObject dobj = SyMUtil.getPersistence().get(query);
     if(!dobj.isEmpty())
     {	
    	Iterator iter = dobj.getRows("DCUsersCollectionMapping");
    	while(iter.hasNext())
    	{
    		Row row = (Row)iter.next();
   			Long collectionID = (Long)row.get("COLLECTION_ID");
          	if(!alist.contains(collectionID))
          	{
          		alist.add(collectionID);
          	}
    	}
     }
    }catch(Exception e)
    {
            logger.log(Level.WARNING,"Exception occured while getting collectionId for deleted CG...  ",e);
    }
    return alist;
}

/**
 * Same lookup as for custom groups, but keeps collections whose filters have no
 * FilterToRemoteOfficeMap row.
 */
public ArrayList getCollectionIDsforDeletedRO(Long dcuserID) {
	ArrayList alist = new ArrayList();
	try{
	 SelectQuery query = new SelectQueryImpl(new Table("DCUsersCollectionMapping"));
	 query.addJoin(new Join("DCUsersCollectionMapping","FilterToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
	 query.addJoin(new Join("FilterToCollection","FilterToRemoteOfficeMap",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.LEFT_JOIN));
	 Column selCol = new Column("DCUsersCollectionMapping", "COLLECTION_ID");
	 query.addSelectColumn(selCol);
	 Criteria criteria = new Criteria(Column.getColumn("DCUsersCollectionMapping", "DC_USER_ID"),dcuserID,QueryConstants.EQUAL);
	 Criteria filterCrit = new Criteria(Column.getColumn("FilterToRemoteOfficeMap", "FILTER_ID"),null,QueryConstants.EQUAL);
	 criteria = criteria.and(filterCrit);
	 query.setCriteria(criteria);
	 DataObject dobj = SyMUtil.getPersistence().get(query);
	 if(!dobj.isEmpty())
	 {	
		Iterator iter = dobj.getRows("DCUsersCollectionMapping");
		while(iter.hasNext())
		{
			Row row = (Row)iter.next();
			Long collectionID = (Long)row.get("COLLECTION_ID");
		  	if(!alist.contains(collectionID))
		  	{
		  		alist.add(collectionID);
		  	}
		}
	 }
	}catch(Exception e)
	{
	        logger.log(Level.WARNING,"Exception occured while getting collectionId for deleted CG...  ",e);
	}
	return alist;
}

public ArrayList getAdminCollID()
{
	//Collections whose filters are mapped to neither a remote office nor a custom group
 	ArrayList collList =  new ArrayList();
 	ArrayList adminLoginList = new ArrayList();
	try
	{
		// Both mapping tables are LEFT joined and must be null on their key, so only filters
		// mapped to neither produce rows; a collection appears if any one of its filters
		// qualifies.
		SelectQuery query = new SelectQueryImpl(new Table("FilterToCollection"));
		query.addJoin(new Join("FilterToCollection","FilterToRemoteOfficeMap",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.LEFT_JOIN));
		query.addJoin(new Join("FilterToCollection","FilterToCustomGroupMap",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.LEFT_JOIN));		
		Column selColumn1 = new Column("FilterToCollection", "COLLECTION_ID");
		query.addSelectColumn(selColumn1);
		Criteria roCriteria = new Criteria(Column.getColumn("FilterToRemoteOfficeMap","BRANCH_OFFICE_ID"),null,QueryConstants.EQUAL);
		Criteria cgCriteria = new Criteria(Column.getColumn("FilterToCustomGroupMap","GROUP_RESOURCE_ID"),null,QueryConstants.EQUAL);
		query.setCriteria(roCriteria.and(cgCriteria));
		query.setDistinct(true);
		DataObject collIDDO = SyMUtil.getPersistence().get(query);
        if(!collIDDO.isEmpty())
        {	
        	Iterator iter = collIDDO.getRows("FilterToCollection");
        	while(iter.hasNext())
        	{
        		Row row = (Row)iter.next();
       			Long collectionID = (Long)row.get("COLLECTION_ID");
              	if(!collList.contains(collectionID))
              	{
              		collList.add(collectionID);
              	}
        	}
        }
        logger.log(Level.INFO,"Admin created colection ID list",collList);
   } 
	catch (Exception e) {
	        logger.log(Level.WARNING,"Exception occured while getting collectionId for deleted CG...  ",e);
	}
	return collList;
}



/**
 * Returns the distinct AaaLogin.USER_ID of every login with at least one row in the given mapping
 * table. For UserCustomGroupMapping only groups of the computer or user custom-group type count. A
 * failure logs just the message and returns what was collected.
 */
public ArrayList getScopeMappedUserIDs(String mappingTableName)
{
	ArrayList arrList = new ArrayList();
	try{
		 SelectQuery query = new SelectQueryImpl(new Table(mappingTableName));
		 query.addJoin(new Join(mappingTableName,"AaaLogin",new String[]{"LOGIN_ID"},new String[]{"LOGIN_ID"},Join.INNER_JOIN));
		 if(mappingTableName.equals("UserCustomGroupMapping"))
		 {
			 query.addJoin(new Join("UserCustomGroupMapping","CustomGroup",new String[]{"GROUP_RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
		     Criteria crit = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), new Integer[]{CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER,CustomGroupDetails.CUSTOM_GROUP_TYPE_USER}, QueryConstants.IN);
		     query.setCriteria(crit);
		 }
		 query.addSelectColumn(new Column("AaaLogin", "*"));
		 DataObject dobj = SyMUtil.getPersistence().get(query);
	        if(!dobj.isEmpty())
	        {	
	        	Iterator iter = dobj.getRows("AaaLogin");
	        	while(iter.hasNext())
	        	{
	        		Row row = (Row)iter.next();
	       			Long collectionID = (Long)row.get("USER_ID");
	              	if(!arrList.contains(collectionID))
	              	{
	              		arrList.add(collectionID);
	              	}
	        	}
	        }
	}catch(Exception e)
	{
	      logger.log(Level.WARNING,"Exception occured while getting collectionId for scope view ...  ",e.getMessage());
	}
	return arrList;
}


/**
 * Finds collections whose filters target custom groups the login is not mapped to. The subquery
 * lists the login's GROUP_RESOURCE_IDs, the LEFT join matches filters against it, and the null
 * test keeps unmatched ones. Example: login mapped to group 100, filter A on group 100, filter B
 * on group 200; only B's collections return. The userID argument is compared with LOGIN_ID. isApd
 * adds an INNER join to TaskToCollection; callers here pass false.
 */
public ArrayList getExcludeCollectionIDForCGScopeView(Long userID, boolean isApd)
{
	ArrayList arrList = new ArrayList();
	try{
			SelectQuery subSQ=new SelectQueryImpl(Table.getTable("UserCustomGroupMapping"));
			subSQ.addSelectColumn(Column.getColumn("UserCustomGroupMapping", "GROUP_RESOURCE_ID"));
			Criteria userCrit = new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"),userID,QueryConstants.EQUAL);
			subSQ.setCriteria(userCrit);
			DerivedTable dtab=new DerivedTable("UserCustomGroupMapping",subSQ);
		    
		    SelectQuery query = new SelectQueryImpl(new Table("FilterToCustomGroupMap"));
		    query.addJoin(new Join(Table.getTable("FilterToCustomGroupMap"),dtab,new String[]{"GROUP_RESOURCE_ID"},new String[]{"GROUP_RESOURCE_ID"},Join.LEFT_JOIN));
		    query.addJoin(new Join("FilterToCustomGroupMap","FilterToCollection",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
		    query.addJoin(new Join("FilterToCollection","Collection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
		    Criteria taskCriteria = null;
		    if(isApd)
		    {
		    	query.addJoin(new Join("Collection","TaskToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
		    }
	     	query.addSelectColumn(Column.getColumn("Collection","COLLECTION_ID","COLLECTION_ID"));
	     	Criteria criteria = new Criteria(Column.getColumn("UserCustomGroupMapping","GROUP_RESOURCE_ID","GROUP_RESOURCE_ID"),null,QueryConstants.EQUAL);
	     	query.setCriteria(criteria);
	     	DataObject dobj = SyMUtil.getPersistence().get(query);
	        if(!dobj.isEmpty())
	        {	
	        	Iterator iter = dobj.getRows("Collection");
	        	while(iter.hasNext())
	        	{
	        		Row row = (Row)iter.next();
	       			Long collectionID = (Long)row.get("COLLECTION_ID");
	              	if(!arrList.contains(collectionID))
	              	{
	              		arrList.add(collectionID);
	              	}
	        	}
	        }
	}catch(Exception e)
	{
	        logger.log(Level.WARNING,"Exception occured while getting collectionId for scope view ...  ",e);
	}
	return arrList;
}

/**
 * Remote-office counterpart: returns collections whose filters target branch offices the login is
 * not mapped to, using the same LEFT join and null test on BRANCH_OFFICE_ID; isApd has the same
 * effect.
 */
public ArrayList getCollectionIDForROScopeView(Long userID, boolean isApd)
{
	ArrayList arrList = new ArrayList();
	try{
			SelectQuery subSQ=new SelectQueryImpl(Table.getTable("UserRemoteOfficeMapping"));
			subSQ.addSelectColumn(Column.getColumn("UserRemoteOfficeMapping", "BRANCH_OFFICE_ID"));
			Criteria userCrit = new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"),userID,QueryConstants.EQUAL);
			subSQ.setCriteria(userCrit);
			DerivedTable dtab=new DerivedTable("UserRemoteOfficeMapping",subSQ);
		    
		    SelectQuery query = new SelectQueryImpl(new Table("FilterToRemoteOfficeMap"));
		    query.addJoin(new Join(Table.getTable("FilterToRemoteOfficeMap"),dtab,new String[]{"BRANCH_OFFICE_ID"},new String[]{"BRANCH_OFFICE_ID"},Join.LEFT_JOIN));
		    query.addJoin(new Join("FilterToRemoteOfficeMap","FilterToCollection",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
		    query.addJoin(new Join("FilterToCollection","Collection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
		    Criteria taskCriteria = null;
		    if(isApd)
		    {
		    	query.addJoin(new Join("Collection","TaskToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
		    }
	     	query.addSelectColumn(Column.getColumn("Collection","COLLECTION_ID","COLLECTION_ID"));
	     	Criteria criteria = new Criteria(Column.getColumn("UserRemoteOfficeMapping","BRANCH_OFFICE_ID","BRANCH_OFFICE_ID"),null,QueryConstants.EQUAL);
	     	query.setCriteria(criteria);
	     	DataObject dobj = SyMUtil.getPersistence().get(query);
	        if(!dobj.isEmpty())
	        {	
	        	Iterator iter = dobj.getRows("Collection");
	        	while(iter.hasNext())
	        	{
	        		Row row = (Row)iter.next();
	       			Long collectionID = (Long)row.get("COLLECTION_ID");
	              	if(!arrList.contains(collectionID))
	              	{
	              		arrList.add(collectionID);
	              	}
	        	}
	        }
	}catch(Exception e)
	{
	        logger.log(Level.WARNING,"Exception occured while getting collectionId for scope view ...  ",e);
	}
	return arrList;
}

/**
 * Maps login ids to user ids by loading every AaaLogin row and then filtering in memory with an IN
 * criterion on LOGIN_ID. Unlike the other helpers it does not skip duplicates. A failure yields
 * the ids gathered so far.
 */
public ArrayList getUserIDforLogin(ArrayList loginIDList)
{

	ArrayList arrList = new ArrayList();
	try{
		 SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AaaLogin"));
		 selectQuery.addSelectColumn(Column.getColumn(null,"*"));
		 DataObject dob = SyMUtil.getPersistence().get(selectQuery);
		 Criteria criteria = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"),loginIDList.toArray(),QueryConstants.IN);
		 Iterator iter = dob.getRows("AaaLogin",criteria);
		 while(iter.hasNext())
		 {
			 Row row = (Row)iter.next();
			 Long userID = (Long)row.get("USER_ID");
			 arrList.add(userID);
		 }
	}catch(Exception e)
	{
	        logger.log(Level.WARNING,"Exception occured while getting collectionId for scope view ...  ",e);
	}
	return arrList;
}


/**
 * Adds to the caller's list, in place, the collections reached through filters in the given
 * mapping table whose DCUsersCollectionMapping user has no AaaLogin row, found by the LEFT join
 * and LOGIN_ID = null. setCriteria passes the mapping table of the opposite scope type. Ids
 * already present are skipped, and on failure the list keeps what was added before it.
 */
public void getCollectionIDForDeletedUser(String mappingTableName, ArrayList colectionIDList) {

	 try{
		 SelectQuery query1 = new SelectQueryImpl(new Table(mappingTableName));
		 query1.addJoin(new Join(mappingTableName,"FilterToCollection",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
		 query1.addJoin(new Join("FilterToCollection","DCUsersCollectionMapping",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
		 query1.addJoin(new Join("DCUsersCollectionMapping","AaaLogin",new String[]{"DC_USER_ID"},new String[]{"USER_ID"},Join.LEFT_JOIN));
		 query1.addSelectColumn(new Column("DCUsersCollectionMapping", "*"));
		 Criteria deleUserCrit = new Criteria(Column.getColumn("AaaLogin","LOGIN_ID"), null, QueryConstants.EQUAL);
		 query1.setCriteria(deleUserCrit);
		 DataObject dobj1 = SyMUtil.getPersistence().get(query1);
         if(!dobj1.isEmpty())
         {	
        	Iterator iter = dobj1.getRows("DCUsersCollectionMapping");
        	while(iter.hasNext())
        	{
        		Row row = (Row)iter.next();
       			Long collectionID = (Long)row.get("COLLECTION_ID");
              	if(!colectionIDList.contains(collectionID))
              	{
              		colectionIDList.add(collectionID);
              	}
        	}
        }
      }catch(Exception ex)
      {
        logger.log(Level.WARNING,"Exception occured while getting collectionId for deleted Users ...  ",ex);
      }
}

}
