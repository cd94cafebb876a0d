package com.adventnet.sym.server.deploy;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

/**
* DCMetaDataUtil provide methods to retrieve,format and store the client data.
*/
public class DCMetaDataUtil extends com.me.devicemanagement.framework.server.util.DCMetaDataUtil {

	/**
	 * Runs addOrUpdateMetaData once for each managed domain, paired with that domain's own
	 * customer id.
	 */
	public void addOrUpdateClientMetaData(final String paramName) throws SyMException {
		final List managedDomains = SoMUtil.getInstance().getAllManagedDomainProp();

		for (int mdSize = managedDomains.size(), s = 0; s < mdSize; ++s) {
			final Properties prop = (Properties) managedDomains.get(s);
			final String domainName = (String) prop.get("DOMAIN_NETBIOS_NAME");
			// Unboxing cast: CUSTOMER_ID must hold a Long. A missing value throws
			// NullPointerException and stops the loop for the remaining domains.
			final long customerID = (long) prop.get("CUSTOMER_ID");

			addOrUpdateMetaData(paramName, customerID, domainName);

		}
	}

////////////////////////////////////////////////////////////////////////////////////////////
//////////////////////            CUSTOM GROUP DATA STARTS             /////////////////////
////////////////////////////////////////////////////////////////////////////////////////////

