/*
 * Extends the framework's CustomGroupUtil with Resource table queries: resources of one type in a
 * domain, whether a matching custom group already exists, localized labels for a group's category
 * and type, and the member names of named groups. getInstance hands out one lazily created shared
 * instance. Query failures are logged rather than thrown, and the methods then return null, true,
 * the superclass map, or the list built so far.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.util.SyMUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

/**
 * A class used as a util for getting the data info on the set of resources represented within the custom groups
 * 
 */

public class CustomGroupUtil extends com.me.devicemanagement.framework.server.customgroup.CustomGroupUtil {

	private static CustomGroupUtil cgUtil = null;

	public static CustomGroupUtil getInstance() {
		if (cgUtil == null) {
			cgUtil = new CustomGroupUtil();
		}
		return cgUtil;
	}

	/**
	 * Returns the property list of Resource rows in the given domain with the given resource type,
	 * further narrowed by c when it is not null. Returns null if any step throws.
	 */
	public List getAvailabeListFromDB(final String domainName, final int typeConstant, final Criteria c) {
		List availableList = null;
		try {
			final Criteria domainCriteria = new Criteria(
					Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);
			final Criteria typeCriteria = new Criteria(Column.getColumn(
					"Resource", "RESOURCE_TYPE"), new Integer(typeConstant), QueryConstants.EQUAL);

			Criteria allCriteria = domainCriteria.and(typeCriteria);

			if (c != null) {
				allCriteria = allCriteria.and(c);
			}
			SelectQuery sq = new SelectQueryImpl(Table.getTable("Resource"));

			// For computers (type 1) the query joins ManagedComputer. Free edition then filters on
			// installation status, other editions on scope.
			if (typeConstant == 1) {
				sq.addJoin(new Join("Resource", "ManagedComputer",
						new String[] { "RESOURCE_ID" },
						new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

				if (FreeEditionHandler.getInstance().isFreeEdition()) {
					allCriteria = allCriteria.and(SoMUtil.getInstance().getInstallationStatusCriteria(SoMUtil.INSTALLED));
				} else {
					allCriteria = allCriteria.and(SoMUtil.getInstance().getScopeCriteria());
				}
			}
			// Every type selects all columns.
			sq.addSelectColumn(Column.getColumn(null, "*"));

			sq.setCriteria(allCriteria);
			// Computer queries reach this point with both the ManagedComputer join and the
			// edition-specific condition already added.
			DataObject availableDO = SyMUtil.getPersistence().get(sq);

			availableList = this.getInstance().getResourcePropertyList(
					availableDO);
			logger.log(Level.FINE, "Available list obtained from db : ", availableList);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occoured in getAvailabeListFromDB....", e);
		}
		return availableList;
	}


	/**
	 * True when at least one resource matches getCheckIfExistQuery with no customer filter. ret
	 * starts as true, so a query that throws is reported as an existing group.
	 */
	public boolean checkIfExist(String groupName, String domainName, String groupType) {
		boolean ret = true;
		try {

			SelectQuery sq = this.getCheckIfExistQuery(groupName, domainName, groupType, null);
			DataObject contains = SyMUtil.getPersistence().get(sq);

			if (contains.size("Resource") > 0) {
				ret = true;
			} else {
				ret = false;
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured in checkIfExist....", e);
		}
		return ret;
	}
	
	/**
	 * The same check, with customerId limiting the match to that customer's resources when it is
	 * not null.
	 */
	public boolean checkIfExist(String groupName, String domainName, String groupType, Long customerId) {
	    boolean ret = true;
	    try {

	        SelectQuery sq = this.getCheckIfExistQuery(groupName, domainName, groupType, customerId);
	        DataObject contains = SyMUtil.getPersistence().get(sq);

	        if (contains.size("Resource") > 0) {
	            ret = true;
	        } else {
	            ret = false;
	        }
	    } catch (Exception e) {
	        logger.log(Level.WARNING, "Exception occured in checkIfExist....", e);
	    }
	    return ret;
	}

	/**
	 * Builds a Resource query left-joined to CustomGroup that always filters on RESOURCE_TYPE 101.
	 * Customer, name, domain and group type conditions are added only for inputs that are non-null
	 * and, for strings, non-empty.
	 */
	public SelectQuery getCheckIfExistQuery(String groupName, String domainName, String groupType, Long customerId) {
		SelectQuery sq = null;
		try {
			Criteria isPresent = new Criteria(
					Column.getColumn("Resource", "RESOURCE_TYPE"),
					new Integer(101), QueryConstants.EQUAL);
			if (customerId != null) {
			    Criteria customerCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
			    isPresent = isPresent.and(customerCri);
			}
			
			if (groupName != null && !groupName.equals("")) {
				Criteria isPresent1 = new Criteria(
						Column.getColumn("Resource", "NAME"), groupName, QueryConstants.EQUAL,
						false);
				isPresent = isPresent.and(isPresent1);
			}
			if (domainName != null && !domainName.equals("")) {
				Criteria domainCri = new Criteria(
						Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"),
						domainName, QueryConstants.EQUAL, false);
				// computer groups also match dynamic (criteria) groups
				if("Computer".equals(groupType)){
					String dynamicCGDomain = "CRITERIA_GROUP";
					Criteria dynamicCGCri = new Criteria(
							Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"),
							dynamicCGDomain, QueryConstants.EQUAL, false);
					isPresent = isPresent.and(domainCri.or(dynamicCGCri));
				}else{
					isPresent = isPresent.and(domainCri);
				}
			}
			Criteria groupTypeCri = null;
			if (groupType != null && !groupType.equals("")) {
				
				// "User" and "Computer" get the same condition, group type 1 or 2. So a user group
				// and a computer group with the same name count as a match for each other.
				if (groupType.equals("User") || groupType.equals("Computer")) {
					Criteria compCGCri = new Criteria(Column.getColumn(
							"CustomGroup", "GROUP_TYPE"), Integer.valueOf(CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER), QueryConstants.EQUAL);
					Criteria userCGCri = new Criteria(Column.getColumn(
							"CustomGroup", "GROUP_TYPE"), Integer.valueOf(CustomGroupDetails.CUSTOM_GROUP_TYPE_USER), QueryConstants.EQUAL);
					groupTypeCri = compCGCri.or(userCGCri);
				}
				isPresent = isPresent.and(groupTypeCri);
			}
			final Table resourceTable = Table.getTable("Resource");
			sq = new SelectQueryImpl(resourceTable);

			final ArrayList colList = new ArrayList();
			colList.add(Column.getColumn("Resource", "RESOURCE_ID"));
			colList.add(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
			colList.add(Column.getColumn("Resource", "RESOURCE_TYPE"));
			colList.add(Column.getColumn("Resource", "NAME"));
			colList.add(Column.getColumn("CustomGroup", "RESOURCE_ID"));
			colList.add(Column.getColumn("CustomGroup", "GROUP_TYPE"));
			sq.addSelectColumns((List) colList);
			sq.setCriteria(isPresent);
			// A LEFT_JOIN keeps Resource rows with no CustomGroup row, but when a group type
			// condition was added, it only matches rows that do have one.
			Join join1 = new Join("Resource", "CustomGroup",
					new String[] { "RESOURCE_ID" },
					new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
			sq.addJoin(join1);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occoured in getCheckIfExistQuery....", e);
		}
		return sq;
	}

	/**
	 * Starts from the superclass's property map and adds GROUP_CATEGORY_I18N and GROUP_TYPE_I18N
	 * with localized labels. Category 1 is static, 2 dynamic, and CUSTOM_GROUP_CTGY_STATIC_UNIQUE
	 * unique; type 1 is computers and 2 users; any other value gets an empty string.
	 */
	public HashMap getResourceProperties(Long resID) {
		HashMap cgMap = super.getResourceProperties(resID);

		try {
			// Unboxes the stored Integer, so a missing GROUP_CATEGORY throws, skips both labels,
			// and the map comes back without them.
			int groupCategory = (int) cgMap.get("GROUP_CATEGORY");
			String i18nGroupCategory = null;
			switch (groupCategory) {
			case 1:
				i18nGroupCategory = I18N.getMsg("dc.admin.cg.group_static");
				break;
			case 2:
				i18nGroupCategory = I18N.getMsg("dc.admin.cg.group_dynamic");
				break;
			case CustomGroupingHandler.CUSTOM_GROUP_CTGY_STATIC_UNIQUE:
				i18nGroupCategory = I18N.getMsg("dc.admin.cg.group_unique");
				break;
			default:
				i18nGroupCategory = new String("");
				break;
			}
			cgMap.put("GROUP_CATEGORY_I18N", i18nGroupCategory);

			int groupType = (int) cgMap.get("GROUP_TYPE");
			String i18nGroupType = null;
			switch (groupType) {
			case CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER:
				i18nGroupType = I18N.getMsg("dc.common.COMPUTERS");
				break;
			case CustomGroupDetails.CUSTOM_GROUP_TYPE_USER:
				i18nGroupType = I18N.getMsg("dc.common.USERS");
				break;
			default:
				i18nGroupType = new String("");
				break;
			}
			cgMap.put("GROUP_TYPE_I18N", i18nGroupType);

		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception in getting the Group category. hence returning..", ex);
		}
		return cgMap;

	}

	/**
	 * Collects the distinct lower-cased names of every member of the groups whose Resource name is
	 * in customGroupList. For example, a group "Lab" with members "PC-01" and "PC-02" yields
	 * "pc-01" and "pc-02". Errors are logged and the names read so far are returned.
	 */
	public ArrayList getComputersForCustomGroup(ArrayList customGroupList) {
		ArrayList computersList = new ArrayList();
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
		selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[] { "RESOURCE_ID" }, new String[] { "GROUP_RESOURCE_ID" }, Join.INNER_JOIN));
		// This second join reuses the Resource table under the alias MemberResource. The selected
		// NAME is therefore the member's name, while the criterion on Resource.NAME below picks
		// the groups.
		selectQuery.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[] { "MEMBER_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, "CustomGroupMemberRel", "MemberResource", Join.INNER_JOIN));
		selectQuery.setCriteria(new Criteria(new Column("Resource", "NAME"), customGroupList.toArray(), QueryConstants.IN));
		selectQuery.addSelectColumn(new Column("MemberResource", "NAME"));
		selectQuery.setDistinct(true);

		Connection connection = null;
		DataSet dataSet = null;
		try {
			connection = RelationalAPI.getInstance().getConnection();
			dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);

			if (dataSet != null) {
				while (dataSet.next()) {
					computersList.add(dataSet.getValue("NAME").toString().toLowerCase());
				}
			}
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE, "Caught SQLException while getting computers list for given ste of custom groups", (Throwable)e);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Caught exception while getting computers list for given ste of custom groups", (Throwable)e);
		}
		finally {
			// Runs on success and on failure alike, so the connection and data set are always
			// passed to closeConnection.
			closeConnection(connection, dataSet);
		}

		return computersList;
	}

}
