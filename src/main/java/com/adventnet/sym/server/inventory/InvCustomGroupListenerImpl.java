/*
 * Responds to custom group events by keeping prohibited-software exclusion checks and
 * block-execution policies in step with the group. Every event first runs
 * initiatePSWExclusionHandling: when the group's name is a filter value in an exclusion filter and
 * the prohibited-software alert is enabled, an asynchronous recheck is queued. A deleted group
 * also has its policy deleted, and a modified group has its policy's collection republished with
 * new versions and regenerated metadata. All errors are logged and none reach the event source.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.TargetBasedConfigHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupEvent;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupListener;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvCustomGroupListenerImpl implements CustomGroupListener {
		private static Logger logger = Logger.getLogger(InvCustomGroupListenerImpl.class.getName());

	@Override
	public void customGroupAdded(final CustomGroupEvent cgEvent) {
		initiatePSWExclusionHandling(cgEvent.customGroupID);
	}

	@Override
	public void customGroupDeleted(final CustomGroupEvent cgEvent) {
		// The exclusion check runs before the policy is deleted, and a failure in it is logged
		// inside that method, so policy deletion still runs.
		initiatePSWExclusionHandling(cgEvent.customGroupID);
		try {
			final Long policyID = BlockExecUtil.getPolicyID(cgEvent.customGroupID);
			// getPolicyID's result is compared with -1L as the "no policy" marker; the Long is
			// unboxed for the comparison, so a null result would throw and be logged by the
			// generic catch.
			if (policyID != -1L) {
				// The deletion is recorded under the login name of the current user.
				BlockExecUtil.deletePolicy(policyID, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
			}
		} catch (final DataAccessException e) {
			InvCustomGroupListenerImpl.logger.log(Level.SEVERE, "DataAccessException occured in the customGroupDeleted() method");
		} catch (final Exception e) {
			InvCustomGroupListenerImpl.logger.log(Level.SEVERE, "Exception occured in the customGroupDeleted() method");
		}
	}

	@Override
	public void customGroupModified(final CustomGroupEvent cgEvent) {
		initiatePSWExclusionHandling(cgEvent.customGroupID);
		try {
			final Long policyID = BlockExecUtil.getPolicyID(cgEvent.customGroupID);
			// The collection id is fetched before the policy check, so it is requested even when
			// the policy id is -1L.
			final Long collectionId = BlockExecUtil.getCollectionId(policyID);
			if (policyID != -1L) {

			// The modified time and the collection and target versions are updated before any
			// metadata is regenerated, and they are updated even when no domain is found below.
			CollectionUtil.updateCollectionModifiedTime(collectionId);
			ConfigHandler.getInstance().updateCollectionVersion(collectionId, false);
			// Fixed arguments shared by the metadata calls below.
			final int collectionType = 1;
			final int platFormID = 1;
			final int applyType = 1;
			final int configID = 1902;
			TargetBasedConfigHandler.getInstance().updateTargetVersion(collectionId, Boolean.FALSE, Boolean.FALSE);
			final Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			final String domainName = BlockExecUtil.getDomainName(cgEvent.customGroupID);
			// With no domain name for the group, metadata regeneration is skipped entirely.
			if (domainName != null) {
				final int dummyCatalogId = -1;
				final int siteRootCollectionID = -1;
				// The metadata calls run in a fixed order: collection metadata, then target-based
				// collection metadata, then domain metadata, and finally master metadata for the
				// customer.
				DCMetaDataUtil.getInstance().addOrUpdateMetaData(collectionId, collectionType, dummyCatalogId,
						siteRootCollectionID, domainName, customerID, platFormID, configID);
				TargetBasedConfigHandler.getInstance().generateTargetBasedCollectionMetaData(customerID, configID,
						domainName, applyType, collectionType, platFormID);
				DCMetaDataUtil.getInstance().generateMetaData(customerID, domainName, false);
				DCMetaDataUtil.getInstance().generateMasterMetaData(customerID);
			}
			}
		} catch (final DataAccessException e) {
			InvCustomGroupListenerImpl.logger.log(Level.SEVERE, "DataAccessException in InvCustomGroupListenerImpl", e);
		} catch (final SyMException e) {
			InvCustomGroupListenerImpl.logger.log(Level.SEVERE, "SyMException in InvCustomGroupListenerImpl", e);
		} catch (final Exception e) {
			InvCustomGroupListenerImpl.logger.log(Level.SEVERE, "SyMException in InvCustomGroupListenerImpl", e);
		}
	}
	
	/**
	 * Queues a prohibited-software recheck only when the group is used in an exclusion filter and
	 * the alert is enabled. Errors are logged as warnings and not rethrown.
	 */
	private void initiatePSWExclusionHandling(Long groupID){
		if(checkIfCustomGroupExcluded(groupID)){
			try {
				// The enabled-alerts list is held on the shared InvAlertsHandler instance and is
				// loaded here only when it has not been loaded yet.
				if(InvAlertsHandler.getInstance().alertsEnabledList == null) {
					InvAlertsHandler.getInstance().alertsEnabledList = InvAlertsHandler.getInstance().getAlertsEnabledList(null, null);
				}
				if(InvAlertsHandler.getInstance().isAlertEnabled(AlertConstants.PROHIBITED_SW_INSTALLED)) {
					// recheck prohibited software on managed computers asynchronously
					Properties props = new Properties();
					// The value is stored as an Integer through Properties.put, so a reader must
					// use get rather than getProperty, which returns null for non-String values.
					props.put("operationType", 6138);
					InvUtil.getInstance().executeAsAsynTask(props);
				}
			} catch (SyMException e) {
				logger.log(Level.WARNING, "SyMException Occurred : ", e); 
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception Occurred : ", e); 
			}
		}
	}
	
	/**
	 * Returns true only when the group resource exists and at least one filter with class 16 has
	 * the group's name as its component value and is linked through PSWExclusionToFilterRel; the
	 * inner joins drop filters lacking any of the joined rows. A missing group and any exception
	 * both give false.
	 */
	private boolean checkIfCustomGroupExcluded(Long groupID){
		try {
			//Check whether group is exists in DB
			Criteria criteria = new Criteria(new Column("Resource","RESOURCE_ID"), groupID, QueryConstants.EQUAL);
			DataObject dataObject = DataAccess.get("Resource", criteria);
			if(dataObject.isEmpty()){
				return false;
			}
			// Groups are matched by NAME, not by id; a null NAME makes toString throw, and that is
			// caught and reported as false.
			String cgName = dataObject.getRow("Resource").get("NAME").toString();
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Filter"));
			selectQuery.addJoin(new Join("Filter", "FilterExpression", new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("FilterExpression", "FilterComponentExpr", new String[] {"FILTER_EXPRESSION_ID"}, new String[] {"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("Filter", "PSWExclusionToFilterRel", new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, Join.INNER_JOIN));
			Criteria criteria1 = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_CLASS_ID"), 16, QueryConstants.EQUAL);
			criteria1 = criteria1.and(new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_COMP_VALUE"), cgName, QueryConstants.EQUAL));
			selectQuery.setCriteria(criteria1);
			selectQuery.addSelectColumn(new Column(null, "*"));
			DataObject dataObject1 = DataAccess.get(selectQuery);
			if(dataObject1.isEmpty()){
				return false;
			}
			else{
				return true;
			}
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE,"Caught DataAccessException while getting globally excluded computers list",e);
			return false;
			
		} catch (Exception e) {
			logger.log(Level.SEVERE,"Caught exception while getting globally excluded computers list",e);
			return false;
		}
	}
}