	/**
	* createCustomGroupDO() - Get the customgroup data from Database
	* Joins CustomGroupMemberRel with Resource, and with ManagedComputer for computer groups (type 1),
	* criteria = domain NetBIOS name equal domainName and resource type = type and customer_id
	*
	* @param customerID CustomerID of customer of which the Data is to be Retrieved.
	* @param domainName NetBIOS name of the domain
	* @param type resource type of the group members
	* @return the DataObject containing the custom group members of the domain for the respective Customer
	* @throws Exception
	*/
	private DataObject createCustomGroupDO(final Long customerID, final String domainName, final int type) throws Exception {
		// Stays null if the query fails, because the exception is only logged, so callers must
		// handle a null result.
		DataObject resultDO = null;
		final String baseTblName = "CustomGroupMemberRel";
		String nativeQuery = "";
		final SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable(baseTblName));
		query.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[] { "MEMBER_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
		Criteria criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), (Object) domainName, 0, false);
		criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), (Object) type, 0, false));
		criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), (Object) customerID, 0, false));
		query.setCriteria(criteria);
		query.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
		query.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
		query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
		query.addSelectColumn(Column.getColumn("Resource", "NAME"));

		// Only the native SQL builders get this converted name. The criteria above compare the
		// domainName exactly as passed.
		final String tempDomName = removeSingeCote(domainName);

		// Computer groups also need the ManagedComputer join and the scope criteria. Every other
		// type is built from the user SQL instead.
		if (type == 1) {
			nativeQuery = getCustomGroupComputersSQL(tempDomName, customerID);
			query.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
			query.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
			query.addSelectColumn(Column.getColumn("ManagedComputer", "FULL_NAME"));
			query.setCriteria(query.getCriteria().and(SoMUtil.getInstance().getScopeCriteria()));

		} else {
			nativeQuery = getCustomGroupUserSQL(tempDomName, customerID);
		}

		final RelationalAPI r = RelationalAPI.getInstance();
		Connection c = null;
		DataSet ds = null;
		try {
			c = r.getConnection();
			// The query object and the native SQL string are passed together, so both have to
			// describe the same rows.
			ds = r.executeQuery(query, c, nativeQuery);
			resultDO = (DataObject) new WritableDataObject(ds);
			ds.close();
		} catch (Exception e) {
			this.logger.log(Level.WARNING, "Exception while Getting data for domainName : " + domainName, e);
		} finally {
			try {
				// The connection and data set are closed in separate checks, so one being null
				// does not stop the other from closing.
				if (c != null)
					c.close();
				if (ds != null) {
					ds.close();
				}
			} catch (Exception e2) {
				this.logger.log(Level.WARNING, "Exception while Closing Connection : ", e2);
			}
		}
		this.logger.log(Level.INFO, "Custom group of type: " + type);
		this.logger.log(Level.FINE, "Custom group info retrieved from DB: " + resultDO);
		this.logger.log(Level.INFO, "Query used to retrieve custom group info from DB: " + query);
		return resultDO;
	}

	// Members of the given custom group: member ids for computer groups (grpType 1), member names per domain otherwise
	private Hashtable<String, Object> createCustomGroupDO(final Long resourceID, final int grpType) throws Exception {
		// Returned empty when the query fails, since the exception is only logged.
		Hashtable<String, Object> dsProperties = new Hashtable<String, Object>();

		final String baseTblName = "CustomGroupMemberRel";
		final SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable(baseTblName));
		query.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[] { "MEMBER_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
		final Criteria criteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), (Object) resourceID, 0);
		query.setCriteria(criteria);
		query.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
		query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
		query.addSelectColumn(Column.getColumn("Resource", "NAME"));
		query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
		// Sorting on the domain keeps each domain's rows together, which getHashForUserCG relies
		// on when it splits them into lists.
		query.addSortColumn(new SortColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), false));

		final RelationalAPI r = RelationalAPI.getInstance();
		Connection c = null;
		DataSet ds = null;
		try {
			c = r.getConnection();
			ds = r.executeQuery(query, c);
			if (grpType == 1) {
				dsProperties = getHashForComputerCG(ds, resourceID);
			} else {
				dsProperties = getHashForUserCG(ds);
			}
			ds.close();
		} catch (Exception e) {
			this.logger.log(Level.WARNING, "Exception while Getting data", e);
		} finally {
			try {
				if (c != null)
					c.close();
				if (ds != null) {
					ds.close();
				}
			} catch (Exception e2) {
				this.logger.log(Level.WARNING, "Exception while Closing Connection : ", e2);
			}
		}
		return dsProperties;
	}

	/**
	 * Produces a single entry: the group id as the key, mapped to its members' RESOURCE_IDs as
	 * strings. An empty data set still stores the key, with an empty list.
	 */
	public Hashtable<String, Object> getHashForComputerCG(final DataSet ds, final Long resourceID) throws SyMException {
		final ArrayList<String> resource = new ArrayList<String>();
		final Hashtable<String, Object> dsProperties = new Hashtable<String, Object>();
		try {
			while (ds.next()) {
				resource.add(ds.getValue("RESOURCE_ID").toString());
			}
			dsProperties.put(resourceID.toString(), resource);
		} catch (Exception ex) {
			this.logger.log(Level.WARNING, "Exception while Getting hash data for computer custom group", ex);
		}
		return dsProperties;
	}

	// Rows are expected to be sorted by domain; member names are collected per domain
	public Hashtable<String, Object> getHashForUserCG(final DataSet ds) throws SyMException {
		final Hashtable<String, Object> dsProperties = new Hashtable<String, Object>();
		int flag = 0;
		try {
			ds.next();
			while (flag == 0) {
				final String domain = ds.getValue("DOMAIN_NETBIOS_NAME").toString();
				final ArrayList<String> resource = new ArrayList<String>();
				// The flag stops both loops once next() reports no further row, so the last run is
				// still stored by the put below.
				while (domain.equalsIgnoreCase(ds.getValue("DOMAIN_NETBIOS_NAME").toString()) && flag == 0) {
					resource.add(ds.getValue("NAME").toString());
					if (!ds.next()) {
						flag = 1;
						break;
					}
				}
				dsProperties.put(domain, resource);
			}
		} catch (Exception ex) {
			this.logger.log(Level.WARNING, "Exception while Getting hash data for user custom group", ex);
		}
		return dsProperties;
	}

	/**
	 * Exceptions are logged and rethrown, unlike the other methods in this section, so a failure
	 * also aborts createCustomGroupDO's lookup.
	 */
	public String getCustomGroupUserSQL(final String domainName, final Long customerID) throws Exception {
		try {
			final SelectQuery selectQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("CustomGroupMemberRel", "CustomGroupMemberRel"));
			selectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));

			final Column nameCol = Column.getColumn("Resource", "NAME");
			final Column resName = Column.createFunction("UPPER", new Object[] { nameCol });
			// The UPPER function column takes the data type of the column it wraps. When the
			// metadata gives none, the type falls back to CHAR if isSAS() is true, and to NCHAR
			// otherwise.
			String dataType = MetaDataUtil.getTableDefinitionByName("Resource").getColumnDefinitionByName("NAME").getDataType();
			if (dataType == null) {
				dataType = (CustomerInfoUtil.getInstance().isSAS() ? "CHAR" : "NCHAR");
			}
			resName.setDataType(dataType);
			selectQuery.addSelectColumn(resName);

			selectQuery.addJoin(new Join(Table.getTable("CustomGroupMemberRel", "CustomGroupMemberRel"), Table.getTable("Resource", "Resource"), new String[] { "MEMBER_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));

			// Only members with resource type 2 are selected here, whatever type the caller was
			// looking at.
			final Criteria criteria1 = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), (Object) 2, 0);
			final Criteria criteria2 = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), (Object) domainName, 0);
			final Criteria criteria3 = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), (Object) customerID, 0);
			selectQuery.setCriteria(criteria1.and(criteria2).and(criteria3));
			final String sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
			return sql;
		} catch (Exception e) {
			this.logger.log(Level.INFO, "Exception occurred while obtaining SQL String..", e);
			throw e;
		}
	}

	/**
	 * Same layout as the user SQL, plus the upper-cased FULL_NAME from ManagedComputer. Rows are
	 * limited by MANAGED_STATUS rather than by resource type.
	 */
	public String getCustomGroupComputersSQL(final String domainName, final Long customerID) throws Exception {
		try {
			final SelectQuery selectQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("CustomGroupMemberRel", "CustomGroupMemberRel"));
			selectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));

			final Column nameCol = Column.getColumn("Resource", "NAME");
			final Column resName = Column.createFunction("UPPER", new Object[] { nameCol });
			String dataType = MetaDataUtil.getTableDefinitionByName("Resource").getColumnDefinitionByName("NAME").getDataType();
			if (dataType == null) {
				dataType = (CustomerInfoUtil.getInstance().isSAS() ? "CHAR" : "NCHAR");
			}
			resName.setDataType(dataType);
			selectQuery.addSelectColumn(resName);

			selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));

			final Column fullNameCol = Column.getColumn("ManagedComputer", "FULL_NAME");
			final Column fullName = Column.createFunction("UPPER", new Object[] { fullNameCol });
			// Same data-type fallback as for Resource.NAME, applied to FULL_NAME.
			dataType = MetaDataUtil.getTableDefinitionByName("ManagedComputer").getColumnDefinitionByName("FULL_NAME").getDataType();
			if (dataType == null) {
				dataType = (CustomerInfoUtil.getInstance().isSAS() ? "CHAR" : "NCHAR");
			}
			fullName.setDataType(dataType);
			selectQuery.addSelectColumn(fullName);

			selectQuery.addJoin(new Join(Table.getTable("CustomGroupMemberRel", "CustomGroupMemberRel"), Table.getTable("Resource", "Resource"), new String[] { "MEMBER_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));

			// This join passes a different join-type value from the other joins here.
			selectQuery.addJoin(new Join(Table.getTable("Resource", "Resource"), Table.getTable("ManagedComputer", "ManagedComputer"), new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1));

			final Criteria criteria1 = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), (Object) 61, 0);
			final Criteria criteria2 = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), (Object) domainName, 0);
			final Criteria criteria3 = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), (Object) customerID, 0);
			selectQuery.setCriteria(criteria1.and(criteria2).and(criteria3));
			final String sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
			return sql;
		} catch (Exception e) {
			this.logger.log(Level.INFO, "Exception occurred while obtaining SQL String..", e);
			throw e;
		}
	}

	/**
	 * Collects the group's filter tree, from CustomGroupFilterRel through FilterComponentValue,
	 * restricted to one customer. If the query throws, the freshly constructed empty DataObject is
	 * returned.
	 */
	private DataObject createCriteriaCustomGroupDO(final Long customerID, final Long cGResourceID) throws Exception {
		DataObject criteriaDO = SyMUtil.getPersistence().constructDataObject();
		try {
			final Table resourceTable = new Table("Resource");
			final SelectQuery criQuery = (SelectQuery) new SelectQueryImpl(resourceTable);
			final Join resCusGroupJoin = new Join("Resource", "CustomGroup", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2);
			final Join cGFilterRelJoin = new Join("CustomGroup", "CustomGroupFilterRel", new String[] { "RESOURCE_ID" }, new String[] { "GROUP_RESOURCE_ID" }, 2);
			final Join filterJoin = new Join("CustomGroupFilterRel", "Filter", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, 2);
			final Join filterExpJoin = new Join("Filter", "FilterExpression", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, 2);
			final Join filterExpCompJoin = new Join("FilterExpression", "FilterComponentExpr", new String[] { "FILTER_EXPRESSION_ID" }, new String[] { "FILTER_EXPRESSION_ID" }, 2);
			final Join filterCompValueJoin = new Join("FilterComponentExpr", "FilterComponentValue", new String[] { "FILTER_COMP_EXPR_ID" }, new String[] { "FILTER_COMP_EXPR_ID" }, 2);
			criQuery.addJoin(resCusGroupJoin);
			criQuery.addJoin(cGFilterRelJoin);
			criQuery.addJoin(filterJoin);
			criQuery.addJoin(filterExpJoin);
			criQuery.addJoin(filterExpCompJoin);
			criQuery.addJoin(filterCompValueJoin);
			criQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
			criQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			criQuery.addSelectColumn(Column.getColumn("Filter", "FILTER_ID"));
			criQuery.addSelectColumn(Column.getColumn("Filter", "FILTER_TYPE"));
			criQuery.addSelectColumn(Column.getColumn("FilterExpression", "*"));
			criQuery.addSelectColumn(Column.getColumn("FilterComponentExpr", "*"));
			criQuery.addSelectColumn(Column.getColumn("FilterComponentValue", "*"));
			criQuery.addSelectColumn(Column.getColumn("CustomGroupFilterRel", "*"));
			final Criteria criCG = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), (Object) cGResourceID, 0);
			final Criteria criCus = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), (Object) customerID, 0, false);
			final Criteria cri = criCG.and(criCus);
			criQuery.setCriteria(cri);
			criteriaDO = SyMUtil.getPersistence().get(criQuery);
		} catch (Exception ex) {
			this.logger.log(Level.INFO, "Exception in createCriteriaCustomGroupDO", ex);
		}
		return criteriaDO;
	}

	/**
	 * Inserts or updates the CGCriteriaList row for the group, stamping a new CRITERIA_VERSION
	 * each time. Errors are logged and not rethrown.
	 */
	private void createCriteriaDetailsDO(final Long cGResourceID, final String cgFilePath, final Long customerID) throws Exception {
		DataObject criteriaDetailsDO = (DataObject) SyMUtil.getPersistence().constructDataObject();
		try {
			final Criteria criDetail = new Criteria(Column.getColumn("CGCriteriaList", "GROUP_RESOURCE_ID"), (Object) cGResourceID, 0);
			criteriaDetailsDO = SyMUtil.getPersistence().get("CGCriteriaList", criDetail);
			// No existing row means an insert. Otherwise the single matching row is updated in
			// place.
			if (criteriaDetailsDO.isEmpty()) {
				criteriaDetailsDO = (DataObject) SyMUtil.getPersistence().constructDataObject();
				final Row newCriRow = new Row("CGCriteriaList");
				newCriRow.set("GROUP_RESOURCE_ID", (Object) cGResourceID);
				newCriRow.set("CRITERIA_FILE_PATH", (Object) cgFilePath);
				// Seconds, not milliseconds, so the value fits an int. Example: 1,700,000,000,000
				// ms / 1000 = 1,700,000,000, below the int limit of 2,147,483,647.
				newCriRow.set("CRITERIA_VERSION", (Object) (int) (System.currentTimeMillis() / 1000L));
				criteriaDetailsDO.addRow(newCriRow);
				SyMUtil.getPersistence().add(criteriaDetailsDO);
			} else {
				final Row criRow = criteriaDetailsDO.getRow("CGCriteriaList", criDetail);
				criRow.set("CRITERIA_FILE_PATH", (Object) cgFilePath);
				criRow.set("CRITERIA_VERSION", (Object) (int) (System.currentTimeMillis() / 1000L));
				criteriaDetailsDO.updateRow(criRow);
				SyMUtil.getPersistence().update((DataObject) criteriaDetailsDO);
			}
		} catch (Exception ex) {
			this.logger.log(Level.INFO, "Exception in createCriteriaDetailsDO", ex);
		}
	}

	/**
	 * Inserts or updates the CGMetaData row keyed by GROUP_RESOURCE_ID. An empty map writes
	 * nothing. Otherwise the keys resourceID, customerID, CG_STATUS, domainName and grpType must
	 * all be present, and each call refreshes CG_VERSION. Failures are logged and not rethrown.
	 */
	public void createCGMetaDataDetailsDO(final Hashtable<String, Object> data) throws Exception {
		DataObject criteriaDetailsDO = (DataObject) SyMUtil.getPersistence().constructDataObject();
		try {
			if (!data.isEmpty()) {
				final Long cGResourceID = (Long) data.get("resourceID");
				final Long customerId = (Long) data.get("customerID");
				final String status = data.get("CG_STATUS").toString();
				final String domainName = data.get("domainName").toString();
				// Unboxing cast: the value must be an Integer, and a missing key throws
				// NullPointerException, which the catch below logs.
				final int grpType = (int) data.get("grpType");
				// Example: customer 5 and group 42 give client-data/5/custom-groups/42.json, using
				// the platform's separator.
				final String cgFilePath = "client-data" + File.separator + customerId + File.separator + "custom-groups" + File.separator + cGResourceID + ".json";
				final Criteria criDetail = new Criteria(Column.getColumn("CGMetaData", "GROUP_RESOURCE_ID"), (Object) cGResourceID, 0);
				criteriaDetailsDO = SyMUtil.getPersistence().get("CGMetaData", criDetail);
				// Same insert-or-update rule as createCriteriaDetailsDO, keyed on
				// GROUP_RESOURCE_ID.
				if (criteriaDetailsDO.isEmpty()) {
					criteriaDetailsDO = (DataObject) SyMUtil.getPersistence().constructDataObject();
					final Row newCriRow = new Row("CGMetaData");
					newCriRow.set("GROUP_RESOURCE_ID", (Object) cGResourceID);
					newCriRow.set("CG_FILE_PATH", (Object) cgFilePath);
					newCriRow.set("CG_VERSION", (Object) (int) (System.currentTimeMillis() / 1000L));
					newCriRow.set("CG_STATUS", (Object) status);
					newCriRow.set("CG_GROUP_TYPE", (Object) grpType);
					newCriRow.set("DOMAIN_NETBIOS_NAME", (Object) domainName);
					newCriRow.set("CUSTOMER_ID", (Object) customerId);
					criteriaDetailsDO.addRow(newCriRow);
					SyMUtil.getPersistence().add(criteriaDetailsDO);
				} else {
					final Row criRow = criteriaDetailsDO.getRow("CGMetaData", criDetail);
					criRow.set("CG_FILE_PATH", (Object) cgFilePath);
					criRow.set("CG_VERSION", (Object) (int) (System.currentTimeMillis() / 1000L));
					criRow.set("CG_STATUS", (Object) status);
					criRow.set("CG_GROUP_TYPE", (Object) grpType);
					criRow.set("DOMAIN_NETBIOS_NAME", (Object) domainName);
					criRow.set("CUSTOMER_ID", (Object) customerId);
					criteriaDetailsDO.updateRow(criRow);
					SyMUtil.getPersistence().update((DataObject) criteriaDetailsDO);
				}
			}
		} catch (Exception ex) {
			this.logger.log(Level.SEVERE, "Exception in createCGMetaDataDetailsDO", ex);
		}
	}

////////////////////////////////////////////////////////////////////////////////////////////
///////////////////////            CUSTOM GROUP ENDS                /////////////////////
////////////////////////////////////////////////////////////////////////////////////////////
}
