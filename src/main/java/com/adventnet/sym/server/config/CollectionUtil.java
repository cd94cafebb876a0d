/*
 * Static helpers for collections that read, change and delete rows in the Collection table and its
 * related tables, including the trash steps. A collection is trashed by markAsTrashCollections,
 * which writes COLLECTION_STATE 3, and by addToDeletedCollections, which records who deleted it
 * and when. restoreCollnFromTrash undoes both steps. Later, cleanupForTrashCollections and
 * cleanupForDeletedAnnouncemnet fully delete state-3 collections whose DELETED_TIME is older than
 * a number of days. Many reads build a SelectQuery with joins and criteria and pass it to the
 * persistence layer from SyMUtil, while getLatestConfigCount and getIdleCollnIdsForConfiguredDays
 * run SQL through RelationalAPI on a connection they close in a finally block.
 */
package com.adventnet.sym.server.config;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.filter.FilterHandler;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.start.util.DateTime;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.MultiHashMap;

/*
 * Util class for Collection API
 *
 */
public class CollectionUtil extends com.me.devicemanagement.framework.server.config.CollectionUtil
{

	/**
	 * Logger for the trash-related methods. The other methods write to the inherited logger field,
	 * so messages from one operation can end up in different logs.
	 */
	private static Logger cfglogger = Logger.getLogger("ConfigLogger");
	/**
	 * The class holds only static methods, so callers never create an instance.
	 */
	private CollectionUtil()
	{
		//No Implementation
	}

