/*
 * Finds out-of-date agents and distribution servers for the current customer scope by comparing
 * stored version strings with threshold versions kept as server parameters. Each public method
 * runs two queries: a first one gathers the versions in use, private helpers keep only those below
 * the threshold, and a second query fetches the rows whose version is in that set. When no
 * customer ID is set, the scope widens to every customer of the logged-in user. The agent scan
 * also rewrites per-platform presence flags in the server parameters as a side effect.
 */
package com.me.dconpremise.server.authentication.dao;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AgentMstAccessDao {

	/**
	 * Created on the first call to getInstance and reused for every later call.
	 */
	private static AgentMstAccessDao agentMstAccessDao = null;

	private AgentMstAccessDao() {

	}

	public static AgentMstAccessDao getInstance() {
		if (agentMstAccessDao == null) {
			agentMstAccessDao = new AgentMstAccessDao();
		}
		return agentMstAccessDao;
	}

	/**
	 * Returns ManagedComputer rows joined to Resource whose AGENT_VERSION is below the threshold
	 * for its platform, or null when no such version exists. Calling it also refreshes the
	 * isWindowsAgentPresent, isLinuxAgentPresent and isMacAgentPresent server parameters.
	 */
	public DataObject getNonUpgradedAgentsDO() throws Exception {

		Long customerId = CustomerInfoUtil.getInstance().getCustomerId();

		DataObject distinctDataObject = getDistinctAgentVersionDataObject();

		Set distinctAgentVersionSet = getDistinctAgentVersionSet(distinctDataObject);

		// Returning null here avoids building an IN criteria from an empty array; callers in
		// AgentMstAccessUtil read null as zero out-of-date agents.
		if (distinctAgentVersionSet.size() < 1) {
			return null;
		}

		SelectQuery distinctAgentVersionQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
		distinctAgentVersionQuery.addSelectColumn(Column.getColumn("ManagedComputer", "AGENT_VERSION"));
		distinctAgentVersionQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
		distinctAgentVersionQuery.addJoin(
				new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" },
						new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

		Criteria agentVersionCriteria = new Criteria(Column.getColumn("ManagedComputer", "AGENT_VERSION"),
				distinctAgentVersionSet.toArray(), QueryConstants.IN);

		// A set customer ID limits rows to that customer; otherwise the list of customers allowed
		// for the current login ID is used, so the result matches the scope of the first query.
		if (customerId != null) {
			agentVersionCriteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
		} else {
			List<Long> customerIdList = CustomerInfoUtil.getInstance()
					.getCustomerIDsForLogIn(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());

			agentVersionCriteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),
					customerIdList.toArray(), QueryConstants.IN));
		}
		distinctAgentVersionQuery.setCriteria(agentVersionCriteria);

		return SyMUtil.getPersistence().get(distinctAgentVersionQuery);
	}

	/**
	 * Reduces the fetched rows to the set of version strings below their platform threshold, using
	 * w_agent_version, l_agent_version and m_agent_version. A platform whose threshold is null,
	 * empty or "--" is skipped. Duplicate versions collapse in the HashSet.
	 */
	private Set getDistinctAgentVersionSet(DataObject distinctDataObject) throws DataAccessException {

		Iterator agentVersionIterator = distinctDataObject.getRows("ManagedComputer");
		Set distinctAgentVersionSet = new HashSet();
		String winAgentThresholdVersion = SyMUtil.getServerParameter("w_agent_version");
		String linuxAgentThresholdVersion = SyMUtil.getServerParameter("l_agent_version");
		String macAgentThresholdVersion = SyMUtil.getServerParameter("m_agent_version");
		// The presence flags are cleared before the scan, so afterwards a flag exists only for a
		// platform that has at least one out-of-date version in this pass.
		SyMUtil.deleteServerParameter("isWindowsAgentPresent");
		SyMUtil.deleteServerParameter("isLinuxAgentPresent");
		SyMUtil.deleteServerParameter("isMacAgentPresent");

		while (agentVersionIterator.hasNext()) {
			Row agentVersionRow = (Row) agentVersionIterator.next();
			String agentVersion = (String) agentVersionRow.get("AGENT_VERSION");
			// The branches are tried in the order W, L, M. A version goes to the first branch
			// whose letter appears both in the version and in a usable threshold, so a W version
			// with an unusable Windows threshold can still be tested against the Linux or Mac one
			// if it also holds that letter.
			if (isBasicConditionsSatisfied(agentVersion)) {
				if (agentVersion.contains("W") && isBasicConditionsSatisfied(winAgentThresholdVersion)
						&& winAgentThresholdVersion.contains("W")) {
					if (compareVersions(agentVersion, winAgentThresholdVersion) < 0) {
						distinctAgentVersionSet.add(agentVersion);
						SyMUtil.updateServerParameter("isWindowsAgentPresent", "true");
					}
				} else if (agentVersion.contains("L") && isBasicConditionsSatisfied(linuxAgentThresholdVersion)
						&& linuxAgentThresholdVersion.contains("L")) {
					if (compareVersions(agentVersion, linuxAgentThresholdVersion) < 0) {
						distinctAgentVersionSet.add(agentVersion);
						SyMUtil.updateServerParameter("isLinuxAgentPresent", "true");
					}
				} else if (agentVersion.contains("M") && isBasicConditionsSatisfied(macAgentThresholdVersion)
						&& macAgentThresholdVersion.contains("M")) {
					if (compareVersions(agentVersion, macAgentThresholdVersion) < 0) {
						distinctAgentVersionSet.add(agentVersion);
						SyMUtil.updateServerParameter("isMacAgentPresent", "true");
					}
				}
			}
		}
		return distinctAgentVersionSet;
	}

	/**
	 * Treats null, empty and "--", in any case, as no usable version.
	 */
	private boolean isBasicConditionsSatisfied(String version) {
		return (version != null && !version.isEmpty() && !version.equalsIgnoreCase("--"));
	}

	/**
	 * Compares two versions segment by segment after removing the W, L and M letters. Missing or
	 * empty segments count as 0.
	 */
	private int compareVersions(String version, String thresholdVersion) {
		// Example: "W10.2.5" against "W10.3" becomes [10, 2, 5] and [10, 3]; index 0 is equal, at
		// index 1 2 < 3, so the result is negative. "10.3" against "10.3.0" returns 0 because the
		// missing segment counts as 0. Any other non-digit left in a segment makes
		// Integer.parseInt throw NumberFormatException.
		String[] first = version.replace("W", "").replace("L", "").replace("M", "").split("\\.");
		String[] second = thresholdVersion.replace("W", "").replace("L", "").replace("M", "").split("\\.");
		for (int i = 0; i < Math.max(first.length, second.length); i++) {
			int a = (i < first.length && !first[i].isEmpty()) ? Integer.parseInt(first[i]) : 0;
			int b = (i < second.length && !second[i].isEmpty()) ? Integer.parseInt(second[i]) : 0;
			if (a != b) {
				return Integer.compare(a, b);
			}
		}
		return 0;
	}

	/**
	 * Fetches the agent versions in use for the same customer scope as getNonUpgradedAgentsDO;
	 * only the AGENT_VERSION values of its rows are read later.
	 */
	private DataObject getDistinctAgentVersionDataObject() throws Exception {
		SelectQuery distinctAgentVersionQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));

		distinctAgentVersionQuery.addSelectColumn(Column.getColumn("ManagedComputer", "AGENT_VERSION").distinct());
		distinctAgentVersionQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
		distinctAgentVersionQuery.addSelectColumn(Column.getColumn("ManagedComputer", "AGENT_VERSION"));

		distinctAgentVersionQuery.addJoin(
				new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" },
						new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

		Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
		if (customerId != null) {
			distinctAgentVersionQuery.setCriteria(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
		} else {

			List<Long> customerIdList = CustomerInfoUtil.getInstance()
					.getCustomerIDsForLogIn(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
			distinctAgentVersionQuery.setCriteria(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),
					customerIdList.toArray(), QueryConstants.IN));
		}

		return SyMUtil.getPersistence().get(distinctAgentVersionQuery);
	}

	/**
	 * Works like getNonUpgradedAgentsDO for DisServerDetails, with a single threshold taken from
	 * the ds_version server parameter and no platform letters. Returns null when no version is
	 * below it.
	 */
	public DataObject getNonUpgradedDistributionServersDO() throws Exception {
		DataObject distictVersionDO = getDistinctDsVersion();
		Set distinctDsVersionSet = getDistinctDSVersionSet(distictVersionDO);

		if (distinctDsVersionSet.size() < 1) {
			return null;
		}
		SelectQuery query = new SelectQueryImpl(Table.getTable("DisServerDetails"));
		query.addSelectColumn(Column.getColumn("DisServerDetails", "DS_VERSION"));
		query.addSelectColumn(Column.getColumn("DisServerDetails", "BRANCH_OFFICE_ID"));
		query.addSelectColumn(Column.getColumn("DisServerDetails", "RESOURCE_ID"));
		query.addJoin(new Join("DisServerDetails", "Resource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
		
		Criteria dsVersionCriteria = new Criteria(Column.getColumn("DisServerDetails", "DS_VERSION"), distinctDsVersionSet.toArray(), QueryConstants.IN);
		
		Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
		if (customerId != null) {
			dsVersionCriteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
		}
		else {
			
			List<Long> customerIdList = CustomerInfoUtil.getInstance().getCustomerIDsForLogIn(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
			dsVersionCriteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerIdList.toArray(), QueryConstants.IN));
		}
		
		query.setCriteria(dsVersionCriteria);
		
		return SyMUtil.getPersistence().get(query);
	}

	private Set getDistinctDSVersionSet(DataObject distictVersionDO) throws DataAccessException {

		Iterator dsVersionIterator = distictVersionDO.getRows("DisServerDetails");
		Set distinctDsVersionSet = new HashSet();
		String dsThresholdVersion = SyMUtil.getServerParameter("ds_version");

		while (dsVersionIterator.hasNext()) {
			Row dsVersionRow = (Row) dsVersionIterator.next();
			String dsVersion = (String) dsVersionRow.get("DS_VERSION");
			// The threshold check comes first, so with a null, empty or "--" ds_version every row
			// is skipped and the set stays empty.
			if (isBasicConditionsSatisfied(dsThresholdVersion) && isBasicConditionsSatisfied(dsVersion) && compareVersions(dsVersion, dsThresholdVersion) < 0) {
				distinctDsVersionSet.add(dsVersion);
			}
		}

		return distinctDsVersionSet;
	}

	/**
	 * Gathers the DS versions in use, scoped by customer like the other queries.
	 */
	private DataObject getDistinctDsVersion() throws Exception {
		SelectQuery distinctDsVersionQuery = new SelectQueryImpl(Table.getTable("DisServerDetails"));
		distinctDsVersionQuery.addSelectColumn(Column.getColumn("DisServerDetails", "DS_VERSION").distinct());
		distinctDsVersionQuery.addSelectColumn(Column.getColumn("DisServerDetails", "RESOURCE_ID"));
		distinctDsVersionQuery.addSelectColumn(Column.getColumn("DisServerDetails", "BRANCH_OFFICE_ID"));
		distinctDsVersionQuery.addSelectColumn(Column.getColumn("DisServerDetails", "DS_VERSION"));
		distinctDsVersionQuery.addJoin(new Join("DisServerDetails", "Resource", new String[] { "RESOURCE_ID" },
				new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

		Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
		if (customerId != null) {
			distinctDsVersionQuery.setCriteria(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
		} else {
			List<Long> customerIdList = CustomerInfoUtil.getInstance()
					.getCustomerIDsForLogIn(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
			distinctDsVersionQuery	.setCriteria(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerIdList.toArray(), QueryConstants.IN));
		}

		return SyMUtil.getPersistence().get(distinctDsVersionQuery);
	}
}
