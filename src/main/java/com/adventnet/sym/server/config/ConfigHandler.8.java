package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.config.ConfigOperations;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigHandler implements ConfigOperations {

	private static Logger cfglogger = Logger.getLogger("ConfigLogger");

	/*
	 * To clean up the deleted collections from Trash .
	 */
	public void cleanupForDeletedColln() {
		try {
			cfglogger.log(Level.INFO, "#### Clean the deleted collections from trash invoked");
			// Only collections with COLLECTION_STATE 2 are processed. An exception on one
			// collection stops the loop for the rest, since the try block wraps the whole
			// iteration.
			Iterator iterator = DBUtil.getRowsFromDB("Collection", "COLLECTION_STATE", 2);
			if (iterator != null) {
				while (iterator.hasNext()) {
					Row collnRow = (Row) iterator.next();
					Long collnId = (Long) collnRow.get("COLLECTION_ID");
					deleteCollection(collnId);
				}
			}
			cfglogger.log(Level.INFO, "#### Clean the deleted collections from trash Successfully completed");
		} catch (Exception exp) {
			cfglogger.log(Level.INFO, "#### Exception occured in cleanupForDeletedColln", exp);
		}
	}

	/**
	 * Marks collections whose active period has ended as expired and suspends their related tasks.
	 */
	public void processForExpiredCollections() {

		cfglogger.log(Level.INFO, "#### processForExpiredCollections invoked.");
		try {
			SelectQueryImpl selectQueryImpl = new SelectQueryImpl(
					Table.getTable("CollectionStatus"));
			selectQueryImpl.addJoin(new Join("CollectionStatus", "CollnActivePeriod",
					new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
			// -1 in END_TIME is used as a separate value from real end times and is filtered by
			// this criteria.
			Criteria cri = new Criteria(Column.getColumn("CollnActivePeriod", "END_TIME"), -1, 1);
			// END_TIME is compared in epoch seconds, so the current time is divided by 1000 to
			// match.
			cri = cri.and(
					new Criteria(Column.getColumn("CollnActivePeriod", "END_TIME"), System.currentTimeMillis() / 1000, 7));

			// The status 75 that expired rows are set to is also in this list. A row already at 75
			// is selected again on later runs while its end time stays past.
			cri = cri.and(new Criteria(Column.getColumn("CollectionStatus", "STATUS"),
					new Object[] { 5, 75, 15, 25, 1, 9 }, 9));

			// select collections whose active period has ended
			selectQueryImpl.setCriteria(cri);
			selectQueryImpl.addSelectColumn(new Column("CollectionStatus", "COLLECTION_ID"));
			selectQueryImpl.addSelectColumn(new Column("CollectionStatus", "STATUS"));
			DataObject collectionstatusDO = SyMUtil.getPersistence().get(selectQueryImpl);
			if (!(collectionstatusDO == null || collectionstatusDO.isEmpty())) {
				Iterator rows = collectionstatusDO.getRows("CollectionStatus");
				while (rows.hasNext()) {
					Row row = (Row) rows.next();
					Integer prevStatus = (Integer) row.get("STATUS");
					Long collectionId = ((Long) row.get("COLLECTION_ID"));
					// The status from before expiry is recorded here, before the row is
					// overwritten with 75 below. This keeps the original value available for the
					// suspended list.
					CollectionUtil.addToSuspendedCollnList(collectionId, prevStatus);
					WakeOnLanDataUpdator.getInstance().suspendWOLTasks(collectionId);
				    // A new PatchConfigUtil is created for each call. No instance state is carried
				    // between the APD check, the task lookup, the alert suspension and the mail.
				    boolean isApdCollection = new PatchConfigUtil().isAPDCollection(collectionId);
					if(isApdCollection){
						Long taskId = new PatchConfigUtil().getTaskIdFromCollectionId(collectionId);
						new PatchConfigUtil().suspendAlertForAPDTask(taskId);
						//sending mail for expired collection.
						new PatchConfigUtil().sendMailAlertForExpired(taskId);
					}
					row.set("STATUS", 75);
					//add this row back to dataobject
					collectionstatusDO.updateRow(row);
				}
				// All status changes are written in one update after the loop. If an exception
				// stops the loop partway, no status is persisted, but the suspensions and WOL/APD
				// actions already done for earlier rows stay done.
				SyMUtil.getPersistence().update(collectionstatusDO);
			}
			cfglogger.log(Level.INFO, "#### Successfully completed.");
		} catch (Exception exp) {
			cfglogger.log(Level.SEVERE, "Exception occured in changeExpireStatusForExpired ",exp);
		}
	}

	/**
	 * To Auto trash collections which are inactive for the configured no of days
	 */
	public void autoTrashCollection() {

		cfglogger.log(Level.INFO, "#### Auto Trash for configurations invoked.");

		try {
			// Configuration settings table getting entire table
			DataObject resDO = SyMUtil.getPersistence().get("ConfigurationSettings", (Criteria) null);
			// With no settings rows there is nothing to apply, so the method returns without
			// trashing anything.
			if (resDO.isEmpty()) {
				cfglogger.log(Level.INFO, "Configuration settings still not saved .");
				return;
			} else {
				Iterator rows = resDO.getRows("ConfigurationSettings");

				while (rows.hasNext()) {
					Row row = (Row) rows.next();
					Long customerId = ((Long) row.get("CUSTOMER_ID"));
					Integer maxIdleDays = ((Integer) row.get("MAX_IDLE_DAYS"));

					// A null or -1 MAX_IDLE_DAYS means auto trash is off for this customer. Only
					// other values compute a cutoff.
					if (maxIdleDays != null && maxIdleDays != -1) {
						cfglogger.log(Level.INFO, customerId + " MAX_IDLE_DAYS_OF_COLLECTION in DB is : " + maxIdleDays);

						// Collections idle since before this time, for this customer only, are
						// gathered for trashing.
						long beforeTimeIndays = SyMUtil.getInstance().getImmediateTimeOlderThanGivenDays(maxIdleDays.longValue());
						ArrayList collnIds = CollectionUtil.getIdleCollnIdsForConfiguredDays(beforeTimeIndays,
								customerId);

						// The system user is looked up once per customer row and recorded as the
						// user performing the trash.
						Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
						if (collnIds != null && !collnIds.isEmpty()) {
							this.moveCollectionsToTrash(collnIds, userID);
						} else {
							cfglogger.log(Level.INFO, "No Collections is fall on under this category");
						}

					} else {
						cfglogger.log(Level.INFO, customerId
								+ " not configured Auto trash. MAX_IDLE_DAYS_OF_COLLECTION in DB is " + maxIdleDays);
					}

				}
			}
		} catch (Exception exp) {
			cfglogger.log(Level.SEVERE, "Exceprion occured while Auto trash collections." ,exp);
		}
		cfglogger.log(Level.INFO, "#### Auto Trash for configurations  Completed Successfuly.");
	}

	public void updateVersionsAndGenerateXml(ArrayList<Long> collnIDList) {

		cfglogger.log(Level.INFO, "updateVersionsAndGenerateXml called for Collections : {0}", collnIDList);

		try {

			// A null or empty list does nothing. Versions are updated before the XMLs are
			// regenerated.
			if (collnIDList != null && !collnIDList.isEmpty()) {

				updateCollectionAndTargetVersions(collnIDList);

				regenerateVersionDependentXMLs(collnIDList);
			}
		} catch (Exception ex) {
			cfglogger.log(Level.SEVERE, "Exception occured while updating versions for Collections : "
					+ ex.getStackTrace());
		}
	}

	private void updateCollectionAndTargetVersions(final ArrayList<Long> collnIDList) throws Exception {
		// Collection and target versions are updated; the reset version is left as is.
		updateCollectionAndTargetVersions(collnIDList, true, true, false);
	}

	/**
	 * @param collnIDList, collection Id list
	 * @param updateCollectionVersion, should the collection version be updated
	 * @param updateTargetVersion, should the target version be updated
	 * @param updateResetVersion, should the reset version be updated
	 * @throws Exception
	 */
	public void updateCollectionAndTargetVersions(final ArrayList<Long> collnIDList, final boolean updateCollectionVersion, final boolean updateTargetVersion, final boolean updateResetVersion) throws Exception {
		// With all three flags false no update query is built. An update with no SET columns is
		// never issued.
		if(!updateCollectionVersion && !updateTargetVersion && !updateResetVersion){
			// Nothing to do.
			return;
		}
		// Epoch seconds cast to int. Every selected version column gets this same value in one
		// update, so the versions stay equal to each other.
		int currentTime = (int) (System.currentTimeMillis() / 1000);
		// An empty list would give an IN-style criteria with no values, so the update is skipped.
		if (!collnIDList.isEmpty()) {
			UpdateQuery updateQuery = new UpdateQueryImpl("CollectionVersion");
			Criteria criteria = new Criteria(Column.getColumn("CollectionVersion", "COLLECTION_ID"),
					collnIDList.toArray(), 8);
			updateQuery.setCriteria(criteria);
			if(updateTargetVersion) {
				updateQuery.setUpdateColumn("TARGET_VERSION", currentTime);
			}
			if(updateCollectionVersion) {
				updateQuery.setUpdateColumn("VERSION", currentTime);
			}
			if(updateResetVersion){
				updateQuery.setUpdateColumn("RESET_VERSION", currentTime);
			}
			SyMUtil.getPersistence().update(updateQuery);
		}
	}

	public void regenerateVersionDependentXMLs(ArrayList<Long> collnIDList) throws Exception {

		List dummyList = new ArrayList();
		// The customer is read from the first collection only and reused for every collection in
		// the list, so all IDs passed in are expected to belong to one customer. An empty list
		// throws here; the public caller updateVersionsAndGenerateXml only calls this with a
		// non-empty list.
		Long collnID = collnIDList.get(0);
		Long customerID = (Long) DBUtil.getValueFromDB("CollnToCustomerRel", "COLLECTION_ID", collnID, "CUSTOMER_ID");
		
		// Apply-now data files are rebuilt for every collection before any metadata work. This
		// runs even when the metadata query below returns nothing.
		for (Long collectionId : collnIDList) {
			String collnDataDir = DCMetaDataUtil.getInstance().getCollnDirFullPath(customerID, collectionId);
			createApplyNowConfigDataFiles(dummyList, collnDataDir, collectionId);
		}

		//	Applying latest metadata changes. 
		SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
		query.addJoin(new Join("Collection", "CollectionMetaData", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));

		//		select columns
		query.addSelectColumn(Column.getColumn("Collection","COLLECTION_ID"));
		query.addSelectColumn(Column.getColumn("Collection","APPLY_TYPE"));
		query.addSelectColumn(Column.getColumn("Collection","PLATFORM_ID"));
		query.addSelectColumn(Column.getColumn("Collection","COLLECTION_TYPE"));
		query.addSelectColumn(Column.getColumn("CollectionMetaData","COLLECTION_ID"));
		query.addSelectColumn(Column.getColumn("CollectionMetaData","DOMAIN_NETBIOS_NAME"));

		query.setCriteria(new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collnIDList.toArray(), 8));

		DataObject collnDO = SyMUtil.getPersistence().get(query);		

		if(!collnDO.isEmpty()){
			//			<DOMAIN, SECONDARYMAP>
			HashMap<String, HashMap> domainMap = new HashMap();
			//			<PLATFORM, collnTypeMap>
			HashMap<Integer, HashMap> platformMap;
			//			<collnType, applyTypeSet>
			HashMap<Integer, HashSet> collnTypeMap;

			Iterator iter = collnDO.getRows("CollectionMetaData");

			Row collnMetaRow;
			while (iter.hasNext()) {
				collnMetaRow = (Row) iter.next();
				//				Get collnRow Corresponding to the collnMetaRow
				Criteria collnCriteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collnMetaRow.get("COLLECTION_ID"), 0);
				// Each metadata row is matched to its Collection row by ID. The inner join means
				// every metadata row has one.
				Row collnRow = collnDO.getRow("Collection", collnCriteria);
				Integer applyType = (Integer) collnRow.get("APPLY_TYPE");

				Integer collnType = (Integer) collnRow.get("COLLECTION_TYPE");
				Integer platformID = (Integer) collnRow.get("PLATFORM_ID");
				String domainNetBIOSName = (String) collnMetaRow.get("DOMAIN_NETBIOS_NAME");

				// The maps are nested as domain, then platform, then collection type, then a set
				// of apply types. Missing levels are created fresh and written back by the puts
				// below, so a new map only becomes reachable through those puts.
				if(domainMap.containsKey(domainNetBIOSName)){
					platformMap = domainMap.get(domainNetBIOSName);
				}
				else{
					platformMap = new HashMap();
				}
				if(platformMap.containsKey(platformID)){
					collnTypeMap = (HashMap) platformMap.get(platformID);
				}
				else{
					collnTypeMap = new HashMap();
				}

				//				set of applyTypes
				HashSet applyTypeSet;
				if(collnTypeMap.containsKey(collnType)){
					applyTypeSet = (HashSet) collnTypeMap.get(collnType);
				}
				else{
					applyTypeSet = new HashSet();
				}
				// A HashSet is used so that collections sharing domain, platform, type and apply
				// type produce a single metadata regeneration.
				applyTypeSet.add(applyType);

				collnTypeMap.put(collnType, applyTypeSet);
				platformMap.put(platformID, collnTypeMap);
				domainMap.put(domainNetBIOSName, platformMap);
			}
			for(Map.Entry<String, HashMap> domainEntry : domainMap.entrySet()){
				String domainNetBIOSName = domainEntry.getKey();
				platformMap = domainEntry.getValue();
				for(Map.Entry<Integer, HashMap> platformEntry : platformMap.entrySet()){
					Integer platformID = platformEntry.getKey();
					collnTypeMap = platformEntry.getValue();
					for (Map.Entry<Integer, HashSet> collnTypeEntry : collnTypeMap.entrySet()){
						Integer collnType = collnTypeEntry.getKey();
						HashSet<Integer> applyTypeSet = collnTypeEntry.getValue();

						for (Integer applyType : applyTypeSet){
							// The metadata entry is updated first, then collection metadata is
							// generated for both flag combinations with the same apply type.
							DCMetaDataUtil.getInstance().addOrUpdateMetaData( null,collnType,applyType,applyType,domainNetBIOSName,customerID, platformID, true, true);
							DCMetaDataUtil.getInstance().generateCollectionMetaData(customerID, domainNetBIOSName, collnType, platformID, true, true, applyType, applyType);
							DCMetaDataUtil.getInstance().generateCollectionMetaData(customerID, domainNetBIOSName, collnType, platformID, false, false, applyType, applyType);
						}

					}
				}
				// Domain-level metadata is generated once per domain, after all of its
				// platform/type/apply-type entries are refreshed.
				DCMetaDataUtil.getInstance().generateMetaData(customerID, domainNetBIOSName, false);
			}
			// Master metadata is generated last, once for the customer, after every domain is
			// done.
			DCMetaDataUtil.getInstance().generateMasterMetaData(customerID);
		}
	}

	/*
	 * Adding the user defined template for the given collection
	 */

	public Long addUserDefinedTemplate(final Long collectionID) {

		Properties userDefTempProps = new Properties();
		int userDefTemplate = 1;
		// -1 is returned when no template ID could be found or created, including when an
		// exception occurs before one is known.
		Long templateId=-1L;
		try {
			cfglogger.log(Level.INFO, "Populating user Defined Template for the collectionID" + collectionID);
			DataObject dataObject = CollectionUtil.getCollection(collectionID);
			//constructing DCTemplate properties to add corresponding row in DCTemplate table.
			Row collRow = dataObject.getRow("Collection");
			String collectionName = (String) collRow.get("COLLECTION_NAME");
			userDefTempProps.put("TEMPLATE_NAME", collectionName);

			Integer collectionType = (Integer) collRow.get("COLLECTION_TYPE");
			userDefTempProps.put("TEMPLATE_TYPE", collectionType);

			String collectionDesc = (String) collRow.get("DESCRIPTION");
			userDefTempProps.put("TEMPLATE_DESC", collectionDesc);
			userDefTempProps.put("TEMPLATE_SOURCE", userDefTemplate);

			Row dcTemplateRow = dataObject.getRow("DCTemplate");

			// Without a DCTemplate row, TEMPLATE_ID stays unset, so the lookup below matches
			// nothing and a new template is added.
			if (dcTemplateRow != null) {
				templateId = (Long) dcTemplateRow.get("TEMPLATE_ID");
				userDefTempProps.put("TEMPLATE_ID", templateId);
			}
			//adding corresponding DCTemplate entry
			DataObject dcTemplateDO = addorUpdateDcTemplateDO(userDefTempProps);
			// addorUpdateDcTemplateDO returns null when it updates an existing row. In that case
			// the relation is not rebuilt here and the method returns the existing template ID
			// read above.
			if (dcTemplateDO != null && !dcTemplateDO.isEmpty()) {
				Row dcTempRow = dcTemplateDO.getRow("DCTemplate");
				templateId = (Long) dcTempRow.get("TEMPLATE_ID");
				cfglogger.log(Level.INFO, "Template ID for the corresponding colln id is " + templateId);
				//constructing relationship between the CollnID and TemplateID
				constructCollnTemplateRel(templateId, collectionID);
			} else {
				cfglogger.log(Level.INFO, "DCTemplate table is empty to populate the relation table");
			}
		} catch (Exception e) {
			cfglogger.log(Level.SEVERE, "Exceprion occured while adding UserDefinedTemplate" ,e);
		}
		return templateId;
	}

	/**
	 * Adding the corresponding entry in CollectionTemplate table.
	 *
	 * @param templateID
	 * @param collnID
	 */
	public void constructCollnTemplateRel(final Long templateID, final Long collnID) {
		try {

			Criteria criteria = new Criteria(Column.getColumn("CollectionTemplate", "TEMPLATE_ID"), templateID,
					0);
			criteria = criteria.and(new Criteria(Column.getColumn("CollectionTemplate", "COLLECTION_ID"), collnID,0));
			DataObject dataObject = SyMUtil.getPersistence().get("CollectionTemplate", criteria);

			// The relation row is added only if this exact template/collection pair is absent.
			// Repeated calls do not create duplicates.
			if (dataObject.isEmpty()) {
				dataObject = SyMUtil.getPersistence().constructDataObject();
				Row collnTempRow = new Row("CollectionTemplate");
				collnTempRow.set("TEMPLATE_ID", templateID);
				collnTempRow.set("COLLECTION_ID", collnID);
				dataObject.addRow(collnTempRow);
				SyMUtil.getPersistence().add(dataObject);
			}
		} catch (Exception ex) {
			cfglogger.log(Level.INFO, "#### Exception while adding or updating DCTemplate do ",ex);
		}
	}

	/**
	 * getting information from passed props and adding or updating in
	 * corresponding tables
	 *
	 * @param dcTempProps
	 * @return the added DataObject, or null when an existing row was updated or on failure
	 */
	public DataObject addorUpdateDcTemplateDO(final Properties dcTempProps) {

		DataObject dcTemplateDO = null;
		try {
			if (dcTempProps == null) {
				return null;
			}
			Long templateId = (Long) dcTempProps.get("TEMPLATE_ID");
			Integer source = (Integer) dcTempProps.get("TEMPLATE_SOURCE");

			// Matches on both ID and source. An existing ID under a different source is not
			// updated; a new row is added instead.
			Criteria criteria = new Criteria(Column.getColumn("DCTemplate", "TEMPLATE_ID"), templateId,
					0);
			criteria = criteria.and(
					new Criteria(Column.getColumn("DCTemplate", "TEMPLATE_SOURCE"), source, 0));

			DataObject dataObject = SyMUtil.getPersistence().get("DCTemplate", criteria);

			if (!dataObject.isEmpty()) {
				Row dcTempRow = dataObject.getRow("DCTemplate");
				dcTempRow.set("TEMPLATE_NAME", dcTempProps.get("TEMPLATE_NAME"));
				dcTempRow.set("TEMPLATE_TYPE", dcTempProps.get("TEMPLATE_TYPE"));
				dcTempRow.set("TEMPLATE_DESC", dcTempProps.get("TEMPLATE_DESC"));
				dcTempRow.set("TEMPLATE_SOURCE", dcTempProps.get("TEMPLATE_SOURCE"));
				dataObject.updateRow(dcTempRow);
				SyMUtil.getPersistence().update(dataObject);
			} else {
				dataObject = SyMUtil.getPersistence().constructDataObject();  
				Row dcTempRow = new Row("DCTemplate");
				dcTempRow.set("TEMPLATE_NAME", dcTempProps.get("TEMPLATE_NAME"));
				dcTempRow.set("TEMPLATE_TYPE", dcTempProps.get("TEMPLATE_TYPE"));
				dcTempRow.set("TEMPLATE_DESC", dcTempProps.get("TEMPLATE_DESC"));
				dcTempRow.set("TEMPLATE_SOURCE", dcTempProps.get("TEMPLATE_SOURCE"));
				dataObject.addRow(dcTempRow);
				// Only this add path sets dcTemplateDO, so the caller gets the added row,
				// including its generated TEMPLATE_ID.
				dcTemplateDO = SyMUtil.getPersistence().add(dataObject);
			}
		} catch (Exception ex) {
			cfglogger.log(Level.INFO, "#### Exception while adding or updating DCTemplate do " ,ex);
		}
		return dcTemplateDO;
	}
}