	/**
	 * This method is to retrieve the collection DO from the db for a given CollectionId.
	 * 
	 * @param collectionId
	 * @return DataObject
	 * @throws SyMException
	 */
	public static DataObject getCollection(Long collectionId) throws SyMException
	{
		DataObject collDO = null;
		SelectQuery query = null;

		String baseTableName = "Collection";
		try
		{
			Table baseTable = Table.getTable(baseTableName);
			query = new SelectQueryImpl(baseTable);
			// Each join from Collection is a left join, so the Collection row is returned even
			// when a related table such as CollectionRetry or CollnActivePeriod has no row for it.
			query.addJoin(new Join(baseTableName, "CollectionVersion", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
			query.addJoin(new Join(baseTableName, "CollectionRetry", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
			query.addJoin(new Join(baseTableName, "CollSchExecution", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
			query.addJoin(new Join(baseTableName, "CollnActivePeriod", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
			query.addJoin(new Join(baseTableName, "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
			query.addJoin(new Join(baseTableName, "CollectionTemplate", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
			// DCTemplate is reached through CollectionTemplate's TEMPLATE_ID rather than from
			// Collection itself, so a template row comes back only when the collection has a
			// CollectionTemplate row.
			query.addJoin(new Join("CollectionTemplate", "DCTemplate", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, Join.LEFT_JOIN));
			query.addJoin(new Join(baseTableName, "CollectionRWStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
			query.addJoin(new Join(baseTableName, "ContDeployEnabledCollns", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.LEFT_JOIN));
			// A column named "*" with no table selects every column of every joined table, so the
			// returned DataObject can hold rows for each related table that has data.
			query.addSelectColumn(new Column(null, "*"));
			
			Column col = Column.getColumn(baseTableName, "COLLECTION_ID");
			Criteria criteria = new Criteria(col, collectionId, QueryConstants.EQUAL);
			query.setCriteria(criteria);			

			collDO = SyMUtil.getPersistence().get(query);
		}
		catch(DataAccessException ex)
		{
			// Both catch blocks log the error and rethrow it as SyMException with code 1001, so
			// callers only have to handle one exception type.
			logger.log(Level.SEVERE, "Error while retrieving collection for  collection id: " + collectionId, ex);
			throw new SyMException(1001, ex);
		}
		catch(Exception ex)
		{
			logger.log(Level.SEVERE, "Error while retrieving collection for  collection id: " + collectionId, ex);
			throw new SyMException(1001, ex);
		}
		return collDO;
	}
	
	/**
	 * This method is to delete the given collection along with its configurations, filters,
	 * unused deployment template and config alert.
	 * @param collectionId
	 * @throws SyMException
	 */
	public static void deleteCollection(Long collectionId) throws SyMException
	{
		try 
		{
			// Deleting filters for collection
			FilterHandler.getInstance().deleteFiltersForCollection(collectionId);
			
			// Deleting all the configurations corresponding to the collection
			List configIds = ConfigUtil.getConfigurationIds(collectionId);
			// Each entry in configIds is a CONFIG_DATA_ID, and each one is deleted in turn.
			int csize = configIds.size();
			for(int k=0; k<csize; k++)
			{
				Long configDataId = (Long) configIds.get(k);
				// getConfigId maps the CONFIG_DATA_ID to its configuration type, and that type
				// decides whether file-backup pairs need cleanup.
				Integer configId = ConfigUtil.getConfigId(configDataId);
				List fileBackupPairIds = new ArrayList();
				if ( configId == ConfigConstants.FILE_BACKUP )
				{
					// The pair IDs are read before deleteConfiguration runs, because they are
					// looked up by configDataId. The pairs themselves are removed only after the
					// configuration is gone.
					fileBackupPairIds = ConfigUtil.getFileBackupPairIds(configDataId);
				}
				ConfigUtil.deleteConfiguration(configDataId);
				if ( configId == ConfigConstants.FILE_BACKUP )
				{
					ConfigUtil.deleteFilePairsForDeletedConfig(fileBackupPairIds);
				}
			}
			// Deleting Template Also  
			DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
			// The mapped deployment template is read while the collection still exists. A value of
			// -1 marks that no template is mapped.
			Long deployTempId = DeploymentTemplateHandler.getDeployTemplateMapped(collectionId);
			
			Row collRow = new Row("Collection");
			collRow.set("COLLECTION_ID", collectionId);
			// Deleting the Collection row happens before the template check, so the in-use test
			// below runs after this collection's row is gone.
			DataAccess.delete(collRow);
			
			// Deleting the tempalte if it is not being used by other collections
			if ( deployTempId != -1 )
			{
				// The template is deleted only when deleteTemplateIfNotInUse finds no other user
				// of it.
				tempHandler.deleteTemplateIfNotInUse(deployTempId);
			}
			
			// Deleting the config alert of the collection
			AlertsUtil.getInstance().deleteAlert("config-alert", collectionId);
		} 
		catch (DataAccessException ex) 
		{
			// Any failure along the way aborts the remaining steps and is rethrown as SyMException
			// 1001. Steps that already ran, such as filter removal, are not undone here.
			logger.log(Level.WARNING, "Caught exception while deleting a collection: " + collectionId, ex);
			throw new SyMException(1001, ex);
		}
		catch (Exception ex) 
		{
			logger.log(Level.WARNING, "Caught exception while deleting a collection: " + collectionId , ex);
			throw new SyMException(1001, ex);
		}
	}
	/**
	 * This method is to show hide Auto trash warning Message.
	 * @param custID customer id, or null for all customers
	 */

	public static void showOrHideAutoTrashAlertMsg(Long custID)
	{
		DataObject resultDO = null;
		SelectQuery query = null;

		try 
		{
			query = new SelectQueryImpl(Table.getTable("CustomerInfo"));
			// The left join keeps customers that have no ConfigurationSettings row. For them
			// TRASH_CLEANUP_DAYS reads as null and matches the null test below.
			query.addJoin(new Join("CustomerInfo", "ConfigurationSettings",new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.LEFT_JOIN));

			// A customer is picked when its cleanup days are under 30 or not set at all. For
			// example, 7 days or no setting qualifies, while 30 or 90 does not.
			Criteria criteria = new Criteria(Column.getColumn("ConfigurationSettings","TRASH_CLEANUP_DAYS"), Integer.valueOf(30), QueryConstants.LESS_THAN);
			criteria = criteria.or(Column.getColumn("ConfigurationSettings","TRASH_CLEANUP_DAYS"), null, QueryConstants.EQUAL, false);

			if(custID != null)
			{
				// The customer filter is ANDed onto the whole OR, giving (days < 30 OR days IS
				// NULL) AND CUSTOMER_ID = custID. A null custID checks every customer.
				criteria = criteria.and(Column.getColumn("CustomerInfo","CUSTOMER_ID"), custID, QueryConstants.EQUAL, false);
			}
			query.addSelectColumn(new Column(null, "*"));
			query.setCriteria(criteria);
			resultDO = SyMUtil.getPersistence().get(query);
			Iterator rows = resultDO.getRows("CustomerInfo");
			while (rows.hasNext())
			{
				Row customerRow = (Row) rows.next();
				Long customerId = (Long) customerRow.get("CUSTOMER_ID");
				// The trash count is taken per customer, so each customer's message is shown or
				// hidden on its own numbers.
				int trashCollectionCount = getNoOfTrashCollectionCount(customerId);
				// TRASH_WARNING_LIMIT is read from the database on every pass. A null or
				// non-numeric value makes parseInt throw into the outer catch.
				String trashLimit = SyMUtil.getSyMParameterFromDB("TRASH_WARNING_LIMIT");
				int maxTrashCount = Integer.parseInt(trashLimit);
				// The limit is exceeded only when the count is strictly greater. With a limit of
				// 50, a count of 51 shows the message and a count of 50 hides it.
				if(trashCollectionCount > maxTrashCount)
				{
					MessageProvider.getInstance().unhideMessage("TRASH_DELETE_MSG",customerId);
					cfglogger.log(Level.INFO,"enable autotrash warning message for customer id : {0}",new Object[]{customerId});
				}
				else
				{
					MessageProvider.getInstance().hideMessage("TRASH_DELETE_MSG",customerId);
					cfglogger.log(Level.INFO,"disable autotrash warning message  for customer id : {0}",new Object[]{customerId});
				}

			}
		} 
		catch (Exception e) {
			// The whole loop runs inside one try block, so a failure for one customer skips every
			// customer after it, and the exception itself is not logged.
			cfglogger.log(Level.WARNING,"Exception  in show/hide autotrash warning message");
		}
	}

	/**
	 * This method is to get the count of the trash collection.
	 * @param customerId
	 * @return count
	 */

	public static int getNoOfTrashCollectionCount(Long customerId)
	{
		SelectQuery query = null;
		DataObject dataObject = null;
		try
		{
			query = new SelectQueryImpl(Table.getTable("Collection"));
			// The inner join counts only collections that are linked to a customer through
			// CollnToCustomerRel.
			query.addJoin(new Join("Collection", "CollnToCustomerRel",new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
			Criteria criteria = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID")
					, customerId, QueryConstants.EQUAL);
			// State 3 is the value that markAsTrashCollections writes, so only trashed collections
			// are counted.
			criteria = criteria.and(new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), Integer.valueOf(3), QueryConstants.EQUAL));

			query.addSelectColumn(new Column(null, "*"));
			query.setCriteria(criteria);
			// This sets a thread-local flag so the read below is not limited by the per-customer
			// filter. The explicit CUSTOMER_ID criterion is then the only customer scoping. The
			// flag is reset when the method finishes.
			CustomerInfoThreadLocal.setSkipCustomerFilter("true");
			dataObject  = SyMUtil.getPersistence().get(query);
			// The count is the number of Collection rows in the result, which is one per matching
			// collection ID.
			int trashCollectionCount = dataObject.size("Collection");
			return trashCollectionCount;
		}
		catch (Exception e) {
			cfglogger.log(Level.WARNING,"Exception  while getting Trash collection count");
			// On any failure the method returns 0, which callers cannot tell apart from an empty
			// trash.
			return 0;
		}
		finally {
			// The flag is always set to "false" here, even if the caller had set it to "true"
			// before the call.
			CustomerInfoThreadLocal.setSkipCustomerFilter("false");
		}
	}
	/**
	 * This method will return the Reboot Data Object from the table SystemToolCfgOptions
	 * @param collectionId
	 * @return
	 * @throws SyMException
	 */
	public static DataObject getRebootDataObject(Long collectionId) throws SyMException
	{
		DataObject resultDO = null;
		try
		{
			Column col = Column.getColumn("SystemToolCfgOptions", "COLLECTION_ID");
			Criteria criteria = new Criteria(col, collectionId, QueryConstants.EQUAL);
			// Reads only SystemToolCfgOptions rows whose COLLECTION_ID matches. Failures are
			// wrapped as SyMException 1001, like getCollection.
			resultDO = SyMUtil.getPersistence().get("SystemToolCfgOptions", criteria);
			logger.log(Level.FINEST, "getRebootDataObject() invoked. Values from table SystemToolCfgOptions: {0}"
					+" for collection id: {1}", new Object[]{resultDO, collectionId});
		}
		catch(DataAccessException ex)
		{
			logger.log(Level.WARNING, "Caught exception while getting Reboot Data Object for collection: "+collectionId,ex);
			throw new SyMException(1001, ex);
		}
		catch(Exception ex)
		{
			logger.log(Level.WARNING, "Caught exception while getting Reboot Data Object for collection: "+collectionId,ex);
			throw new SyMException(1001, ex);
		}

		return resultDO;
	}

	/**
	 * This method is to check whether the collection is tools or not.
	 * @param collectionId
	 * @return
	 */
	public static boolean isToolsCollection(Long collectionId)
	{
		boolean isToolsCollection = false;
		// getToolsCollectionDO returns null when its query fails, so a failed lookup also yields
		// false.
		DataObject collnDO = getToolsCollectionDO(collectionId);

		if(collnDO != null && !collnDO.isEmpty()){
			isToolsCollection = true;
		}
		return isToolsCollection;
	}
	
	/**
	 * Passing null means no COLLECTION_ID criteria is added, so every tools collection is
	 * returned.
	 */
	public static DataObject getToolsCollectionDO(){
		return getToolsCollectionDO(null);
	}

	/**
	 * This method returns DataObject of Tools Collection.
	 * 1) If collectionID is given, then the Collection (if it is a Tools Collection) will be retrieved.
	 * 2) If collectionID is null, then all the Tools Collection records are retrieved.
	 * @param collectionId
	 * @return
	 */
	public static DataObject getToolsCollectionDO(Long collectionId){

		DataObject collnDO = null;
		try
		{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
			// The inner join keeps only collections that have a ToolsCollection row, and that is
			// what makes a collection count as a tools collection here.
			selectQuery.addJoin(new Join("Collection","ToolsCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
			selectQuery.addSelectColumn(new Column(null, "*"));
			// With a null ID no criteria is set, so every joined row is returned.
			if(collectionId != null)
			{
				Column col = Column.getColumn("Collection", "COLLECTION_ID");
				Criteria criteria = new Criteria(col, collectionId, QueryConstants.EQUAL);
				selectQuery.setCriteria(criteria);
			}
			collnDO = SyMUtil.getPersistence().get(selectQuery);
		}
		catch(DataAccessException ex){
			// Errors are logged rather than thrown, and the caller gets null.
			logger.log(Level.SEVERE, "Caught exception while testing whether the collection is tools for given collection id: " + collectionId,ex);
		}
		catch(Exception ex){
			logger.log(Level.SEVERE, "Caught exception while testing whether the collection is tools for given collection id: " + collectionId,ex);
		}
		return collnDO;
	}
		
	
	/**
	 * This method returns the Tools collection IDs in collections table
	 * @return - List of tools collections IDs
	 */
	public static List getToolsCollectionIDs(){
		try
		{
			DataObject collnDO = getToolsCollectionDO();
			if(collnDO!= null && !collnDO.isEmpty()){
				// The COLLECTION_ID values are pulled out of the Collection rows of the tools
				// DataObject.
				return DBUtil.getColumnValuesAsList(collnDO.getRows("Collection"), "COLLECTION_ID");
			}
		}
		catch(Exception ex){
			logger.log(Level.SEVERE, "Caught exception in getToolsCollectionIDs method ",ex);
		}
		// Callers get an empty list both when there are no tools collections and when the lookup
		// failed.
		return new ArrayList();
	}
	
	/**
	 * Only collection type 2 maps to target type 2. Every other value, for example 1 or 5, maps to
	 * 1.
	 */
	public static int getTargetTypeForCollectionType(int collectionType)
	{
		if(collectionType == 2)
		{
			return 2;
		}
		else
		{
			return 1;
		}
	}
	
	/**
	 * Returns the CONFIG_ID of the configuration in the given collection, or 0 if none is found.
	 * @param collectionId
	 * @return
	 */
	public static int getConfigIdForCollectionId(Long collectionId){
		
		int configId = 0;
		try{
			
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
			// The inner join with ConfigData is what supplies CONFIG_ID for each configuration
			// linked to the collection.
			selectQuery.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"},Join.INNER_JOIN));
			selectQuery.addSelectColumn(new Column("ConfigData","CONFIG_DATA_ID"));
			selectQuery.addSelectColumn(new Column("ConfigData","CONFIG_ID"));
			selectQuery.addSelectColumn(new Column("CfgDataToCollection","COLLECTION_ID"));
			selectQuery.addSelectColumn(new Column("CfgDataToCollection","CONFIG_DATA_ID"));
							
			Criteria criteria = new Criteria(Column.getColumn("CfgDataToCollection","COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
			
			selectQuery.setCriteria(criteria);
			
			DataObject dObj = SyMUtil.getPersistence().get(selectQuery);
	
			if (!dObj.isEmpty()) {
				Iterator iterator = dObj.getRows("ConfigData");
				// Only the first ConfigData row is read. If the collection holds several
				// configurations, which one is picked depends on the row order of the result.
				if (iterator.hasNext()) {
					Row row = (Row) iterator.next();
					configId = (Integer) row.get("CONFIG_ID");
				}
		  }		
		}
		catch(Exception ex){
			logger.log(Level.SEVERE, "Caught exception in isLiuxSDPatchConfig method ",ex);
		}
		
		return configId;
	}
	
	/**
	 * Adds or updates CollectionDeleted rows for the collectionIDs with userId and deleted time
	 * @param collectionIds
	 * @param userID
	 * @param time
	 * @throws Exception
	 */
	
	public static void addToDeletedCollections(List<Long> collectionIds,Long userID,Long time) throws Exception {
		String sourceMethod = "addToDeletedCollections";
		DataObject collnDeletedDo = null; 
		try {
			// An empty list does nothing, so no query is run.
			if(!collectionIds.isEmpty()){
				 // Existing CollectionDeleted rows for all of the IDs are fetched in one IN query,
				 // and each ID is then matched against this in-memory DataObject.
				 collnDeletedDo = SyMUtil.getPersistence().get("CollectionDeleted",new Criteria(Column.getColumn("CollectionDeleted","COLLECTION_ID"),collectionIds.toArray(),QueryConstants.IN));
				for(Long collectionID :collectionIds)
				{
					Row collnDeleted = collnDeletedDo.getRow("CollectionDeleted",new Criteria(Column.getColumn("CollectionDeleted","COLLECTION_ID"),collectionID,QueryConstants.EQUAL));
					// An ID with no existing row gets a new row with both the time and the user.
					if(collnDeleted == null){
						collnDeleted = new Row("CollectionDeleted");
						collnDeleted.set("COLLECTION_ID",collectionID);
						collnDeleted.set("DELETED_TIME",time);
						collnDeleted.set("DC_USER_ID",userID);
						collnDeletedDo.addRow(collnDeleted);
				}else
				{
				 // An ID that is already recorded keeps its row, and its DELETED_TIME and
				 // DC_USER_ID are overwritten, so the last deletion wins.
				 collnDeleted.set("DELETED_TIME",time);
				 collnDeleted.set("DC_USER_ID",userID);
				 collnDeletedDo.updateRow(collnDeleted);
				}
				}
				// One update call writes all added and changed rows together.
				SyMUtil.getPersistence().update(collnDeletedDo);
			}
			
		} catch (Exception ex) {
			// The log line passes a null Throwable and holds only the DataObject. The original
			// exception reaches the caller through the rethrow.
			SyMLogger.error(logger, "CollectionUtil",sourceMethod, "Caught exception while add Row in COLLECTIONDELETED...DataObject-->"+ collnDeletedDo, (Throwable) null);
			throw ex;
		} 
	}

	/**
	 * Removes the row in COLLECTIONDELETED table for specific collection
	 * @param collectionId
	 * @throws Exception
	 */

	public static void removeFromDeletedColln(Long collectionId) throws Exception
	{
		String sourceMethod = "removeFromDeletedColln";
		try
		{
			// A null ID is ignored without error.
			if(collectionId != null)
			{
				// A Row holding only the key column is passed to delete, which removes the
				// CollectionDeleted row for that COLLECTION_ID.
				Row collnDeleted = new Row("CollectionDeleted");
				collnDeleted.set("COLLECTION_ID", collectionId);
				SyMUtil.getPersistence().delete(collnDeleted);
				SyMLogger.info(cfglogger, "CollectionUtil",sourceMethod, collectionId + " Removed from COLLECTIONDELETED table");
			}
		}
		catch(Exception ex)
		{
			SyMLogger.error(cfglogger, "CollectionUtil",sourceMethod, "Caught exception while delete colln from COLLECTIONDELETED..collectionId-->"+ collectionId, (Throwable) null);
			throw ex;
		}
	}
	/**
	 * This method is to restore collection from trash.
	 * @param collnId
	 * @throws Exception
	 */
	public static void restoreCollnFromTrash(Long collnId) throws Exception
	{
		// The CollectionDeleted row is removed first and the state is reset second. If the first
		// step throws, the collection stays in state 3.
		removeFromDeletedColln(collnId);
		removeFromMarkedAsTrashColln(collnId);
	}

	/**
	 * This method auto deletes the trash collections for each customer that has configured trash cleanup days
	 */

	public static void cleanupForTrashCollections()
	{
		cfglogger.log(Level.INFO,"#### Auto Delete from Trash for configurations invoked.");

		try {

			// A null Criteria reads every ConfigurationSettings row, which gives one row per
			// customer that has saved settings.
			DataObject resDO =SyMUtil.getPersistence().get("ConfigurationSettings", (Criteria)null);
			if(resDO.isEmpty())
			{
				cfglogger.log(Level.INFO,"Configuration settings still not saved .");
				return;
			}
			Iterator rows = resDO.getRows("ConfigurationSettings");
			while (rows.hasNext())   
			{
				Row row = (Row) rows.next();
				Long customerId = (Long) row.get("CUSTOMER_ID");
				Integer idleDays = (Integer) row.get("TRASH_CLEANUP_DAYS");
				// A value of null or -1 turns automatic deletion off for that customer. Any other
				// value, for example 30, is passed on as the number of days.
				if(idleDays != null && idleDays != -1)
				{
					cfglogger.log(Level.INFO, customerId+" TRASH_CLEANUP_DAYS_OF_COLLECTION in DB is : "+idleDays);
					// autoDeleteCollectionsFromTrash catches its own exceptions, so a failure for
					// one customer does not stop the loop for the others.
					autoDeleteCollectionsFromTrash(customerId,idleDays);
				}
				else
				{
					cfglogger.log(Level.INFO, customerId+" not configured Auto delete from  trash. TRASH_CLEANUP_DAYS_OF_COLLECTION in DB is "+idleDays);
				}
			}
		}
		catch(Exception e){
			cfglogger.log(Level.SEVERE,"Exception occured while Auto Delete collections from trash.", e);
		}

	}
	
	/**
	 * This method auto deletes the collections which have been in trash for longer than the days configured. 
	 */

	public static void autoDeleteCollectionsFromTrash(Long customerID,Integer noOfDays)
	{
		Long collectionId = null;
		String collectionName = null;
		String collectionStatus = null;
		SelectQuery query = null;
		String sourceMethod = "cleanupForTrashCollections";
		try {
			// The cut-off time is the point that lies noOfDays days before now. Only collections
			// deleted at or before it qualify.
			long beforeTimeIndays = SyMUtil.getInstance().getImmediateTimeOlderThanGivenDays(noOfDays.longValue());
			query = new SelectQueryImpl(Table.getTable("Collection"));
			// All joins are inner joins, so a collection qualifies only if it has a
			// CollectionDeleted row, a customer link and at least one configuration.
			query.addJoin(new Join("Collection", "CollectionDeleted",new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("Collection", "CollnToCustomerRel",new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("Collection", "CfgDataToCollection",new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("CfgDataToCollection", "ConfigData",new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));

			Criteria criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), Integer.valueOf(3), QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			// DELETED_TIME <= cut-off means, with noOfDays 30, that a collection trashed 31 days
			// ago is picked and one trashed 10 days ago is not.
			criteria = criteria.and(new Criteria(new Column("CollectionDeleted", "DELETED_TIME"), Long.valueOf(beforeTimeIndays), QueryConstants.LESS_EQUAL, false));
			// Announcements are left out here, because cleanupForDeletedAnnouncemnet removes them
			// on its own schedule.
			criteria = criteria.and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), Integer.valueOf(ConfigConstants.ANNOUNCEMENT), QueryConstants.NOT_EQUAL));
			// Collections of type 3 are also excluded from this automatic deletion.
			criteria = criteria.and(new Criteria(Column.getColumn("Collection", "COLLECTION_TYPE"), Integer.valueOf(3), QueryConstants.NOT_EQUAL));
			query.addSelectColumn(new Column(null, "*"));
			query.setCriteria(criteria);
			DataObject dataObject = SyMUtil.getPersistence().get(query);
			Iterator iterator = dataObject.getRows("Collection");
			// The map collects IDs under the keys "DeletedIds" and "UnDeletedIds" only for the
			// summary log line after the loop.
			MultiHashMap HandledIds = new MultiHashMap();
			while (iterator.hasNext())
			{

				Row row = (Row) iterator.next();
				collectionId = (Long) row.get("COLLECTION_ID");
				collectionName = (String)row.get("COLLECTION_NAME");
				// This lookup runs outside the inner try block, so if it throws, the outer catch
				// ends the whole run for this customer.
				collectionStatus = getConfigurationStatusDefn(collectionId);
				try
				{
					// Pre/post collections are skipped silently and are recorded under neither
					// key.
					if(!SWPackageUtil.getInstance().isPrePostCollection(collectionId)){
					ConfigHandler.getInstance().deleteCollection(collectionId);
					// The event detail joins the name, the ID and the translated status label with
					// "@@@" separators.
					DCEventLogUtil.getInstance().addEvent(EventConstant.CONFIG_DELETE_SUCCESS, "DC-SYSTEM-USER", null,
							"dc.config.common.CONFIG_DELETED",collectionName+"@@@"+collectionId+"@@@"+I18N.getMsg(collectionStatus, new Object[0]),false,customerID);
					HandledIds.put("DeletedIds",collectionId);
					}
				}
				catch(Exception e)
				{
					// A failed deletion is recorded, and the loop moves on to the next collection.
					HandledIds.put("UnDeletedIds",collectionId);
					cfglogger.log(Level.WARNING,"Exception while deleting a collection with collectionId: -->"+collectionId,e);

				}
			}
			cfglogger.log(Level.INFO,"auto Deleted CollectionsIDs-->"+HandledIds);

		}
		catch (Exception ex)
		{
			cfglogger.log(Level.WARNING,"Exception  in cleanupForTrashCollections..query{0}-->"+query,ex);
		}
	}

	/**
	 * This method is to remove the deleted Announcement from the db.
	 */

	public static void cleanupForDeletedAnnouncemnet()
	{
		SelectQuery query = null;
		String sourceMethod = "cleanupForDeletedAnnouncemnet";
		try {
			String defaultDays = SyMUtil.getSyMParameter("DELETED_ANNOUNCEMENT_MAINTAIN_DURATION");
			// When the parameter is missing or set to "-1", a default of 30 days is used, so
			// announcements are always cleaned up eventually.
			if(defaultDays == null || defaultDays.equals("-1"))
			{
				defaultDays = "30";
			}
			SyMLogger.info(logger, "CollectionUtil", sourceMethod, " DELETED_ANNOUNCEMENT_MAINTAIN_DURATION-->" + defaultDays);
			// parseLong throws on a non-numeric parameter, and that ends the method through the
			// outer catch.
			long beforeTimeIndays = SyMUtil.getInstance().getImmediateTimeOlderThanGivenDays(Long.parseLong(defaultDays));

			query = new SelectQueryImpl(Table.getTable("Collection"));
			query.addJoin(new Join("Collection", "CollectionDeleted",new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("Collection", "CfgDataToCollection",new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("CfgDataToCollection", "ConfigData",new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));

			Criteria criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), Integer.valueOf(3), QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(new Column("CollectionDeleted", "DELETED_TIME"), Long.valueOf(beforeTimeIndays), QueryConstants.LESS_EQUAL, false));
			// This is the reverse of autoDeleteCollectionsFromTrash: only announcements are
			// selected, and there is no customer filter, so it covers every customer at once.
			criteria = criteria.and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), Integer.valueOf(ConfigConstants.ANNOUNCEMENT), QueryConstants.EQUAL));
			query.addSelectColumn(new Column(null, "*"));
			query.setCriteria(criteria);
			DataObject dataObject = SyMUtil.getPersistence().get(query);
			// The IDs are read from the CollectionDeleted rows, which share COLLECTION_ID with the
			// collection.
			Iterator iterator = dataObject.getRows("CollectionDeleted");
			MultiHashMap HandledIds = new MultiHashMap();
			while (iterator.hasNext())
			{
				Row row = (Row) iterator.next();
				Long collectionId = (Long) row.get("COLLECTION_ID");
				try
				{
					// Each deletion has its own try block, so one failure is logged and the
					// remaining announcements are still processed.
					ConfigHandler.getInstance().deleteCollection(collectionId);
					HandledIds.put("DeletedIds",collectionId);
				}
				catch(Exception e)
				{
					HandledIds.put("UnDeletedIds",collectionId);
					SyMLogger.error(logger, "CollectionUtil",sourceMethod, "Caught exception while deleting Announcemnt with collectionId: -->"+collectionId, e);
				}
			}
			SyMLogger.info(logger, "CollectionUtil", sourceMethod, "Handled CollectionsIDs-->" + HandledIds);
		}
		catch (Exception ex)
		{
			SyMLogger.error(logger, "CollectionUtil",sourceMethod, "Exception in cleanupForDeletedAnnouncemnet..query{0}-->"+query, ex);
		}
	}

	/**
	 * Returns the IDs of every collection whose APPLY_TYPE is 2, or an empty list when none exist.
	 * Query errors go to the caller.
	 */
	public static ArrayList getAAConfiguredCollnIds() throws Exception
	{
		ArrayList<Long> collnIds = new ArrayList<Long>();
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("Collection"));
		Criteria criteria = new Criteria(new Column("Collection","APPLY_TYPE"), Integer.valueOf(2), QueryConstants.EQUAL, false);
		query.addSelectColumn(new Column("Collection","COLLECTION_ID"));
		query.setCriteria(criteria);
		DataObject dataObject = SyMUtil.getPersistence().get(query);
		if(dataObject != null && !dataObject.isEmpty()){
			Iterator rows = dataObject.getRows("Collection");
			while(rows.hasNext())
			{
				Row row  = (Row) rows.next();
				collnIds.add((Long) row.get("COLLECTION_ID"));
			}

		}
		return collnIds;
	}
	
	
	/**
	 * Returns the CollSchExecution rows of the given collection.
	 * @param collectionId
	 * @return
	 * @throws SyMException
	 */
	public static DataObject getScheduleExecutionData(Long collectionId) throws SyMException
	{
		DataObject resultDO = null;
		try
		{
			Column col = Column.getColumn("CollSchExecution", "COLLECTION_ID");
			Criteria criteria = new Criteria(col, collectionId, QueryConstants.EQUAL);
			// A single-table read of CollSchExecution by COLLECTION_ID, with errors wrapped as
			// SyMException 1001.
			resultDO = SyMUtil.getPersistence().get("CollSchExecution", criteria);
			logger.log(Level.FINEST, "getScheduleExecutionData() invoked. Values from table CollSchExecution: {0}"
					+" for collection id: {1}", new Object[]{resultDO, collectionId});
		}
		catch(DataAccessException ex)
		{
			logger.log(Level.WARNING, "Caught exception while getting CollSchExecution Data Object for collection: "+collectionId,ex);
			throw new SyMException(1001, ex);
		}
		catch(Exception ex)
		{
			logger.log(Level.WARNING, "Caught exception while getting CollSchExecution Data Object for collection: "+collectionId,ex);
			throw new SyMException(1001, ex);
		}

		return resultDO;
	}

	/**
	 * Returns the CollnActivePeriod rows of the given collection.
	 * @param collectionId
	 * @return
	 * @throws SyMException
	 */
	public static DataObject getCollnActivePeriod(Long collectionId) throws SyMException
	{
		DataObject resultDO = null;
		try
		{
			Column col = Column.getColumn("CollnActivePeriod", "COLLECTION_ID");
			Criteria criteria = new Criteria(col, collectionId, QueryConstants.EQUAL);
			// A single-table read of CollnActivePeriod by COLLECTION_ID, with errors wrapped as
			// SyMException 1001.
			resultDO = SyMUtil.getPersistence().get("CollnActivePeriod", criteria);
			logger.log(Level.FINEST, "getCollnActivePeriod() invoked. Values from table CollnActivePeriod: {0}"
					+" for collection id: {1}", new Object[]{resultDO, collectionId});
		}
		catch(DataAccessException ex)
		{
			logger.log(Level.WARNING, "Caught exception while getting CollnActivePeriod Data Object for collection: "+collectionId,ex);
			throw new SyMException(1001, ex);
		}
		catch(Exception ex)
		{
			logger.log(Level.WARNING, "Caught exception while getting CollnActivePeriod Data Object for collection: "+collectionId,ex);
			throw new SyMException(1001, ex);
		}
		return resultDO;
	}

	/**
	 *
	 * This method is to update the modified time of the collections.
	 * Modified time is used to find out when the collection is added/modified.
	 * @param collectionIds
	 * @return the modified time set
	 * @throws Exception
	 */
	public static Long updateCollectionsModifiedTime(List<Long> collectionIds) throws Exception
	{
		try
		{
			// One timestamp is taken for the whole batch, so every listed collection gets the same
			// MODIFIED_TIME. The method returns it so callers can store the same value.
			Long time = System.currentTimeMillis();
			UpdateQuery query = new UpdateQueryImpl("Collection");

			Criteria criteria = new Criteria(Column.getColumn("Collection","COLLECTION_ID"), collectionIds.toArray(), QueryConstants.IN);
			query.setCriteria(criteria);
			query.setUpdateColumn("MODIFIED_TIME", time);

			SyMUtil.getPersistence().update(query);
			return time;
		}
		catch(Exception ex)
		{
			logger.log(Level.WARNING, "Caught exception while updating MODIFIED_TIME of the collections: "+collectionIds,ex);
			// Unlike updateCollectionModifiedTime, this batch form rethrows after logging.
			throw ex;
		}
	}

	/**
	 * Fills a CollectionRetry row from the properties. It creates the row when null is passed and
	 * edits the given row otherwise, and returns it unchanged when the collection does not
	 * qualify.
	 */
	public static Row constructCollectionRetryRow(Row collectionRetry, Properties collectionRetryProps) {
		
		Boolean isConfigCollection = (Boolean) collectionRetryProps.get("IS_CONFIG_COLLECTION");
		String configName = (String)collectionRetryProps.get("configName");
		// Only config collections and the three automatic patch deployment names get retry
		// settings. For any other input, collectionRetry is returned as it was passed in, even if
		// that is null.
		if(isConfigCollection || configName.equals("AUTO_PATCH_DEPLOY") || configName.equals("AUTO_MAC_PATCH_DEPLOY") || configName.equals("AUTO_LINUX_PATCH_DEPLOY")) {
			Object collectionId = collectionRetryProps.get("COLLECTION_ID");
			Integer applyAlways = (Integer) collectionRetryProps.get("APPLY_ALWAYS");
			Boolean enableRetry = (Boolean) collectionRetryProps.get("ENABLE_RETRY");
			Integer noOfRetries = (Integer) collectionRetryProps.get("NO_OF_RETRIES");
			Integer refreshMinRetry = (Integer) collectionRetryProps.get("REFRESH_MIN_RETRY");
			Integer logonStartupMinRetry = (Integer) collectionRetryProps.get("LOGON_STARTUP_MIN_RETRY");

			int retryCnt = 0;
			int minRefreshCnt = 0;
			int minLogonStartupCnt = 0;

			// The boxed property values are unboxed into ints here, so the NO_OF_RETRIES,
			// REFRESH_MIN_RETRY and LOGON_STARTUP_MIN_RETRY entries are read as numbers from this
			// point on.
			retryCnt = noOfRetries;
			minRefreshCnt = refreshMinRetry;
			minLogonStartupCnt = logonStartupMinRetry;

			logger.log(Level.INFO, "collectionId : "+collectionId);
			logger.log(Level.INFO, "applyAlways : "+applyAlways);
			logger.log(Level.INFO, "enableRetry : "+enableRetry);
			logger.log(Level.INFO, "noOfRetries : "+noOfRetries);
			logger.log(Level.INFO, "enableRetry : "+enableRetry);
			logger.log(Level.INFO, "noOfRetries : "+noOfRetries);
			logger.log(Level.INFO, "minRefreshCnt : "+minRefreshCnt);
			logger.log(Level.INFO, "minLogonStartupCnt : "+minLogonStartupCnt);
	
			// A new row gets every retry column, whatever the value of ENABLE_RETRY.
			if( collectionRetry == null)
			{
				logger.log(Level.INFO, "collectionRetry == null ");
				collectionRetry = new Row("CollectionRetry");
				collectionRetry.set("COLLECTION_ID", collectionId);
				collectionRetry.set("ENABLE_RETRY", enableRetry);
				collectionRetry.set("NO_OF_RETRIES", retryCnt);
				collectionRetry.set("REFRESH_MIN_RETRY", minRefreshCnt);
				collectionRetry.set("LOGON_STARTUP_MIN_RETRY", minLogonStartupCnt);
				logger.log(Level.INFO, "CollectionRetry row constructed...");
			}
			else
			{
				collectionRetry.set("ENABLE_RETRY", enableRetry);
				// On an existing row the counts are overwritten only when retry is enabled.
				// Turning retry off keeps the earlier counts in the row.
				if(enableRetry)
				{
					collectionRetry.set("NO_OF_RETRIES", retryCnt);
					collectionRetry.set("REFRESH_MIN_RETRY", minRefreshCnt);
					collectionRetry.set("LOGON_STARTUP_MIN_RETRY", minLogonStartupCnt);
				}
				logger.log(Level.INFO, "CollectionRetry row modified...");
			}
		}
		
		return collectionRetry;
	}
	
	
	/**
	 * This method is to update the modified time of the collection by collection ID.
	 * @param collectionId
	 */
	public static void updateCollectionModifiedTime(Long collectionId){
		// Single-collection form. Failures are only logged, so callers are not told when the
		// update did not happen.
		try{
			String tblName = "Collection";
			UpdateQuery query =  new UpdateQueryImpl(tblName);
			Criteria criteria = new Criteria(Column.getColumn(tblName,"COLLECTION_ID"),collectionId, QueryConstants.EQUAL);			
				
			query.setCriteria(criteria);
			Long time = System.currentTimeMillis();			
			query.setUpdateColumn("MODIFIED_TIME", time);
			SyMUtil.getPersistence().update(query);
		}
		catch(Exception ex){
			logger.log(Level.WARNING, "Caught exception while updating MODIFIED_TIME of the collection: "+collectionId,ex);
		}
	}
	
	public static void markAsTrashCollections(List<Long> collectionIds) throws Exception{
		String sourceMethod = "markAsTrashCollections";
		UpdateQuery query = null;
		try {
			// An empty list skips the update entirely.
			if(!collectionIds.isEmpty()){
			String tblName = "Collection";
			query =  new UpdateQueryImpl(tblName);
			Criteria criteria = new Criteria(Column.getColumn(tblName,"COLLECTION_ID"),collectionIds.toArray(), QueryConstants.IN);
			query.setCriteria(criteria);
			// One bulk update sets both IS_DELETED and COLLECTION_STATE 3 for every listed ID.
			query.setUpdateColumn("IS_DELETED",Boolean.TRUE);
			query.setUpdateColumn("COLLECTION_STATE",3);
			SyMUtil.getPersistence().update(query);
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, "CollectionUtil",sourceMethod, "Exception UpdateQuery-->"+ query, (Throwable) null);
			throw ex;
		} 		
	}
	
	public static void removeFromMarkedAsTrashColln(Long collectionId) throws Exception{
		String sourceMethod = "removeFromMarkedAsTrashColln";
		UpdateQuery query = null;
		try {
			String tblName = "Collection";
			query =  new UpdateQueryImpl(tblName);
			Criteria criteria = new Criteria(Column.getColumn(tblName,"COLLECTION_ID"),collectionId, QueryConstants.EQUAL);			
			query.setCriteria(criteria);
			// Only COLLECTION_STATE is written (back to 0). The criteria matches a single
			// collection by ID.
			query.setUpdateColumn("COLLECTION_STATE",0);
			SyMUtil.getPersistence().update(query);
			SyMLogger.info(cfglogger, "CollectionUtil", sourceMethod, "Collection successfully marked as Alive collection");
		} catch (Exception ex) {
			SyMLogger.error(cfglogger, "CollectionUtil",sourceMethod, "Exception UpdateQuery-->"+ query, (Throwable) null);
			throw ex;
		}
	}
	
	/**
	 * Counts AppliedConfigHistory rows for the collection's configurations with APPLIED_TIME at or
	 * after lastRunTime. Returns 0 when nothing matches or the query fails.
	 */
	public static int getLatestConfigCount(Long collectionId, Long lastRunTime) throws SyMException{	
		
		SelectQuery query = null;
		int recordCount=0;
		Connection conn = null;
		RelationalAPI relapi = RelationalAPI.getInstance();
		query = new SelectQueryImpl(Table.getTable("Collection"));
		query.addJoin(new Join("Collection", "CfgDataToCollection",new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("CfgDataToCollection", "AppliedConfigHistory",new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
							
		Criteria criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"),collectionId,QueryConstants.EQUAL);
		// GREATER_EQUAL means an entry applied exactly at lastRunTime is counted.
		criteria = criteria.and(new Criteria(Column.getColumn("AppliedConfigHistory", "APPLIED_TIME"),lastRunTime,QueryConstants.GREATER_EQUAL));
		
		// The only select column is COUNT(CONFIG_DATA_ID), so the data set holds one value, read
		// at index 1.
		query.addSelectColumn(Column.getColumn("AppliedConfigHistory", "CONFIG_DATA_ID").count());	
		query.setCriteria(criteria);
		try
		{
			conn = relapi.getConnection();
			DataSet ds = relapi.executeQuery(query, conn);
			while (ds.next()) 
			{
				Object value = ds.getValue(1);
				if(value != null)
					recordCount = (Integer) value;
			}
			ds.close();
		} 
		catch (Exception ex) 
		{
			// Failures are logged and the count stays 0. The finally block below still closes the
			// connection.
			logger.log(Level.WARNING,"Caught exception while retrieving target resources count for collection Id : "+collectionId,ex);
		}
		finally
		{
			if (conn != null) 
			{
				try 
				{
					conn.close();
				} 
				catch (Exception e) 
				{
					logger.log(Level.SEVERE,"Caught exception while retrieving target resources count for collection Id : ",e);
				}
			}
		}
		logger.log(Level.WARNING,"getLatestConfigCount is  : "+recordCount+" for collectionId : "+collectionId+" with last run time : "+lastRunTime);
		return recordCount;
	}

	
	/**
	 * Moves every state-3 collection that also matches customCriteria to state 2, in one batched
	 * update.
	 */
	public static void markAsPermanentlyDeleted(Criteria customCriteria) throws Exception {		
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("Collection"));
		query.addJoin(new Join("Collection", "CollnToCustomerRel",new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("Collection", "CfgDataToCollection",new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("CfgDataToCollection", "ConfigData",new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));		
							
		Criteria criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), Integer.valueOf(3), QueryConstants.EQUAL);				
		// customCriteria may refer to CollnToCustomerRel or ConfigData, because both are joined. A
		// null value applies the change to every state-3 collection.
		if(customCriteria != null) {
			criteria = criteria.and(customCriteria);
		}
		query.setCriteria(criteria);
		query.addSelectColumn(new Column("Collection","COLLECTION_ID"));
		query.addSelectColumn(new Column("Collection","COLLECTION_STATE"));		
		DataObject dataObject = SyMUtil.getPersistence().get(query);
		if(!dataObject.isEmpty()) {
			Iterator rows = dataObject.getRows("Collection");
			while(rows.hasNext()) {
				Row row = (Row)rows.next();				
				// Only COLLECTION_ID and COLLECTION_STATE are selected, which is enough to update
				// the state by key.
				row.set("COLLECTION_STATE", Integer.valueOf(2));
				dataObject.updateRow(row);				
			}
			// The change is written only when at least one row matched.
			SyMUtil.getPersistence().update(dataObject);
		}
	}

	/**
	 * Builds a CollnActivePeriod row whose START_TIME and END_TIME are either epoch seconds or -1
	 * when that bound is turned off.
	 */
	public static Row construtCollnActivePeriodRow(Long collnId, Boolean insAftrEnabled, String insDate, String insTime, Boolean exprEnabled, String endDate, String endTime) throws Exception {
		Row collnTimePeriodRow = new Row("CollnActivePeriod");
		collnTimePeriodRow.set("COLLECTION_ID", collnId);
		String datetime;
		long dattim;
		if(insAftrEnabled) {
			datetime = insDate+" "+insTime;
			// The date and time are joined with a space and parsed as "yyyy-MM-dd HH:mm". The
			// milliseconds result is then divided by 1000, so 1,500,000 ms is stored as 1,500 s.
			dattim = DateTime.dateInLong(datetime, "yyyy-MM-dd HH:mm");
			dattim /= 1000L;
			collnTimePeriodRow.set("START_TIME", Long.valueOf(dattim));
		}else {
			// A turned-off bound is stored as Integer -1, while an active one is stored as a Long.
			collnTimePeriodRow.set("START_TIME", Integer.valueOf(-1));
		}
		if(exprEnabled) {
			datetime = endDate+" "+endTime;
			dattim = DateTime.dateInLong(datetime, "yyyy-MM-dd HH:mm");
			dattim /= 1000L;
			collnTimePeriodRow.set("END_TIME", Long.valueOf(dattim));
		}else {
			collnTimePeriodRow.set("END_TIME", Integer.valueOf(-1));
		}
		return collnTimePeriodRow;
	}

	public static void updateCollnActiveRow(Long collnId, Boolean insAftrEnabled, String insDate, String insTime, Boolean exprEnabled, String endDate, String endTime) throws Exception {
		Row row = construtCollnActivePeriodRow(collnId, insAftrEnabled, insDate, insTime, exprEnabled, endDate, endTime);
		// A DataObject that already exists for the collection is updated with the new row. When
		// the lookup returns null, a new DataObject holding the row is added instead.
		DataObject fullDO = DBUtil.getDataObjectFromDB("CollnActivePeriod", "COLLECTION_ID", collnId);
		if(fullDO != null) {
			fullDO.updateRow(row);
			SyMUtil.getPersistence().update(fullDO);
		}else {
			DataObject newDO = SyMUtil.getPersistence().constructDataObject();
			newDO.addRow(row);
			SyMUtil.getPersistence().add(newDO);
		}
	}

	/**
	 * Returns the IDs of active single-config collections that have not been modified or applied
	 * since the given time. These are the candidates for moving to trash.
	 */
	public static ArrayList getIdleCollnIdsForConfiguredDays(long time, Long customerID) throws Exception {
		ArrayList collnIds = null;
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("Collection"));
		query.addJoin(new Join("Collection","CollnToCustomerRel", new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
		// The inner join with CollnToResources drops collections that have no target resources at
		// all.
		query.addJoin(new Join("Collection","CollnToResources", new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
		query.addJoin(new Join("Collection", "CfgDataToCollection",new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("CfgDataToCollection", "ConfigData",new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
		// MessageBoxConfig and CustomScriptConfig are left-joined, so configurations of other
		// kinds have null in these columns and still pass the exec-type checks below.
		query.addJoin(new Join("ConfigData", "MessageBoxConfig",new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
		query.addJoin(new Join("ConfigData", "CustomScriptConfig",new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
		Column collnCol = Column.getColumn("CollnToResources","COLLECTION_ID");
		query.addSelectColumn(collnCol);
		// MODIFIED_TIME must be strictly older than time, in addition to the applied-time check in
		// the HAVING clause below.
		Criteria cri =  new Criteria(Column.getColumn("Collection", "MODIFIED_TIME"), Long.valueOf(time), QueryConstants.LESS_THAN);
		cri = cri.and(new Criteria(Column.getColumn("Collection", "IS_SINGLE_CONFIG"), Boolean.TRUE, QueryConstants.EQUAL));
		cri = cri.and(new Criteria(Column.getColumn("Collection", "COLLECTION_TYPE"), Integer.valueOf(3), QueryConstants.NOT_EQUAL));
		cri = cri.and(new Criteria(Column.getColumn("Collection", "APPLY_TYPE"), Integer.valueOf(2), QueryConstants.NOT_EQUAL));
		cri = cri.and(new Criteria(Column.getColumn("Collection", "IS_CONFIG_COLLECTION"), Boolean.TRUE, QueryConstants.EQUAL));
		// A message box qualifies only with MSG_EXEC_TYPE 1. A null value means the configuration
		// is not a message box.
		Criteria msgCri = new Criteria(Column.getColumn("MessageBoxConfig", "MSG_EXEC_TYPE"), Integer.valueOf(1), QueryConstants.EQUAL);
		msgCri = msgCri.or(new Criteria(Column.getColumn("MessageBoxConfig", "MSG_EXEC_TYPE"), null, QueryConstants.EQUAL));
		cri = cri.and( msgCri );
		Criteria scriptCri = new Criteria(Column.getColumn("CustomScriptConfig", "SCRIPT_EXEC_TYPE"), Integer.valueOf(1), QueryConstants.EQUAL);
		scriptCri = scriptCri.or(new Criteria(Column.getColumn("CustomScriptConfig", "SCRIPT_EXEC_TYPE"), null, QueryConstants.EQUAL));
		cri = cri.and( scriptCri);
		// Configuration types that are never moved to trash as idle
		Integer[] excludeConstants = {125, 251, 161, 162, 402, 403, 802, 801, 136};
		cri = cri.and( new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), excludeConstants, QueryConstants.NOT_IN));
		// Only collections in state 0 are considered, so collections already in the trash (state
		// 3) are never returned.
		cri = cri.and(new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), Integer.valueOf(0), QueryConstants.EQUAL));
		
		if(customerID != null)
		{
			cri = cri.and( new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
		}
		query.setCriteria(cri);
		Column appTimeCol = Column.getColumn("CollnToResources", "APPLIED_TIME");
		// MAX(APPLIED_TIME) is taken per collection. Its type is copied from the source column so
		// the HAVING comparison with a Long works.
		Column maxAppTimeCol = appTimeCol.maximum();
		maxAppTimeCol.setType(appTimeCol.getType());
		maxAppTimeCol.setColumnAlias("MAX_APPLIED_TIME");
		// A collection is idle only if its latest apply to any resource is before time. Applies at
		// T-10 and T+5 give a maximum of T+5, so that collection is excluded.
		Criteria havingCri = new Criteria(maxAppTimeCol, Long.valueOf(time), QueryConstants.LESS_THAN);
		List list = new ArrayList();
		list.add(collnCol);
		GroupByClause groupBy = new GroupByClause(list, havingCri);
		query.setGroupByClause(groupBy);
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		try
		{
			conn = relapi.getConnection();
			DataSet ds = relapi.executeQuery(query, conn);
			// The list is created only after the query succeeds, so a failure in getConnection or
			// executeQuery returns null instead of an empty list.
			collnIds = new ArrayList();
			while (ds.next()) 
			{
				Object value = ds.getValue(1);
				if(value != null)
				{
					collnIds.add((Long) value);
				}
			}
			ds.close();
		} 
		catch (Exception ex) 
		{
			logger.log(Level.SEVERE,"Exception in CollectionUtil.getIdleCollnIdsForConfiguredDays",ex);
		}
		finally
		{
			try {
				if(conn!=null)
					conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The generated SQL and the result are logged whether or not the query succeeded.
		logger.log(Level.INFO, "Query for getIdleCollnIdsForConfiguredDays: {0} ", new Object[]{RelationalAPI.getInstance().getSelectSQL(query)});
		logger.log(Level.INFO, "Colln Ids to be moved to trash: {0} ", new Object[]{collnIds});
		return collnIds;
	}

	public static String getConfigurationStatusDefn(long collectionId) throws Exception {		
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("CollectionStatus"));
		// The status label is found by joining CollectionStatus.STATUS to
		// ConfigStatusDefn.STATUS_ID.
		query.addJoin(new Join("CollectionStatus", "ConfigStatusDefn",new String[]{"STATUS"}, new String[]{"STATUS_ID"}, Join.INNER_JOIN));						
		query.addSelectColumn(Column.getColumn("CollectionStatus", "COLLECTION_ID"));
		query.addSelectColumn(Column.getColumn("ConfigStatusDefn", "STATUS_ID"));
		query.addSelectColumn(Column.getColumn("ConfigStatusDefn","LABEL"));					
		Criteria criteria = new Criteria(Column.getColumn("CollectionStatus", "COLLECTION_ID"), Long.valueOf(collectionId), QueryConstants.EQUAL);
		query.setCriteria(criteria);
		DataObject collDO = SyMUtil.getPersistence().get(query);
		if(!collDO.isEmpty())
		{			
			return (String)collDO.getFirstValue("ConfigStatusDefn", "LABEL");		
		}
		// Returns null when the collection has no CollectionStatus row.
		return null;	
	}
	
	public static String getDeletedByUserName(long collectionId) throws Exception {
		
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("CollectionDeleted"));
		// The left join keeps the CollectionDeleted row even when no AaaUser matches DC_USER_ID.
		// Null is returned when the collection has no CollectionDeleted row.
		query.addJoin(new Join("CollectionDeleted", "AaaUser",new String[]{"DC_USER_ID"}, new String[]{"USER_ID"}, Join.LEFT_JOIN));				
		query.addSelectColumn(Column.getColumn("CollectionDeleted", "COLLECTION_ID"));
		query.addSelectColumn(Column.getColumn("AaaUser", "USER_ID"));
		query.addSelectColumn(Column.getColumn("AaaUser","FIRST_NAME"));				
		Criteria criteria = new Criteria(Column.getColumn("CollectionDeleted", "COLLECTION_ID"), Long.valueOf(collectionId), QueryConstants.EQUAL);
		query.setCriteria(criteria);
		DataObject collDO = SyMUtil.getPersistence().get(query);
		if(!collDO.isEmpty())
		{
			return (String)collDO.getFirstValue("AaaUser", "FIRST_NAME");		
		}
		return null;	
	}

	public static String getModifiedByUserName(long collectionId) throws Exception
	{		
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("DCUsersCollectionMapping"));
		// Same pattern as getDeletedByUserName, with the user taken from LAST_MODIFIED_USER_ID in
		// DCUsersCollectionMapping.
		query.addJoin(new Join("DCUsersCollectionMapping", "AaaUser",new String[]{"LAST_MODIFIED_USER_ID"}, new String[]{"USER_ID"}, Join.LEFT_JOIN));				
		query.addSelectColumn(Column.getColumn("DCUsersCollectionMapping", "COLLECTION_ID"));
		query.addSelectColumn(Column.getColumn("AaaUser", "USER_ID"));
		query.addSelectColumn(Column.getColumn("AaaUser","FIRST_NAME"));				
		Criteria criteria = new Criteria(Column.getColumn("DCUsersCollectionMapping", "COLLECTION_ID"), Long.valueOf(collectionId), QueryConstants.EQUAL);
		query.setCriteria(criteria);
		DataObject collDO = SyMUtil.getPersistence().get(query);
		if(!collDO.isEmpty())
		{
			return (String)collDO.getFirstValue("AaaUser", "FIRST_NAME");		
		}
		return null;	
	}

	public static Boolean isTrashLimitExceeded(Long customerID) throws Exception
	{
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("Collection"));
		query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[] {"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
		Criteria criteria = new Criteria(Column.getColumn("CollnToCustomerRel","CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
		Criteria inactiveCriteria = new Criteria(Column.getColumn("Collection","COLLECTION_STATE"),Integer.valueOf(3), QueryConstants.EQUAL);
		query.setCriteria(criteria.and(inactiveCriteria));
		
		// Counts the customer's collections in state 3 by COLLECTION_ID.
		int count= DBUtil.getRecordCount(query,"Collection","COLLECTION_ID");
		
		String trashLimit = SyMUtil.getSyMParameterFromDB("TRASH_WARNING_LIMIT");
		// The limit read from the database is placed in the cache before the null check, so a null
		// value is cached too.
		ApiFactoryProvider.getCacheAccessAPI().putCache("TRASH_WARNING_LIMIT",trashLimit, 2);
		if ( trashLimit != null )
		{
			int trashLimitValue = Integer.parseInt(trashLimit);
			// The comparison is strict. With a limit of 50, a count of 50 gives FALSE and 51 gives
			// TRUE. A missing limit always gives FALSE.
			if(count>trashLimitValue)
			{
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	public static Long getDeployCollectionIdforTask(Long taskId) 
		throws SyMException
	{
		Long collectionId = null;
		try
		{
			SelectQuery sq = new SelectQueryImpl(Table.getTable("TaskHistory"));
			Join join1 = new Join("TaskHistory", "APDDeployCollHistory", new String[] { "TASK_HISTORY_ID" }, new String[] { "TASK_HISTORY_ID" }, Join.INNER_JOIN);
			sq.addJoin(join1);
            Criteria criteria = new Criteria(Column.getColumn("TaskHistory", "TASK_ID"), taskId, QueryConstants.EQUAL);
            sq.setCriteria(criteria);
            sq.addSelectColumn(new Column("APDDeployCollHistory", "*"));
			// The framework SyMUtil is used for persistence here, not the one imported into this
			// class.
			DataObject dobj = com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().get(sq);
            if(!dobj.isEmpty())
            {
            	Iterator rows = dobj.getRows("APDDeployCollHistory");
    			// If the task has several history rows, the DEPLOY_COLL_ID of the last row
    			// iterated is returned. Null is returned when there are none or on error.
    			while ( rows.hasNext() )
    			{
    				Row row = (Row) rows.next();
    				collectionId = (Long) row.get("DEPLOY_COLL_ID");
    			}
            }
		}catch(Exception e)
		{
			logger.log(Level.INFO,"Exception Occured while checking collection available for task");
			e.printStackTrace();
		}
		return collectionId;
	}

	/**
	 * Finds replication rows that link a distribution server, in the same branch office as
	 * resourceID, to collectionID. Errors are thrown to the caller as DataAccessException.
	 */
	public static DataObject getCollectionReplicationDO(Long resourceID, Long collectionID) throws DataAccessException {
		
		String baseTblName = "DisServerDetails";
	
		Table baseTable = Table.getTable(baseTblName);
		String branchOfcDetName = "BranchOfficeDetails";
		String branchMemResRelTblName = "BranchMemberResourceRel";
		String collnRepRel = "DSToCollnReplicationRel";
		
		SelectQuery query = new SelectQueryImpl(baseTable); 
		query.addJoin(new Join(baseTblName, branchMemResRelTblName,
				new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"},Join.INNER_JOIN));
		query.addJoin(new Join(baseTblName, branchOfcDetName,
				new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"},Join.INNER_JOIN));
		// Here the server's RESOURCE_ID is matched with DS_RESOURCE_ID, while the other two joins
		// go through BRANCH_OFFICE_ID.
		query.addJoin(new Join(baseTblName, collnRepRel,
				new String[]{"RESOURCE_ID"}, new String[]{"DS_RESOURCE_ID"},Join.INNER_JOIN));
		
		//To check whether the target disServer is configed as DS witch sMasterAgent enabled
		Column isDSEnabled = Column.getColumn(branchOfcDetName, "HAS_MASTERAGENT");
		Criteria criteria = new Criteria(isDSEnabled, Boolean.valueOf(true),QueryConstants.EQUAL);
				
		//To check the (collection,targetDS) needs to be replicated if not applied at replication server.
		Column collnColumn = Column.getColumn(collnRepRel,"COLLECTION_ID");
		Criteria collnCrit = new Criteria(collnColumn, collectionID,QueryConstants.EQUAL);

		Column checkForRO = Column.getColumn(branchMemResRelTblName,"RESOURCE_ID");
		Criteria remoteOfficeCrit = new Criteria(checkForRO, resourceID,QueryConstants.EQUAL);

		// All three conditions are ANDed: the master agent flag is set, the member resource
		// matches, and the collection matches.
		criteria = criteria.and(remoteOfficeCrit).and(collnCrit);

		query.setCriteria(criteria);
		query.addSelectColumn(new Column(null, "*"));
		DataObject dsEnabledDO = SyMUtil.getPersistence().get(query);	
		return dsEnabledDO;
	}

	public static DataObject getConfigAlertSettingsDO(String alertName) throws SyMException
	{
		DataObject collAlertDO  = null;
		SelectQuery query = null;

		String baseTableName = "AlertSettings";
		try
		{

			query = new SelectQueryImpl(Table.getTable(baseTableName));
			Criteria joinCrt = new Criteria(Column.getColumn(baseTableName, "ALERT_NAME"), alertName, QueryConstants.EQUAL);
			// The alert-name filter sits in the join condition, together with ALERT_PARAM_ID =
			// COLLECTION_ID. Because the join is inner, only collections that have that alert are
			// returned.
			joinCrt = joinCrt.and(new Criteria(Column.getColumn(baseTableName, "ALERT_PARAM_ID"), Column.getColumn("Collection", "COLLECTION_ID"), QueryConstants.EQUAL));
			query.addJoin(new Join(baseTableName, "Collection", joinCrt, Join.INNER_JOIN));
			query.addJoin(new Join("Collection", "CollnToCustomerRel",new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
			query.addSelectColumn(new Column(baseTableName,"ALERT_SETTINGS_ID"));				
			query.addSelectColumn(new Column(baseTableName,"ALERT_NAME"));
			query.addSelectColumn(new Column(baseTableName,"ALERT_PARAM_ID"));
			query.addSelectColumn(new Column(baseTableName,"EMAIL_ADDR"));
			query.addSelectColumn(new Column("Collection","COLLECTION_ID"));
			query.addSelectColumn(new Column("Collection","COLLECTION_TYPE"));
			query.addSelectColumn(new Column("Collection","PLATFORM_ID"));
			query.addSelectColumn(new Column("CollnToCustomerRel","COLLECTION_ID"));
			query.addSelectColumn(new Column("CollnToCustomerRel","CUSTOMER_ID"));
			collAlertDO = SyMUtil.getPersistence().get(query);
		}
		catch(DataAccessException e)
		{
			logger.log(Level.SEVERE, "Error while getting Dataobject for alert settings : "+alertName, e);
			throw new SyMException(1001, e);
		}
		catch(Exception ex)
		{
			logger.log(Level.SEVERE, "Error while retrieving collection for  given criteria: " + alertName, ex);
			throw new SyMException(1001, ex);
		}
		return collAlertDO;

	}
	public static boolean globalSettingsTrimColumnStatus() throws Exception {
		// True is the default, used when there is no ViewGlobalSettings row or the read fails.
		boolean globaltrimstatus=true;
		Criteria criteria = null;
		try{
		DataObject globalsettingDO=SyMUtil.getPersistence().get("ViewGlobalSettings", criteria);
		if (!globalsettingDO.isEmpty()) {
			Row settingsRow = globalsettingDO.getFirstRow("ViewGlobalSettings");
			if(settingsRow != null){
				// Only the first settings row is read.
				globaltrimstatus = (Boolean) settingsRow.get("IS_COLUMNS_TRIMMED");
			}
		}
		}catch(Exception ee){
			logger.log(Level.SEVERE,"Exception while globalSettingsTrimColumnStatus : ", ee);
		}
     return globaltrimstatus; 	
	}
}
