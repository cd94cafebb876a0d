/*
 * Static helpers over the persistence layer for configuration records. They read ConfigData rows
 * and their collection links, track per-config status and suspend snapshots, and keep the
 * ConfigTypeSummary and ResToCfgSummary tables in step with collections in state 0. They also map
 * a CONFIG_ID to the child tables that hold its details. Most methods build a SelectQuery from
 * joins and criteria, then either fetch a DataObject through SyMUtil.getPersistence() or run SQL
 * through RelationalAPI on a connection closed in finally; many wrap failures in SyMException code
 * 1001. The one mutable static field, configParamsData, is a lazily filled cache of
 * ConfigurationParams rows. The table-name switches drive deleteSpecialConfig, setConfigDataID and
 * the related editors, and the credential checks both report which collections use a credential
 * and delete mappings under collections in state 2.
 */
package com.adventnet.sym.server.config;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.tools.AnnouncementUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All members are static and the private constructor blocks instances. The logger used throughout
 * is not declared in this class, so it resolves from the framework ConfigUtil superclass.
 */
public class ConfigUtil extends com.me.devicemanagement.framework.server.config.ConfigUtil
{
	/**
	 * Computer configuration
	 */
	public static final int COMPUTER_CONFIG = 1;
	/**
	 * User configuration
	 */
	public static final int USER_CONFIG = 2;

	/**
	 * Common for both (User and Computer)
	 */
	public static final int COMMON_FOR_BOTH_CONFIG = 3;
	/**
	 * Cache of ConfigurationParams rows keyed by the CONFIG_ID column value, one Properties per
	 * row. Only fillConfigParamsData assigns it, and it is never reset here, so database changes
	 * made after the first load are not seen by getConfigurationParams.
	 */
	private static Hashtable configParamsData = null;
	
	/**
	 * This class is used only through its static members.
	 */
	private ConfigUtil() {
		
	}
	
	public static synchronized Logger getConfigLogger() {
	    return Logger.getLogger("ConfigLogger");
	}
	
	/**
	 * Returns List of configurations of give config type for the given collection id.
	 * 
	 * @param collectionId
	 * @param configType
	 * @return
	 * @throws SyMException
	 */
	public static List getConfigurations(Long collectionId, int configType) throws SyMException {
		// Stays empty when the collection has no config data of the requested type, so callers get
		// an empty list rather than null.
		List configList = new ArrayList();
		try {

			String baseTableName = "Collection";
			Table baseTable = Table.getTable(baseTableName);
			SelectQuery query = new SelectQueryImpl(baseTable);
			// Inner joins from Collection through CfgDataToCollection into ConfigData, so a
			// collection with no linked config data produces no rows at all.
			query.addJoin(new Join(baseTableName, "CfgDataToCollection", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] {"CONFIG_DATA_ID"}, new String[] {"CONFIG_DATA_ID"}, Join.INNER_JOIN));
			query.addSelectColumn(new Column(null, "*"));

			Column col = Column.getColumn("Collection", "COLLECTION_ID");
			Criteria criteria = new Criteria(col, collectionId, QueryConstants.EQUAL);
			Column typeCol = Column.getColumn("ConfigData", "CONFIG_TYPE");
			// CONFIG_TYPE is compared by equality only. Passing COMPUTER_CONFIG (1) or USER_CONFIG
			// (2) does not also return rows of COMMON_FOR_BOTH_CONFIG (3); a caller that wants
			// those must ask for 3 separately.
			Criteria typeCri = new Criteria(typeCol, configType, QueryConstants.EQUAL);
			criteria = criteria.and(typeCri);
			query.setCriteria(criteria);

			DataObject resultDO = SyMUtil.getPersistence().get(query);
			if (!resultDO.isEmpty()) {
				// Only the ConfigData rows are copied into the result. The Collection and
				// CfgDataToCollection rows fetched by the join stay behind in resultDO.
				Iterator rows = resultDO.getRows("ConfigData");
				while (rows.hasNext()) {
					Row row = (Row) rows.next();
					configList.add(row);
				}
			}
			return configList;
		} catch (DataAccessException ex) {
			// Both catch blocks log and wrap with code 1001, so callers see a single exception
			// type whatever failed underneath.
			logger.log(Level.SEVERE, "Caught exception while getting configurations for given collectionid: " + collectionId + " and config type: " + configType, ex);
			throw new SyMException(1001, ex);
		} catch (Exception ex2) {
			logger.log(Level.SEVERE, "Caught exception while getting configurations for given collectionid: " + collectionId + " and config type: " + configType, ex2);
			throw new SyMException(1001, ex2);
		}
	}


	
	/**
	 * Updates the status for the given config data id in the DB.
	 * @param configDataId
	 * @param status
	 * @throws SyMException
	 */
	public static void updateConfigStatus(Long configDataId, int status) throws SyMException {
		try {
			// The status row is looked up by CONFIG_DATA_ID and the method then upserts: it
			// updates an existing row or inserts a new one when none exists.
			Column col = Column.getColumn("ConfigDataStatus", "CONFIG_DATA_ID");
			Criteria criteria = new Criteria(col, configDataId, QueryConstants.EQUAL);
			DataObject configDO = SyMUtil.getPersistence().get("ConfigDataStatus", criteria);
			if (!configDO.isEmpty()) {
				// getFirstRow and getRow are each called and logged at INFO, but only the getRow
				// result is kept and used for the update below.
				Row configRow = configDO.getFirstRow("ConfigDataStatus");
				logger.log(Level.INFO, "Output from getFirstRow(): " + configRow);
				configRow = null;
				configRow = configDO.getRow("ConfigDataStatus");
				logger.log(Level.INFO, "Output from getRow(): " + configRow);

				// Comparing an Integer with an int unboxes existingStatus, so a null CONFIG_STATUS
				// throws NullPointerException, which the generic catch wraps as SyMException 1001.
				// Writing only when the value differs avoids a database update when the status is
				// already current.
				Integer existingStatus = (Integer) configRow.get("CONFIG_STATUS");
				if (existingStatus != status) {
					configRow.set("CONFIG_STATUS", status);
					configDO.updateRow(configRow);
					SyMUtil.getPersistence().update(configDO);
				}
			} else {
				logger.log(Level.WARNING, "Status row does not exist in the DB for update for give config data id " + configDataId);
				// The empty DataObject returned by the lookup is reused as the container for the
				// new row, and add() inserts it. Absence is logged as a warning, but the call
				// still succeeds.
				Row configRow = new Row("ConfigDataStatus");
				configRow.set("CONFIG_DATA_ID", configDataId);
				configRow.set("CONFIG_STATUS", status);
				configDO.addRow(configRow);
				SyMUtil.getPersistence().add(configDO);
			}
		} catch (DataAccessException ex) {
			logger.log(Level.SEVERE, "Caught exception while updating the given status: " + status + " for the config data id: " + configDataId, ex);
			throw new SyMException(1001, ex);
		} catch (Exception ex2) {
			logger.log(Level.SEVERE, "Caught exception while updating the given status: " + status + " for the config data id: " + configDataId, ex2);
			throw new SyMException(1001, ex2);
		}
	}
	
	/**
	 * Returns config type for the give config data id.
	 * @param configDataId
	 * @return
	 * @throws SyMException
	 */
	public static Integer getConfigType(Long configDataId) throws SyMException {
		Integer configType = null;
		try {
			// A Row holding only CONFIG_DATA_ID serves as the lookup key for persistence get on
			// ConfigData.
			Row row = new Row("ConfigData");
			row.set("CONFIG_DATA_ID", configDataId);
			DataObject resultDO = SyMUtil.getPersistence().get("ConfigData", row);
			// With no matching ConfigData row, configType stays null. Callers must handle a null
			// result, since this case raises no exception.
			if (!resultDO.isEmpty()) {
				Row frow = resultDO.getFirstRow("ConfigData");
				configType = (Integer) frow.get("CONFIG_TYPE");
			}
			return configType;
		} catch (DataAccessException ex) {
			logger.log(Level.SEVERE, "Caught exception while getting config type for the given config data id: " + configDataId, ex);
			throw new SyMException(1001, ex);
		} catch (Exception ex2) {
			logger.log(Level.SEVERE, "Caught exception while getting config type for the given config data id: " + configDataId, ex2);
			throw new SyMException(1001, ex2);
		}
	}
	
	/**
	 * Returns config id for the give config data id.
	 * @param configDataId
	 * @return
	 * @throws SyMException
	 */
	public static Integer getConfigId(Long configDataId) throws SyMException {
		// Same lookup as getConfigType, but it reads CONFIG_ID, the value getTableNames and the
		// ConfigQueryUtil builders switch on. A missing row returns null.
		Integer configId = null;
		try {
			Row row = new Row("ConfigData");
			row.set("CONFIG_DATA_ID", configDataId);
			DataObject resultDO = SyMUtil.getPersistence().get("ConfigData", row);
			if (!resultDO.isEmpty()) {
				Row frow = resultDO.getFirstRow("ConfigData");
				configId = (Integer) frow.get("CONFIG_ID");
			}
			return configId;
		} catch (DataAccessException ex) {
			logger.log(Level.SEVERE, "Caught exception while getting config id for the given config data id: " + configDataId, ex);
			throw new SyMException(1001, ex);
		} catch (Exception ex2) {
			logger.log(Level.SEVERE, "Caught exception while getting config id for the given config data id: " + configDataId, ex2);
			throw new SyMException(1001, ex2);
		}
	}
	
	/**
	 * Returns collection id associated with the given config data id.
	 * @param configDataId
	 * @return
	 * @throws SyMException
	 */
	public static Long getCollectionId(Long configDataId) throws SyMException {
		Long collId = null;
		try {
			String tblName = "CfgDataToCollection";
			Column col = Column.getColumn(tblName, "CONFIG_DATA_ID");
			Criteria cri = new Criteria(col, configDataId, QueryConstants.EQUAL);
			// CfgDataToCollection is searched by CONFIG_DATA_ID. When a config data id is linked
			// to several collections, only the first link row's COLLECTION_ID is returned.
			DataObject resultDO = SyMUtil.getPersistence().get(tblName, cri);
			if (!resultDO.isEmpty()) {
				Row frow = resultDO.getFirstRow(tblName);
				collId = (Long) frow.get("COLLECTION_ID");
			}
			return collId;
		} catch (DataAccessException ex) {
			logger.log(Level.SEVERE, "Caught exception while retrieving data from CfgDataToCollection for config data id: " + configDataId, ex);
			throw new SyMException(1001, ex);
		} catch (Exception ex2) {
			logger.log(Level.SEVERE, "Caught exception while retrieving data from CfgDataToCollection for config data id: " + configDataId, ex2);
			throw new SyMException(1001, ex2);
		}
	}
	
	private static Long getModifiedTime(Long configDataId){
		// Defaults to 0 and stays 0 whenever the lookup throws, which includes a missing
		// ConfigData row, because reading from it then fails. A stored null MODIFIED_TIME comes
		// back as null, not 0.
		Long modTime=0L;
		try{
			Row config = new Row("ConfigData");
			config.set("CONFIG_DATA_ID", configDataId);
			DataObject dataObj = SyMUtil.getPersistence().get("ConfigData",config);
			Row row = dataObj.getFirstRow("ConfigData");
			modTime = (Long)row.get("MODIFIED_TIME");
		}catch(DataAccessException ex){
			// Failures are logged at WARNING and swallowed, so the suspend and resume methods that
			// call this never receive an exception from it.
			logger.log(Level.WARNING, "Caught exception while retrieving config data for config data id: " + configDataId, ex);
		} catch (Exception ex2) {
			logger.log(Level.WARNING, "Caught exception while retrieving config data for config data id: " + configDataId, ex2);
		}
		return modTime;
	}
	
	/**
	 * Adds config data id and its old status to suspendedconfig table.
	 * 
	 * @param configDataId
	 * @param oldStatus
	 */
	public static void addToSuspendedConfigList(Long configDataId, int oldStatus){
		
		 try {
		        // susRow first acts as the lookup key. If no suspended entry exists, it becomes
		        // the inserted row once MODIFIED_TIME and OLD_STATUS are filled in.
		        Row susRow = new Row("SuspendedConfig");
		        susRow.set("CONFIG_DATA_ID", configDataId);
		        DataObject susDO = SyMUtil.getPersistence().get("SuspendedConfig",susRow);
		        // The config's current MODIFIED_TIME is stored as a snapshot.
		        // deleteFromSuspendedConfigList later compares against it to tell whether the
		        // configuration was edited while suspended.
		        Long modTime = getModifiedTime(configDataId);
		        if(susDO.isEmpty()){
		        	DataObject susData = SyMUtil.getPersistence().constructDataObject();
		        	
		        	susRow.set("MODIFIED_TIME", modTime);
		        	susRow.set("OLD_STATUS",oldStatus);
		        	susData.addRow(susRow);
		        	logger.log(Level.FINER, "Going to add suspended config row: " + susRow);
		        	SyMUtil.getPersistence().add(susData);
		        }else{
		        	Row row = susDO.getFirstRow("SuspendedConfig");
		        	row.set("MODIFIED_TIME", modTime);
		        	row.set("OLD_STATUS",oldStatus);		        	
		        	susDO.updateRow(row);
		        	logger.log(Level.FINER, "Going to update suspended config row: " + row);
		        	SyMUtil.getPersistence().update(susDO);
		        }
	      } catch (DataAccessException ex) {
	             // Errors are logged, not rethrown. If the write fails, no suspend record exists,
	             // and a later resume returns the default status 2.
	             logger.log(Level.WARNING, "Caught exception while adding config data id into the suspended config: " + configDataId, ex);
	      } catch (Exception ex2) {
	    	  logger.log(Level.WARNING, "Caught exception while adding config data id into the suspended config: " + configDataId, ex2);
	      }
	}
	
	/**
	 * Deletes config data id from suspended config list.
	 * @param configDataId
	 * @return
	 */
        public static int deleteFromSuspendedConfigList(Long configDataId){
        	logger.log(Level.FINER, "Going to delete config data id from the suspended config: " + configDataId);
        	// Default result for three cases: no suspended entry exists, the configuration was
        	// modified after suspension, or the lookup fails.
        	int status = 2;
        	try {
        		Row susRow = new Row("SuspendedConfig");
                susRow.set("CONFIG_DATA_ID", configDataId);	                
                DataObject susDO = SyMUtil.getPersistence().get("SuspendedConfig",susRow);
                		if(!susDO.isEmpty()){                	
                			Row row = susDO.getFirstRow("SuspendedConfig");
                			Long modTime = (Long)row.get("MODIFIED_TIME");
                			Long latestModTime = getModifiedTime(configDataId);
                			logger.log(Level.FINEST,"SuspendedConfig: MODIFIED_TIME: "+modTime+"Status: "+row.get("OLD_STATUS"));
                			// Example: the config was suspended with MODIFIED_TIME 500 and
                			// OLD_STATUS 7. If ConfigData still reads 500, the method returns 7;
                			// if it now reads 900, it returns 2. Both values are boxed Longs, so
                			// equals compares values rather than references.
                			if(modTime.equals(latestModTime)){
                				status = (Integer)row.get("OLD_STATUS");
                				logger.log(Level.INFO,"deleteFromSuspendedList(): No change in modified time. Hence returning the preserved status ("+status+") after resume.");
                			}
                			// The entry is deleted whether or not the snapshot matched, so each
                			// suspend record is consumed by exactly one resume.
                			DataAccess.delete(susRow);
                		}
       		 } catch (DataAccessException ex) {
                 logger.log(Level.WARNING, "Caught exception while removing config data from the suspended config: " + configDataId, ex);
			 } catch (Exception ex2) {
				 logger.log(Level.WARNING, "Caught exception while removing config data from the suspended config: " + configDataId, ex2);
			 }
        	return status;
        }
	
	/**
	 * Gte configuration param details from DB for the configuration with the give config id.
	 * @param configId
	 * @return
	 * @throws SyMException
	 */
	public static Properties getConfigurationParams(Integer configId) throws SyMException {
		Properties retProp = null;
		try {
			// The cache is filled lazily on first use. fillConfigParamsData assigns the field
			// before it queries, so even a failed or empty load leaves a non-null map, and later
			// calls do not retry.
			if (configParamsData == null) {
				fillConfigParamsData();
			}
			// The cached Properties instance itself is returned. The next lines write LABEL and
			// DESCRIPTION into it, so every caller shares, and can change, the cached entry.
			retProp = (Properties) configParamsData.get(configId);
			if (retProp != null) {
				// Localized text is resolved again on every call from the stored *_KEY values, so
				// the label and description follow the current I18N lookup rather than the one at
				// load time.
				retProp.put("LABEL", I18N.getMsg(retProp.getProperty("LABEL_KEY")));
				retProp.put("DESCRIPTION", I18N.getMsg(retProp.getProperty("DESCRIPTION_KEY")));
			}
			else{
				// An unknown config id gets an empty Properties rather than null. The method
				// returns null only when an exception is thrown before retProp is assigned.
				retProp = new Properties();
			}

		} catch (Exception e) {
			// Exceptions are printed to standard error; they are not logged through the logger and
			// not rethrown.
			e.printStackTrace();
		}
		return retProp;
	}

	private static void fillConfigParamsData() {
		// A fresh map replaces any earlier one. Entries are keyed by the CONFIG_ID column value,
		// so a lookup in getConfigurationParams matches only when that value equals the Integer
		// passed in.
		configParamsData = new Hashtable();
		try {
			DataObject statusDO = SyMUtil.getPersistence().get("ConfigurationParams", (Criteria) null);
			// An empty table leaves the empty map in place, so every later lookup yields empty
			// Properties until the process restarts.
			if (statusDO.isEmpty()) {
				logger.log(Level.WARNING, "No config params available in the DB.");
				return;
			}
			Iterator rows = statusDO.getRows("ConfigurationParams");
			while (rows.hasNext()) {
				Row statusRow = (Row) rows.next();
				// Properties extends Hashtable, which rejects null values. A null column in any
				// row makes put throw, and the catch below then ends the load with only the rows
				// already stored.
				Properties prop = new Properties();
				// LABEL and DESCRIPTION hold message keys in the database. They are stored under
				// *_KEY here, and getConfigurationParams puts the localized text under LABEL and
				// DESCRIPTION.
				prop.put("LABEL_KEY", statusRow.get("LABEL"));
				prop.put("IMAGE_NAME", statusRow.get("IMAGE_NAME"));
				prop.put("SMALL_IMAGE_NAME", statusRow.get("SMALL_IMAGE_NAME"));
				prop.put("DESCRIPTION_KEY", statusRow.get("DESCRIPTION"));
				prop.put("CONFIG_ID", statusRow.get("CONFIG_ID"));				
				prop.put("APPLY_ALWAYS", statusRow.get("APPLY_ALWAYS"));
				prop.put("DEFAULT_RETRY_ENABLE", statusRow.get("DEFAULT_RETRY_ENABLE"));
				prop.put("DEFAULT_RETRY_COUNT", statusRow.get("DEFAULT_RETRY_COUNT"));
				prop.put("ENABLE_REFRESH_MIN_RETRY", statusRow.get("ENABLE_REFRESH_MIN_RETRY"));
				// For these two retry settings, the property name differs from the column it comes
				// from: REFRESH_MIN_RETRY reads REFRESH_MIN_RETRY_CNT and LOGON_STARTUP_MIN_RETRY
				// reads LOGON_STARTUP_MIN_RETRY_CNT.
				prop.put("REFRESH_MIN_RETRY", statusRow.get("REFRESH_MIN_RETRY_CNT"));
				prop.put("ENABLE_LOGON_STARTUP_MIN_RETRY", statusRow.get("ENABLE_LOGON_STARTUP_MIN_RETRY"));
				prop.put("LOGON_STARTUP_MIN_RETRY", statusRow.get("LOGON_STARTUP_MIN_RETRY_CNT"));

				configParamsData.put(statusRow.get("CONFIG_ID"), prop);
			}
		} catch (DataAccessException ex) {
			logger.log(Level.WARNING, "Caught exception while retriving the config params from the DB.", ex);
		} catch (Exception ex2) {
			logger.log(Level.WARNING, "Caught exception while retriving the config params from the DB.", ex2);
		}
	}
	
    /**
     * Method to get Repeatable window status for given Configid.
     * 
     * @param configID
     * @return repeatable status
     */	
	public static boolean getRWApplicableStatus(int configID) {
		try {
			// A missing Configuration row and any failure both give false, so the result cannot
			// tell "not applicable" apart from "lookup failed".
			Criteria crit = new Criteria(Column.getColumn("Configuration", "CONFIG_ID"), configID,
					QueryConstants.EQUAL);
			DataObject statusDO = SyMUtil.getPersistence().get("Configuration", crit);			
			if (statusDO.isEmpty()) {				
				return false;
			}
			Row configRow = statusDO.getFirstRow("Configuration");
			// Unboxing a null IS_REPWINDOW_APPLICABLE throws NullPointerException, which the
			// generic catch below turns into false.
			return (Boolean)configRow.get("IS_REPWINDOW_APPLICABLE");

		} catch (DataAccessException ex) {
			logger.log(Level.WARNING, "Caught exception while retriving the config params from the DB.", ex);
		} catch (Exception ex2) {
			logger.log(Level.WARNING, "Caught exception while retriving the config params from the DB.", ex2);
		}
		return false;
	}	
	
	

    /**
     * Updates the ConfigTypeSummary Table
     * @param configDO
     * @throws SyMException
     */
    public synchronized static void updateConfigTypeSummary(DataObject configDO) throws SyMException {
        logger.log(Level.INFO, "Inside Method updateConfigTypeSummary \n");
        // Being static synchronized, this method shares the class lock with
        // updateConfigTypeSummaryForTrash and updateResToConfigSummaryForTrash, so their
        // read-then-write updates of summary rows never interleave.
        try {
            // Only the CONFIG_ID of the first ConfigData row in configDO is used. The summary for
            // that config kind is rebuilt from the database, not from the rest of the passed
            // DataObject.
            Integer configId = (Integer) configDO.getFirstValue("ConfigData", "CONFIG_ID");
            // Newest config data of this kind by MODIFIED_TIME among collections in state 0 that
            // have a CollectionStatus row. A null result returns early and leaves any existing
            // summary row unchanged, not zeroed.
            Long configDataID = getLastDefinedConfigDataID(configId);
            if(configDataID==null){
                logger.log(Level.INFO, "CONFIG_DATA_ID is null , so returning without updating!");
                return;
            }
            // Number of distinct collections in state 0 with no CollectionTemplate match that hold
            // this config kind.
            int count = getDeployedConfigCount(configId);           
            Criteria crit = new Criteria(Column.getColumn("ConfigTypeSummary", "CONFIG_ID"), configId, QueryConstants.EQUAL);
            DataObject configTypeSumDO = SyMUtil.getPersistence().get("ConfigTypeSummary", crit);
            Row configTypeSumRow = null;
            // Upsert: insert a summary row when none exists for this CONFIG_ID, otherwise
            // overwrite its RECENT_CONFIG_DATA_ID and CONFIG_COUNT.
            if (configTypeSumDO.isEmpty()) {
                configTypeSumRow = new Row("ConfigTypeSummary");
                configTypeSumRow.set("CONFIG_ID", configId);
                configTypeSumRow.set("RECENT_CONFIG_DATA_ID", configDataID);
                configTypeSumRow.set("CONFIG_COUNT", count);
                configTypeSumDO.addRow(configTypeSumRow);                
                SyMUtil.getPersistence().add(configTypeSumDO);
            } else {
                configTypeSumRow = configTypeSumDO.getFirstRow("ConfigTypeSummary");
                configTypeSumRow.set("RECENT_CONFIG_DATA_ID", configDataID);
                configTypeSumRow.set("CONFIG_COUNT", count);                
                configTypeSumDO.updateRow(configTypeSumRow);               
                SyMUtil.getPersistence().update(configTypeSumDO);
            }            
            logger.log(Level.INFO, "Successfully updated the ConfigTypeSummary Table for CONFIG_ID : "+configId +" and Count is "+count+" \n");
        } catch (DataAccessException ex) {
            logger.log(Level.INFO, "DataAccessException while updating ConfigTypeSummary row .", ex);
            throw new SyMException(1001, ex);
        } catch (SyMException ex) {
            // A SyMException from the helpers is rethrown unchanged. Other failures are wrapped:
            // DataAccessException as 1001 and anything else as 1002.
            logger.log(Level.INFO, "SyMException while updating ConfigTypeSummary row .", ex);
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.INFO, "DataAccessException while updating ConfigTypeSummary row .", ex);
            throw new SyMException(1002, ex);
        }
    }    
    /**
     * Returns the Deployed Count of the given Config Type
     * @param configId
     * @return
     * @throws SyMException
     */
    public static int getDeployedConfigCount(Integer configId) throws SyMException {
        int recordCount = 0;
        // Single-column query returning COUNT(DISTINCT COLLECTION_ID) for the config id.
        // getDefinedConfigIDQuery dereferences configId, so it must not be null.
        SelectQuery query = getDefinedConfigIDQuery(configId);

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        try {
            logger.log(Level.INFO,"ConfigUtil.getDeployedConfigCount: {0} ", RelationalAPI.getInstance().getSelectSQL(query));
            conn = relapi.getConnection();
            DataSet ds = relapi.executeQuery(query, conn);
            // The loop keeps the last non-null value. Because the criterion fixes one CONFIG_ID,
            // there is at most one aggregate row. An empty result leaves the count at 0.
            while (ds.next()) {
                Object value = ds.getValue(1);
                if (value != null) {
                    recordCount = (Integer) value;
                }
            }
            ds.close();
        } catch (QueryConstructionException ex) {
            logger.log(Level.SEVERE, "Caught exception while retrieving config count for configId : " + configId, ex);
            throw new SyMException(1001, "Exception occured while getting config type count", ex);
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "Caught exception while retrieving config count for configId : " + configId, ex);
            throw new SyMException(1001, "Exception occured while getting config type count", ex);
        } finally {
            // Closing in finally releases the connection on both success and failure. A close
            // failure is wrapped as SyMException 1001, and by Java rules an exception thrown from
            // finally replaces any exception already in flight.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                throw new SyMException(1001, "Exception occured while getting config type count", ex);
            }
        }
        return recordCount;
    }
    
    public synchronized static void updateConfigTypeSummaryForTrash(final List collIDs) throws DataAccessException, SyMException {
    	// The config kinds touched by the trashed collections. Each must end with either a
    	// recomputed count or 0 when it no longer appears in any counted collection.
    	final List configIDList = getConfigIDList(collIDs);
    	// The count query is restricted to those kinds. Its rows hold CONFIG_ID in column 1 and
    	// the distinct collection count in column 2, which is the order the loop below reads them
    	// in.
    	final SelectQuery query = getDefinedConfigIDCountQuery(configIDList);
        Connection conn = null;
    	final RelationalAPI relapi = RelationalAPI.getInstance();
    	try {
    		logger.log(Level.INFO,"ConfigUtil.updateConfigTypeSummaryForTrash: {0} ", RelationalAPI.getInstance().getSelectSQL(query));
    		conn = relapi.getConnection();
    		final DataSet ds = relapi.executeQuery(query, conn);                    
    		final Criteria crit = new Criteria(Column.getColumn("ConfigTypeSummary", "CONFIG_ID"), configIDList.toArray(), QueryConstants.IN);
    		// The summary rows for all affected kinds are loaded into one DataObject, so the
    		// single update at the end writes every change at once.
    		DataObject resultDO = SyMUtil.getPersistence().get("ConfigTypeSummary", crit);
    		while (ds.next()) {
    			final Object value1 = ds.getValue(1);
    			final Object value2 = ds.getValue(2);
    			// Each kind that still has a count is removed from configIDList. Whatever remains
    			// after the loop has no counted collection left.
    			if (value1 != null) {
    				final Integer configIDVal = (Integer)value1;
    				final Integer updatedCountVal = (Integer)value2;
    				final Criteria critVal = new Criteria(Column.getColumn("ConfigTypeSummary", "CONFIG_ID"), configIDVal, QueryConstants.EQUAL);
    				// Each summary row is fetched on its own, then applied to resultDO through
    				// updateRow. RECENT_CONFIG_DATA_ID is recomputed from the remaining
    				// collections of that kind.
    				final DataObject configTypeSumDO = SyMUtil.getPersistence().get("ConfigTypeSummary", critVal);
    				final Row configTypeSumRow = configTypeSumDO.getFirstRow("ConfigTypeSummary");
    				configTypeSumRow.set("CONFIG_COUNT", updatedCountVal);
    				configTypeSumRow.set("RECENT_CONFIG_DATA_ID", getLastDefinedConfigDataID(configIDVal));
    				resultDO.updateRow(configTypeSumRow);
    				// value1 is typed Object, so this resolves to List.remove(Object) and drops
    				// the matching Integer. An int argument would instead remove by index.
    				configIDList.remove(value1);
    			}
    		}
    		// Example: the trash touches kinds 5 and 9 and the count query returns only (5, 3).
    		// Kind 5 gets count 3 in the loop above, and kind 9 is set to 0 here.
    		if (configIDList.isEmpty() == false) {
    			while (configIDList.size() > 0) {
    				final Integer configIDValue = (Integer)configIDList.get(0);
    				final Criteria critVal = new Criteria(Column.getColumn("ConfigTypeSummary", "CONFIG_ID"), configIDValue, QueryConstants.EQUAL);
    				final DataObject configTypeSumDO = SyMUtil.getPersistence().get("ConfigTypeSummary", critVal);
    				final Row configTypeSumRow = configTypeSumDO.getFirstRow("ConfigTypeSummary");
    				// Kinds that drop to zero keep their previous RECENT_CONFIG_DATA_ID; only the
    				// count is reset.
    				configTypeSumRow.set("CONFIG_COUNT", 0);
    				resultDO.updateRow(configTypeSumRow);
    				// remove(0) with an int literal removes by index, draining the list from the
    				// front until the while condition fails.
    				configIDList.remove(0);
    			}
    		}
    		// One write persists every row changed in both loops.
    		SyMUtil.getPersistence().update(resultDO);
    		ds.close();
    	} catch (QueryConstructionException ex) {
    		// Query construction and SQL errors are logged, not thrown, so the summary may stay
    		// unchanged. A SyMException from getConfigIDList, and DataAccessException from the
    		// persistence and helper calls, still propagate to the caller.
    		logger.log(Level.SEVERE, "Caught QueryConstructionException while updating ConfigTypeSummary table for configID(s) : "+configIDList, ex);
    	} catch (SQLException ex) {
    		logger.log(Level.SEVERE, "Caught SQLException while updating ConfigTypeSummary table for configID(s) : "+configIDList, ex);           
    	} finally {
    		try {
    			if (conn != null) {
    				conn.close();
    			}
    		} catch (SQLException ex) {
    			logger.log(Level.SEVERE, "Caught SQLException while updating ConfigTypeSummary table for configID(s) : "+configIDList, ex);
    		}
    	}
    }
    
    public static List getConfigIDList(final List collnIDs) throws SyMException {
    	final List configIDList = new ArrayList();
    	final String baseTableName = "Collection";
    	final Table baseTable = Table.getTable(baseTableName);
    	final SelectQuery query = new SelectQueryImpl(baseTable);
        query.addJoin(new Join(baseTableName, "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
        // A null list means no filter, so config ids from every collection are returned.
        if (collnIDs != null) {
        	final Column collnCol = Column.getColumn("Collection", "COLLECTION_ID");
        	final Criteria crit = new Criteria(collnCol, collnIDs.toArray(), QueryConstants.IN);
        	query.setCriteria(crit);
        }
        Column selectConfigID = Column.getColumn("ConfigData", "CONFIG_ID");
        // DISTINCT keeps each CONFIG_ID once even when several collections share it.
        selectConfigID = selectConfigID.distinct();
        query.addSelectColumn(selectConfigID);            
        final RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        try {
        	logger.log(Level.INFO,"ConfigUtil.getConfigIDList: {0} ", RelationalAPI.getInstance().getSelectSQL(query));
            conn = relapi.getConnection();
            final DataSet ds = relapi.executeQuery(query, conn);
            while (ds.next()) {
                final Object value = ds.getValue(1);
                if (value != null) {
                	configIDList.add((Integer)value);                	
                }
            }
            ds.close();
        } catch (QueryConstructionException ex) {
        	logger.log(Level.SEVERE, "Caught exception while getting config ID list for collId(s) : "+collnIDs, ex);
            throw new SyMException(1001, "Exception occured while getting config ID list", ex);
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "Caught exception while getting config ID list for collId(s) : "+collnIDs, ex);
            throw new SyMException(1001, "Exception occured while getting config ID list", ex);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                throw new SyMException(1001, "Exception occured while getting config ID list", ex);
            }
        }        
        return configIDList;
    }
    
    private static SelectQuery getDefinedConfigIDCountQuery(final List configIDs) throws DataAccessException {
    	final String baseTableName = "Collection";
    	final Table baseTable = Table.getTable("Collection");
    	final SelectQuery query = new SelectQueryImpl(baseTable);
    	query.addJoin(new Join(baseTableName, "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
    	// Left join, so collections with no CollectionTemplate row are kept and tested by the
    	// TEMPLATE_ID criterion below. An inner join would drop them before that test.
    	query.addJoin(new Join(baseTableName, "CollectionTemplate", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.LEFT_JOIN));
    	query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));        
    	final Criteria templateCriteria = new Criteria(new Column("CollectionTemplate", "TEMPLATE_ID"), null, QueryConstants.EQUAL);            
    	// Only collections with COLLECTION_STATE 0 are counted.
    	final Criteria aliveCriteria = new Criteria(new Column("Collection", "COLLECTION_STATE"), 0, QueryConstants.EQUAL);
    	Criteria criteria = templateCriteria.and(aliveCriteria);        
    	// With null configIDs, counts are produced for every config kind.
    	if (configIDs != null) {
    		final Column configIdCol = Column.getColumn("ConfigData", "CONFIG_ID");
    		final Criteria configIDCriteria = new Criteria(configIdCol, configIDs.toArray(), QueryConstants.IN);
    		criteria = criteria.and(configIDCriteria);
    	}    
    	query.setCriteria(criteria);            
    	final Column groupByConfigID = Column.getColumn("ConfigData", "CONFIG_ID");
    	final List list = new ArrayList();
    	list.add(groupByConfigID);
    	// Grouping by CONFIG_ID yields one output row per kind.
    	final GroupByClause groupBy = new GroupByClause(list);
    	query.setGroupByClause(groupBy); 
    	final Column selectConfigID = Column.getColumn("ConfigData", "CONFIG_ID");
    	query.addSelectColumn(selectConfigID);         
    	// COUNT(DISTINCT COLLECTION_ID) keeps a collection that holds several config data rows of
    	// one kind from counting twice. Example: collection 10 has two data rows of kind 5 and
    	// collection 11 has one, so the row is (5, 2), not (5, 3).
    	Column selectCollnID = Column.getColumn("Collection", "COLLECTION_ID");
    	selectCollnID = selectCollnID.distinct();
    	selectCollnID = selectCollnID.count();
    	query.addSelectColumn(selectCollnID);    	
    	return query;        
    }
    
    public synchronized static void updateResToConfigSummaryForTrash(final List collIDs)
            throws DataAccessException, SyMException, Exception {            		
        logger.log(Level.INFO, "Inside Method updateResToConfigSummaryForTrash \n");
        // The resources targeted by the trashed collections. Each resource's summary is deleted
        // and rebuilt from scratch.
        final List resIDList = getResIDList(collIDs);
        int totalCnt = resIDList.size();
        logger.log(Level.INFO, "ResourceIds count for which the summary to be calculated: {0}", totalCnt);
        // An empty list returns before any delete or insert runs.
        if (totalCnt <= 0) {
            return;
        }
        // Batches of 100 keep each IN list bounded. Example with 250 resources: the loop handles
        // [0,100), then [100,200), then clamps endPos to 250 for [200,250), and stops once
        // processed reaches 250.
        int updateSize = 100;
        int startPos=0, endPos = startPos+updateSize;
        int processed=0;
        //Process the resources in batches of updateSize
        do{
        	if(totalCnt<endPos){
        		endPos = totalCnt;
        	}
        	// subList is a view backed by resIDList; it is copied into an array before it is used
        	// in criteria.
        	List subResIds = resIDList.subList(startPos, endPos);
        	int subSize = subResIds.size();
        	final RelationalAPI relapi = RelationalAPI.getInstance();
        	try {
        		String sqlString = "";
        		final Long[] res_ids = (Long[]) subResIds.toArray(new Long[subResIds.size()]);            
        		final Criteria res_list_crit = new Criteria(Column.getColumn("ResToCfgSummary", "RESOURCE_ID"), res_ids, QueryConstants.IN);
        		// Delete-then-insert: the batch's old summary rows are removed first, so the
        		// INSERT INTO ... SELECT that follows writes fresh rows. Resources with no
        		// remaining qualifying history get no new row.
        		DataAccess.delete("ResToCfgSummary", res_list_crit);
        		// The select's column order (resource, count, latest history id) must match the
        		// three target columns listed here.
        		sqlString = DBUtil.getInsertIntoSelectQuery("ResToCfgSummary", getUpdateResourceToCfgSummary(res_ids),
        				new String[] { "RESOURCE_ID", "TOTAL_CONFIG_COUNT", "RECENT_HISTORY_ID" });
        		logger.log(Level.INFO, "SQL to update summary for ResourceIds: {0}", new Object[] { sqlString });                                        
        		relapi.execute(sqlString);
        	} catch (final QueryConstructionException ex) {
        		// Failures are logged per batch and the loop continues. A failure after the delete
        		// leaves that batch's resources without summary rows until the next rebuild.
        		logger.log(Level.SEVERE, "Caught QueryConstructionException while updating ResToConfigSummary table for resID(s) : "+subResIds, ex);
        	} catch (final SQLException ex) {
        		logger.log(Level.SEVERE, "Caught SQLException while updating ResToConfigSummary table for resID(s) : "+subResIds, ex);           
        	}
        	// processed advances by the real batch size, so the last, shorter batch ends the loop.
        	processed += subSize;
        	startPos = endPos;
        	endPos += updateSize;
        }while(processed < totalCnt); 
        		
    }
    
    public static String getUpdateResourceToCfgSummary(final Long[] resIds) throws QueryConstructionException {
        String sql = null;
        try {
            // Inner query: the highest HISTORY_ID for each (collection, config kind, resource)
            // group in UpdatedConfigHistory.
            final SelectQuery subQuery = new SelectQueryImpl(Table.getTable("UpdatedConfigHistory", "uch"));
            subQuery.addSelectColumn(Column.getColumn("cfgdc", "COLLECTION_ID"));
            final Column maxColumn = Column.getColumn("uch", "HISTORY_ID").maximum();
            maxColumn.setColumnAlias("max_HISTORY_ID");
            subQuery.addSelectColumn(maxColumn);
            subQuery.addSelectColumn(Column.getColumn("uch", "RESOURCE_ID"));
            subQuery.addJoin(new Join(Table.getTable("UpdatedConfigHistory", "uch"), Table.getTable("ConfigData", "cdata"), new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
            subQuery.addJoin(new Join(Table.getTable("UpdatedConfigHistory", "uch"), Table.getTable("CfgDataToCollection", "cfgdc"), new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
            // Config ids in this fixed list are excluded from the summary entirely.
            final Criteria criteriaSub1 = new Criteria(Column.getColumn("cdata", "CONFIG_ID"), new int[]{161, 162, 251, 402, 403, 801, 802}, QueryConstants.NOT_IN);
            // Restricts the history rows to the batch's resources.
            final Criteria criteriaSub2 = new Criteria(Column.getColumn("uch", "RESOURCE_ID"), resIds, QueryConstants.IN); //combine with config ID
            subQuery.setCriteria(criteriaSub1.and(criteriaSub2));
            List groupColList = new ArrayList();
            groupColList.add(Column.getColumn("cfgdc", "COLLECTION_ID"));
            // CONFIG_ID is a grouping key but is not selected, so a collection holding two config
            // kinds for one resource yields two inner rows and counts twice in the outer query.
            groupColList.add(Column.getColumn("cdata", "CONFIG_ID"));
            groupColList.add(Column.getColumn("uch", "RESOURCE_ID"));
            GroupByClause groupByClause = new GroupByClause(groupColList);
            subQuery.setGroupByClause(groupByClause);

            final DerivedTable dtab = new DerivedTable("sub", subQuery);
            final SelectQuery selectQuery = new SelectQueryImpl(dtab);
            selectQuery.addSelectColumn(Column.getColumn("sub", "RESOURCE_ID"));
            // Outer query per resource: COUNT(*) counts the qualifying inner groups, and MAX of
            // max_HISTORY_ID picks the newest history row. Example: inner rows (A, kind 1, R, 12),
            // (A, kind 2, R, 14) and (B, kind 1, R, 15), with A and B passing the filters, give
            // (R, 3, 15).
            selectQuery.addSelectColumn(new Column(null, "*").count());
            selectQuery.addSelectColumn(Column.getColumn("sub", "max_HISTORY_ID").maximum());
            // Joining Collection lets the criteria below keep only groups whose collection is a
            // config collection in state 0.
            selectQuery.addJoin(new Join(dtab, Table.getTable("Collection", "Collection"), new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));

            final Criteria criteria1 = new Criteria(Column.getColumn("Collection", "IS_CONFIG_COLLECTION"),Boolean.valueOf(true),QueryConstants.EQUAL);
            final Criteria criteria2 = new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), Integer.valueOf(0), QueryConstants.EQUAL);
            
            selectQuery.setCriteria(criteria1.and(criteria2));
            groupColList = new ArrayList();
            groupColList.add(Column.getColumn("sub", "RESOURCE_ID"));
            groupByClause = new GroupByClause(groupColList);
            selectQuery.setGroupByClause(groupByClause);
            // Returns SQL text, not a query object. On any exception the method logs and returns
            // null.
            sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
        }
        return sql;
    }
    
    public static List getResIDList(final List collnIDs) throws SyMException {
    	final List resIDList = new ArrayList();
    	final String baseTableName = "Collection";
    	final Table baseTable = Table.getTable(baseTableName);
    	final SelectQuery query = new SelectQueryImpl(baseTable);
        query.addJoin(new Join(baseTableName, "CollnToResources", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));    
        // A null list means no filter, so resources of every collection are returned.
        if (collnIDs != null) {
        	final Column collnCol = Column.getColumn("Collection", "COLLECTION_ID");
        	final Criteria crit = new Criteria(collnCol, collnIDs.toArray(), QueryConstants.IN);
        	query.setCriteria(crit);
        }
        Column selectResourceID = Column.getColumn("CollnToResources", "RESOURCE_ID");
        // DISTINCT lists each resource once even when several trashed collections target it.
        selectResourceID = selectResourceID.distinct();
        query.addSelectColumn(selectResourceID);            
        final RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        try {
        	logger.log(Level.INFO,"ConfigUtil.getConfigIDList: {0} ", RelationalAPI.getInstance().getSelectSQL(query));
            conn = relapi.getConnection();
            final DataSet ds = relapi.executeQuery(query, conn);
            while (ds.next()) {
                final Object value = ds.getValue(1);
                if (value != null) {
                	resIDList.add((Long)value);                	
                }
            }
            ds.close();
        } catch (QueryConstructionException ex) {
        	logger.log(Level.SEVERE, "Caught exception while getting res ID list for collId(s) : "+collnIDs, ex);
            throw new SyMException(1001, "Exception occured while getting res ID list", ex);
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "Caught exception while getting res ID list for collId(s) : "+collnIDs, ex);
            throw new SyMException(1001, "Exception occured while getting res ID list", ex);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                throw new SyMException(1001, "Exception occured while getting res ID list", ex);
            }
        }        
        return resIDList;
    }
    
    /**
     * Builds per-resource counts of links to config collections in state 0, with RESOURCE_ID in
     * column 1 and COUNT(*) in column 2. A null list counts every resource.
     */
    private static SelectQuery getResToConfigCountQuery(final List resIDs) throws DataAccessException {
    	final String baseTableName = "Collection";
    	final Table baseTable = Table.getTable("Collection");
    	final SelectQuery query = new SelectQueryImpl(baseTable);
    	query.addJoin(new Join(baseTableName, "CollnToResources", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
    	final Criteria isConfigCriteria = new Criteria(new Column("Collection", "IS_CONFIG_COLLECTION"), true, QueryConstants.EQUAL);          
    	final Criteria aliveCriteria = new Criteria(new Column("Collection", "COLLECTION_STATE"), 0, QueryConstants.EQUAL);
    	Criteria criteria = isConfigCriteria.and(aliveCriteria);        
    	if (resIDs != null) {
    		final Column resIdCol = Column.getColumn("CollnToResources", "RESOURCE_ID");
    		final Criteria resIDCriteria = new Criteria(resIdCol, resIDs.toArray(), QueryConstants.IN);
    		criteria = criteria.and(resIDCriteria);
    	}    
    	query.setCriteria(criteria);            
    	final Column groupByConfigID = Column.getColumn("CollnToResources", "RESOURCE_ID");
    	final List list = new ArrayList();
    	list.add(groupByConfigID);
    	final GroupByClause groupBy = new GroupByClause(list);
    	query.setGroupByClause(groupBy); 
    	final Column selectResID = Column.getColumn("CollnToResources", "RESOURCE_ID");
    	query.addSelectColumn(selectResID);         
    	Column selectCountCol = Column.getColumn(null, "*");    	
    	selectCountCol = selectCountCol.count();
    	query.addSelectColumn(selectCountCol);    	
    	return query;        
    }
    
    /**Gets the last modified config data id defined for the given config id.
     * @param configID
     * @return
     * @throws com.adventnet.persistence.DataAccessException
     */
    public static Long getLastDefinedConfigDataID(final Integer configID) throws DataAccessException {
    	Long configDataID = null;
    	// Reuses the state-0 collection query and adds the two columns plus a descending sort on
    	// MODIFIED_TIME.
    	final SelectQuery selectQuery = getDefinedConfigDataQuery(configID);
    	selectQuery.addSelectColumn(Column.getColumn("ConfigData", "CONFIG_DATA_ID"));
    	selectQuery.addSelectColumn(Column.getColumn("ConfigData", "MODIFIED_TIME"));
    	final SortColumn sortColumn = new SortColumn(Column.getColumn("ConfigData", "MODIFIED_TIME"), false);
    	selectQuery.addSortColumn(sortColumn);
    	final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
    	// containsTable guards against results that have no ConfigData rows. The first ConfigData
    	// row is then taken under the descending sort. When MODIFIED_TIME values tie, this query
    	// does not fix which row comes first.
    	if (!dataObject.isEmpty() && dataObject.containsTable("ConfigData")) {
    		final Row configDataRow = dataObject.getRow("ConfigData");
    		configDataID = (Long) configDataRow.get("CONFIG_DATA_ID");
    	}

    	return configDataID;
    }    
    private static SelectQuery getDefinedConfigDataQuery(final Integer configID) {
    	final String baseTableName = "ConfigData";
    	final Table baseTable = Table.getTable(baseTableName);
    	final SelectQuery query = new SelectQueryImpl(baseTable);
    	query.addJoin(new Join(baseTableName, "CfgDataToCollection", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
    	// The inner join with CollectionStatus drops collections that have no status row, so their
    	// config data can never be picked as the latest.
    	query.addJoin(new Join("CfgDataToCollection", "CollectionStatus", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
    	query.addJoin(new Join("CfgDataToCollection", "Collection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));            
    	Criteria criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), 0, QueryConstants.EQUAL);
    	// A null configID leaves only the state-0 filter, covering every config kind.
    	if (configID != null) {
    		final Column statusCol = Column.getColumn("ConfigData", "CONFIG_ID");
    		final Criteria crit = new Criteria(statusCol, configID, QueryConstants.EQUAL);
    		criteria = criteria.and(crit);
    	}

    	query.setCriteria(criteria);

    	return query;
    }
    
    private static SelectQuery getDefinedConfigIDQuery(final Integer configID) {
    	final String baseTableName = "Collection";
    	final Table baseTable = Table.getTable("Collection");
    	final SelectQuery query = new SelectQueryImpl(baseTable);
    	query.addJoin(new Join(baseTableName, "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
    	query.addJoin(new Join(baseTableName, "CollectionTemplate", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.LEFT_JOIN));
    	query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));        
    	final Criteria templateCriteria = new Criteria(new Column("CollectionTemplate", "TEMPLATE_ID"), null, QueryConstants.EQUAL);            
    	final Criteria aliveCriteria = new Criteria(new Column("Collection", "COLLECTION_STATE"), 0, QueryConstants.EQUAL);
    	Criteria criteria = templateCriteria.and(aliveCriteria);        
    	final Column configIdCol = Column.getColumn("ConfigData", "CONFIG_ID");
    	final Criteria configIDCriteria = new Criteria(configIdCol, configID, QueryConstants.EQUAL);
    	criteria = criteria.and(configIDCriteria);
    	query.setCriteria(criteria);            
    	// configID must be non-null, because these checks call intValue on it. For the six listed
    	// kinds the count is grouped by CONFIG_ID; since the criterion already fixes one
    	// CONFIG_ID, the result is still at most one row.
    	if (configID.intValue() == ConfigConstants.PATCH_INSTALL || configID.intValue() == ConfigConstants.PATCH_UNINSTALL || configID.intValue() == ConfigConstants.MAC_PATCH_INSTALL
    			|| configID.intValue() == ConfigConstants.WINDOWS_INSTALLER || configID.intValue() == ConfigConstants.MAC_INSTALLER || configID.intValue() == ConfigConstants.LINUX_INSTALLER) {
    		final Column groupByConfigID = Column.getColumn("ConfigData", "CONFIG_ID");
    		final List list = new ArrayList();
    		list.add(groupByConfigID);
    		final GroupByClause groupBy = new GroupByClause(list);
    		query.setGroupByClause(groupBy);    	    
    	}        
    	Column selectCollnID = Column.getColumn("Collection", "COLLECTION_ID");
    	selectCollnID = selectCollnID.distinct();
    	selectCollnID = selectCollnID.count();
    	query.addSelectColumn(selectCollnID);    	
    	return query;        
    }
    
    /**
     * to get collection name
     * @param collectionID
     * @return
     */
    public static String getCollectionName(Long collectionID) throws DataAccessException, SyMException{
        // Relies on CollectionUtil returning a DataObject with a Collection row; getRow takes the
        // first one and reads its name.
        final DataObject dataObject = CollectionUtil.getCollection(collectionID);
        final Row collRow = dataObject.getRow("Collection");
        final String collectionName = (String) collRow.get("COLLECTION_NAME");
        return collectionName;
    }
    
    /**
     * Delete Patch config data entries in the given dataobject
     * @param configDO
     * @param collectionId
     * @return
     * @throws com.me.devicemanagement.framework.server.exception.SyMException
     */
    public static DataObject deletePatchConfig(DataObject configDO, Long collectionId) throws SyMException{
    	 try {
    		// The rows of three tables are marked deleted in the DataObject, and the single update
    		// below writes all three deletions.
    		configDO.deleteRows("InstallPatchConfig", (Row)null);
    		configDO.deleteRows("ConfigData", (Row)null);
    		configDO.deleteRows("ConfigDataStatus", (Row)null);
    		// The DataObject returned by update becomes the value this method returns.
    		configDO = SyMUtil.getPersistence().update(configDO);
    		// The collection's CfgDataToCollection links are then deleted directly in the database
    		// by criteria, after the DataObject update has been written.
    		final Criteria criteria =  new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
    		DataAccess.delete(criteria);
    		return configDO;
         }  catch (DataAccessException ex) {
         	logger.log(Level.WARNING, "Caught DataAccessException while deleting config data for patch config :", ex);
                throw new SyMException(1001, ex);
         }catch (Exception ex) {
                logger.log(Level.WARNING, "Caught Exception while deleting config data for patch config : ", ex);
                throw new SyMException(1001, ex);
         }
    }
    
    /**
     * Delete special config data entries in the given dataobject
     * @param configDO
     * @param configDataId
     * @param configId
     * @return
     * @throws com.me.devicemanagement.framework.server.exception.SyMException
     */
    public static DataObject deleteSpecialConfig(final DataObject configDO, final Long configDataId, final Integer configId) throws SyMException {
        try {
        	// A null configId returns the DataObject unchanged with no database write.
        	// getTableNames could not take it, because its switch unboxes the Integer.
        	if (configId == null) {
        		logger.log(Level.WARNING, "deleteSpecialConfig(): ConfigId is null for config data id: " + configDataId);
        		return configDO;
        	}
        	// The tables that hold this kind's detail rows. An unrecognised id yields an empty
        	// list and therefore no write.
        	final List tableNameList = getTableNames(configId);
        	boolean updated = false;
        	for (int i = 0; i < tableNameList.size(); i++) {
        		final String tableName = (String) tableNameList.get(i);
        		final Column col = Column.getColumn(tableName, "CONFIG_DATA_ID");
        		final Criteria criteria = new Criteria(col, configDataId, QueryConstants.EQUAL);
        		// Only rows carrying this CONFIG_DATA_ID are marked, so other config data in the
        		// same DataObject stay intact.
        		configDO.deleteRows(tableName, criteria);
        		updated = true;
        	}
        	// updated is true whenever the list had at least one table. The update persists all
        	// marked deletions at once, and its result is returned.
        	if (updated) {
        		return SyMUtil.getPersistence().update(configDO);
        	}
        	return configDO;
        } catch (DataAccessException ex) {
        	logger.log(Level.WARNING, "Caught DataAccessException while deleting config data for given config data id: " + configDataId, ex);
        	throw new SyMException(1001, ex);
        } catch (Exception ex) {
        	logger.log(Level.WARNING, "Caught Exception while deleting config data for given config data id: " + configDataId, ex);
        	throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Delete special config data item entries in the given dataobject
     * for the given config data item ids.
     * @param configDO
     * @param configDataId
     * @param configDataItemIdList
     * @param configId
     * @return
     * @throws com.me.devicemanagement.framework.server.exception.SyMException
     */
    public static DataObject deleteSpecialConfig(final DataObject configDO, final Long configDataId,final List configDataItemIdList, final Integer configId) throws SyMException {
        try {
        	if (configId == null) {
        		logger.log(Level.WARNING, "deleteSpecialConfig(): ConfigId is null for config data id: " + configDataId);
        		return configDO;
        	}
        	// Uses the per-item table list, so only kinds with cases in getTableNamesForConfigItem
        	// (IP printer, firewall, power management, file/folder, file backup, announcement)
        	// change anything.
        	final List tableNameList = getTableNamesForConfigItem(configId);        	
        	boolean updated = false;
        	for (int i = 0; i < tableNameList.size(); i++) {
        		final String tableName = (String) tableNameList.get(i);
        		final Column col = Column.getColumn(tableName, "CONFIG_DATA_ITEM_ID");
        		// Rows are matched by CONFIG_DATA_ITEM_ID against the whole id list. configDataId
        		// appears only in log messages here.
        		final Criteria criteria = new Criteria(col, configDataItemIdList.toArray(), QueryConstants.IN);
        		configDO.deleteRows(tableName, criteria);
        		updated = true;
        	}
        	if (updated) {
        		return SyMUtil.getPersistence().update(configDO);
        	}
        	return configDO;
        } catch (DataAccessException ex) {
        	logger.log(Level.WARNING, "Caught DataAccessException while deleting config data for given config data id: " + configDataId, ex);
        	throw new SyMException(1001, ex);
        } catch (Exception ex) {
        	logger.log(Level.WARNING, "Caught Exception while deleting config data for given config data id: " + configDataId, ex);
        	throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Delete obsolete FileSyncPairs entries in the given dataobject
     * @param configDO
     * @return
     * @throws com.me.devicemanagement.framework.server.exception.SyMException
     */  
    public static DataObject deleteOldFileSyncEntries(final DataObject configDO) throws SyMException {
        try {           

        	final List filePairIDList = new ArrayList();            
        	// Collects the PAIR_ID of every FileSyncPairs row present, so the delete below marks
        	// all of them, not a subset.
        	final Iterator<Row> itr = configDO.getRows("FileSyncPairs");
        	while (itr.hasNext()) {
        		final Row row = itr.next();    
        		filePairIDList.add(row.get("PAIR_ID"));
        	}
        	final Column col = Column.getColumn("FileSyncPairs", "PAIR_ID");
        	final Criteria criteria = new Criteria(col, filePairIDList.toArray(), QueryConstants.IN);
        	configDO.deleteRows("FileSyncPairs", criteria);
        	
        	// One update persists the removals, and the refreshed DataObject is returned.
        	return SyMUtil.getPersistence().update(configDO);
        } catch (DataAccessException ex) {
        	logger.log(Level.WARNING, "Caught DataAccessException while deleting File Sync  data for given FileBackup Config: ", ex);
        	throw new SyMException(1001, ex);
        } catch (Exception ex) {
        	logger.log(Level.WARNING, "Caught Exception while while deleting File Sync  data for given FileBackup Config: ", ex);
        	throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Delete special config data entries in the given dataobject
     * @param configDO
     * @param configDataId
     * @param filterIdList
     * @param configId
     * @return
     * @throws com.me.devicemanagement.framework.server.exception.SyMException
     */
    public static DataObject deleteSpecialActionConfig(final DataObject configDO, final Long configDataId, final List filterIdList, final Integer configId) throws SyMException {
        try {
        	if (configId == null) {
        		logger.log(Level.WARNING, "deleteSpecialConfig(): ConfigId is null for config data id: " + configDataId);
        		return configDO;
        	}
        	final List tableNameList = getTableNamesForFilter(configId);
        	boolean updated = false;
        	for (int i = 0; i < tableNameList.size(); i++) {
        		final String tableName = (String) tableNameList.get(i);
        		// With the tables getTableNamesForFilter returns, no entry equals Filter, so every
        		// listed table takes the CONFIG_DATA_ID branch.
        		if (tableName.equals("Filter")) {
        			final Column col = Column.getColumn(tableName, "FILTER_ID");
        			new Criteria(col, filterIdList.toArray(), QueryConstants.IN);
        		} else {
        			final Column col = Column.getColumn(tableName, "CONFIG_DATA_ID");
            		final Criteria criteria = new Criteria(col, configDataId, QueryConstants.EQUAL);
            		configDO.deleteRows(tableName, criteria);
        		}
        		
        		updated = true;
        	}
        	if (updated) {
        		return SyMUtil.getPersistence().update(configDO);
        	}
        	return configDO;
        } catch (DataAccessException ex) {
        	logger.log(Level.WARNING, "Caught DataAccessException while deleting config data for given config data id: " + configDataId, ex);
        	throw new SyMException(1001, ex);
        } catch (Exception ex) {
        	logger.log(Level.WARNING, "Caught Exception while deleting config data for given config data id: " + configDataId, ex);
        	throw new SyMException(1001, ex);
        }
    }
    
    public static List getTableNames(final Integer configId) {
        final List tableNameList = new ArrayList();
        // Switching on the Integer unboxes it, so the callers in this class check configId for
        // null first. Ids with no case fall to default and return an empty list, which the delete
        // and set methods treat as "nothing to do".
        switch (configId) {
            // This case uses the literal 100 rather than a ConfigConstants name. Its list includes
            // ConfigDataItem alongside the browser tables.
            case 100:{
                tableNameList.add("RegistryConfig");
                tableNameList.add("ConfigDataItem");
                tableNameList.add("IEFavoritesConfig");
                tableNameList.add("IEHomepageConfig");
                tableNameList.add("BrowserConfig");//No I18N
                tableNameList.add("BrowserConfigDetails");
                tableNameList.add("BrowserConfigDetailsExtn");//No I18N
                tableNameList.add("BrowserConfigParams");//No I18N
                break;
            }
            case ConfigConstants.MS_OFFICE:{
            	tableNameList.add("RegistryConfig");
            	break;
            }
            case ConfigConstants.DISPLAY:{
            	tableNameList.add("RegistryConfig");
            	tableNameList.add("DisplayConfig");
            	tableNameList.add("ScreensaverSettings");
            	break;
            }
            case ConfigConstants.DRIVE_MAP:{
            	tableNameList.add("DriveConfig");
            	tableNameList.add("DriveConfigExtn");
            	break;
            }
            case ConfigConstants.PATH:{
            	tableNameList.add("RegistryConfig");
            	break;
            }
            case ConfigConstants.ENVIRONMENT_VARIABLE:{
            	tableNameList.add("EnvVariableConfig");
            	break;
            }
            case ConfigConstants.FOLDER_REDIRECTION:{
            	tableNameList.add("RegistryConfig");
            	tableNameList.add("FolderRedirExtn");
            	tableNameList.add("FolderRedirOptions");
            	break;
            }
            case ConfigConstants.COMMON_FOLDER_REDIRECTION:{
            	tableNameList.add("RegistryConfig");
            	break;
            }
            case ConfigConstants.OUTLOOK:{
            	tableNameList.add("OutlookGenConfig");//No I18N
            	tableNameList.add("OutlookMailConfig");//No I18N
            	tableNameList.add("OutlookMsgConfig");//No I18N
            	tableNameList.add("OutlookSpellChkConfig");//No I18N
            	break;
            }
            case ConfigConstants.APPLICATION_LAUNCHER:{
            	tableNameList.add("AppLauncherConfig");
            	break;
            }
            case ConfigConstants.CUSTOM_REGISTRY:{
            	tableNameList.add("RegCustomKeyConfig");
            	tableNameList.add("RegCustomValueConfig");
            	tableNameList.add("ConfigDataItem");
            	tableNameList.add("RegConfigImportFile");
            	tableNameList.add("RegistryConfigCredMapping");
            	break;
            }
            case ConfigConstants.SECURITY_POLICIES:{
            	tableNameList.add("RegistryConfig");
            	break;
            }
            case ConfigConstants.GENERAL:{
            	tableNameList.add("GeneralConfig");
            	break;
            }
            case ConfigConstants.LEGAL_NOTICE:{
            	tableNameList.add("RegistryConfig");
            	break;
            }
            case ConfigConstants.SHORTCUT:{
            	tableNameList.add("ShortcutConfig");
            	break;
            }
            // Three message-box kinds fall through to one block and share MessageBoxConfig.
            case ConfigConstants.MESSAGE_BOX:
            case ConfigConstants.MESSAGEBOX_OSX:
            case ConfigConstants.MESSAGEBOX_LINUX:{
            	tableNameList.add("MessageBoxConfig");
            	break;
            }
            case ConfigConstants.SHARED_PRINTER:{
            	tableNameList.add("SharedPrinterAddConfig");
            	tableNameList.add("SharedPrinterDelConfig");
            	tableNameList.add("ConfigDataCredMapping");
            	break;
            }
            case ConfigConstants.IP_PRINTER:{
            	tableNameList.add("ConfigDataItem");
            	break;
            }
            case ConfigConstants.CUSTOM_SCRIPT:
            case ConfigConstants.CUSTOMSCRIPT_OSX:
            case ConfigConstants.CUSTOMSCRIPT_LINUX:{
            	tableNameList.add("CustomScriptConfig");
            	tableNameList.add("ScriptFileConfig");
            	tableNameList.add("ScriptCommandConfig");
            	tableNameList.add("ScriptConfigDependencyFiles");
            	tableNameList.add("ConfigDataCredMapping");
            	break;
            }
            case ConfigConstants.FIREWALL:{
            	tableNameList.add("FirewallConfig");
            	tableNameList.add("FirewallPortConfig");
            	break;
            }
            case ConfigConstants.SERVICE:{
            	tableNameList.add("ServiceConfig");
            	break;
            }
            case ConfigConstants.WINDOWS_INSTALLER:{
            	tableNameList.add("SWPackageConfig");
            	tableNameList.add("ConfigDataCredMapping");
            	break;
            }
            case ConfigConstants.ALERTS:{
            	tableNameList.add("AlertConfig");
            	break;
            }
            case ConfigConstants.USER_MGMT:{
            	tableNameList.add("LocalUserConfig");
            	break;
            }
            case ConfigConstants.GROUP_MGMT:{
            	tableNameList.add("LocalGroupConfig");
            	break;
            }
            case ConfigConstants.SCHEDULER:{
            	tableNameList.add("SchedulerConfig");
                break;
            }
            case ConfigConstants.POWER_MGMT:{
            	tableNameList.add("PwrMgmtConfig");
            	break;
            }
            case ConfigConstants.FILE_FOLDER:{
            	tableNameList.add("FileFolderConfig");
            	tableNameList.add("FileFolderConfigExtn");
            	tableNameList.add("FileFolderConfigCred");
            	break;
            }
            case ConfigConstants.PERMISSION_MGMT:{
            	tableNameList.add("PermissionConfig");
            	tableNameList.add("PermissionConfigExtn");
            	break;
            }
            case ConfigConstants.APPEARANCE_AND_PERSONALIZATION:{
            	tableNameList.add("ConfigDataItem");
            	tableNameList.add("FontSettings");//No I18N
            	tableNameList.add("DisplayConfig");
            	tableNameList.add("DisplayResolutionSettings");//No I18N
            	break;
            }
            case ConfigConstants.WIRELESS:{
            	tableNameList.add("ConfigDataItem");
            	tableNameList.add("WirelessConfig");
            	break;
            }
            case ConfigConstants.OUTLOOK_PROFILE:{
            	tableNameList.add("OutlookProfileAction");
            	tableNameList.add("OutlookProfileProps");
            	break;
            }
            case ConfigConstants.FILE_BACKUP:{
            	tableNameList.add("ConfigDataItem");
            	break;
            }
            case ConfigConstants.FONT:{
            	tableNameList.add("ConfigDataItem");
            	tableNameList.add("FontSettings");
            	break;
            }
            // The patch kinds list ConfigData itself. deleteSpecialConfig therefore marks the
            // ConfigData row of that config data, and setConfigDataID stamps it too.
            case ConfigConstants.PATCH_INSTALL:{
            	tableNameList.add("ConfigData");
            	break;
            }
            case ConfigConstants.SERVICEPACK_INSTALL:{
            	tableNameList.add("InstallSPConfig");
            	break;
            }
            case ConfigConstants.PATCH_UNINSTALL:{
            	tableNameList.add("ConfigData");
            	break;
            }
            case ConfigConstants.SCH_PATCH_SCAN:{
            	tableNameList.add("ScheduledScanConfig");
            	break;
            }
            case ConfigConstants.AUTO_PATCH_INSTALL:{
            	tableNameList.add("ConfigData");
            	break;
            }
            case ConfigConstants.SECURE_USB:{
            	tableNameList.add("SecureUSBConfig");
            	break;
            }
            // The three system-tool kinds all keep their details in SystemToolConfigData, each in
            // its own case with the same body.
            case ConfigConstants.DISK_DEFRAGMENTER:{
            	tableNameList.add("SystemToolConfigData");
            	break;                        	
            }
            case ConfigConstants.CHECK_DISK:{
            	tableNameList.add("SystemToolConfigData");
            	break;                        	
            }
            case ConfigConstants.CLEAN_UP_DISK:{
            	tableNameList.add("SystemToolConfigData");
            	break;                        	
            }            
            case ConfigConstants.MAC_PATCH_INSTALL:{
            	tableNameList.add("ConfigData");
            	break;
            }
            case ConfigConstants.SCH_MAC_PATCH_SCAN:{
            	tableNameList.add("ScheduledScanConfig");
            	break;
            }
            case ConfigConstants.AUTO_MAC_PATCH_INSTALL:{
            	tableNameList.add("ConfigData");
            	break;
            }
            case ConfigConstants.GATEKEEPER:{
            	tableNameList.add("ConfigData");
            	tableNameList.add("GateKeeperSettings");//No I18N
            	break;
            }
            case ConfigConstants.LOGINWINDOW:{
            	tableNameList.add("ConfigData");
            	tableNameList.add("LoginWindowsettings");//No I18N
            	break;
            }
            case ConfigConstants.SYSTEMPREFERENCE:{
            	tableNameList.add("ConfigData");
            	tableNameList.add("SystemPreferenceRestrictions");//No I18N
            	break;
            }
            case ConfigConstants.LOGINITEMS:{
            	tableNameList.add("ConfigData");
            	tableNameList.add("LoginItems_OSX");//No I18N
            	break;
            }
            case ConfigConstants.NETWORK_MOUNTS:{
            	tableNameList.add("ConfigData");
            	tableNameList.add("NetworkMount");//No I18N
            	break;
            }
            case ConfigConstants.ENERGYSAVER:{
            	tableNameList.add("ConfigData");
            	tableNameList.add("EnergySaverSettings_OSX");//No I18N
            	break;
            }
            case ConfigConstants.FONTS:{
            	tableNameList.add("ConfigData");
            	tableNameList.add("Fonts_OSX"); //No I18N
            	break;
            }
            case ConfigConstants.WEBCLIPS_OSX:{
            	tableNameList.add("ConfigData");
            	tableNameList.add("Webclips_OSX");//No I18N
            	break;
            }
            case ConfigConstants.MAC_INSTALLER:{
            	tableNameList.add("SWPackageConfig");
            	break;
            }
            case ConfigConstants.WINDOWS_PUBLISHER:{
            	tableNameList.add("SWPublishPkgConfig");
            	break;
            }
            case ConfigConstants.ACTION_CONFIG:{
                tableNameList.add("ActionConfig");
                tableNameList.add("UninstallSoftwareAction");
                tableNameList.add("KillProcessAction");
                break;
            }
            case ConfigConstants.LINUX_PATCH_INSTALL:{
            	tableNameList.add("ConfigData");
            	break;
            }
            case ConfigConstants.SCH_LINUX_PATCH_SCAN:{
            	tableNameList.add("ScheduledScanConfig");
            	break;
            }
            case ConfigConstants.AUTO_LINUX_PATCH_INSTALL:{
            	tableNameList.add("ConfigData");
            	break;
            }
            case ConfigConstants.LINUX_INSTALLER:{
            	tableNameList.add("SWPackageConfig");
            	break;
            }
            case ConfigConstants.INV_SCAN_TASK:{
                tableNameList.add("ScheduledScanConfig");//No I18N
                break;
            }
            default:
                break;
        }
        return tableNameList;
    }
    
    /**
     * Package-private. These tables are matched by CONFIG_DATA_ITEM_ID, which is what the item
     * overload of deleteSpecialConfig expects.
     */
    static List getTableNamesForConfigItem(final Integer configId){
        final List tableNameList = new ArrayList();
        switch (configId) {
        	case ConfigConstants.IP_PRINTER:{
            	tableNameList.add("IPPrinterConfig");
            	break;
            }
            case ConfigConstants.FIREWALL:{
            	tableNameList.add("AdvancedFirewallConfiguration");
            	tableNameList.add("FirewallRule");
            	tableNameList.add("FirewallRuleProperty");            	
            	break;
            }
            case ConfigConstants.POWER_MGMT:{
            	tableNameList.add("PowerMgmtConfig");
            	break;
            }
            case ConfigConstants.FILE_FOLDER:{
            	tableNameList.add("DCFileFolderConfig");//No I18N
            	tableNameList.add("DCFileFolderConfigExtn");
            	tableNameList.add("DCFFConfigSrcDetails");
            	tableNameList.add("ConfigDataItemCred");
            	tableNameList.add("ConfigDataItemCredMapping");
            	break;
            }
            case ConfigConstants.FILE_BACKUP:{
            	tableNameList.add("FileBackupConfig");//No I18N
            	break;
            }
            case ConfigConstants.ANNOUNCEMENT:{
            	tableNameList.add("AnnouncementToolConfig");//No I18N
            	break;
            }
            default:
                break;
        }
        return tableNameList;
    }
    
    /**
     * Only ACTION_CONFIG has filter tables; any other id returns an empty list.
     */
    private static List getTableNamesForFilter(final Integer configId) {
        final List tableNameList = new ArrayList();
        switch (configId) {
            case ConfigConstants.ACTION_CONFIG:{
                tableNameList.add("ActionConfig");
                tableNameList.add("ActionConfigToFilterRel");
                break;
            }
            default:
                break;
        }
        return tableNameList;
    }
    
    public static DataObject setConfigDataID(final DataObject configDO, final Long configDataId, final Integer configId) throws SyMException {
        try {
        	if (configId == null) {
        		logger.log(Level.WARNING, "setConfigDataID(): ConfigId is null for config data id: " + configDataId);
        		return configDO;
        	}
        	// Stamps the new CONFIG_DATA_ID on each detail table of the kind, except for names in
        	// the exclusion list below.
        	final List tableNameList = getTableNames(configId);
        	for (int i = 0; i < tableNameList.size(); i++) {
        		final String tableName = (String) tableNameList.get(i);
        		// Example for CUSTOM_REGISTRY: RegCustomKeyConfig, RegCustomValueConfig,
        		// ConfigDataItem and RegistryConfigCredMapping are stamped, while
        		// RegConfigImportFile is skipped.
        		if (!tableName.equals("PermissionConfigExtn") && !tableName.equals("DCFileFolderConfigExtn") && !tableName.equals("ConfigDataItemCred") && !tableName.equals("FontSettings") && !tableName.equals("RegConfigImportFile") && !tableName.equals("IEFavoritesConfig") && !tableName.equals("ActionConfigToFilterRel") &&  !tableName.equals("Filter") ) {
        			DBUtil.setColumnValue(configDO, tableName, "CONFIG_DATA_ID", configDataId);
        		}        		
        	}
        	// Only the DataObject is changed; nothing is written to the database here.
        	return configDO;
        } catch (DataAccessException ex) {
        	logger.log(Level.WARNING, "Caught DataAccessException while deleting config data for given config data id: " + configDataId, ex);
        	throw new SyMException(1001, ex);
        } catch (Exception ex) {
        	logger.log(Level.WARNING, "Caught Exception while deleting config data for given config data id: " + configDataId, ex);
        	throw new SyMException(1001, ex);
        }
    }
    
    public static DataObject setFilterID(final DataObject configDO, final Long configDataId, final Integer configId) throws SyMException {
        try {
        	if (configId == null) {
        		logger.log(Level.WARNING, "setConfigDataID(): ConfigId is null for config data id: " + configDataId);
        		return configDO;
        	}
        	// For ACTION_CONFIG the list is ActionConfig and ActionConfigToFilterRel. Neither name
        	// is excluded, so both get CONFIG_DATA_ID. The DataObject is changed in memory only.
        	final List tableNameList = getTableNamesForFilter(configId);
        	for (int i = 0; i < tableNameList.size(); i++) {
        		final String tableName = (String) tableNameList.get(i);
        		if (!tableName.equals("Filter") && !tableName.equals("FilterExpression") && !tableName.equals("FilterComponentExpr") && !tableName.equals("FilterComponentParams") 
                		 && !tableName.equals("UninstallSoftwareAction") && !tableName.equals("KillProcessAction") ) {
        			DBUtil.setColumnValue(configDO, tableName, "CONFIG_DATA_ID", configDataId);
        		}        		
        	}
        	return configDO;
        } catch (DataAccessException ex) {
        	logger.log(Level.WARNING, "Caught DataAccessException while deleting config data for given config data id: " + configDataId, ex);
        	throw new SyMException(1001, ex);
        } catch (Exception ex) {
        	logger.log(Level.WARNING, "Caught Exception while deleting config data for given config data id: " + configDataId, ex);
        	throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Returns List of configurations for the given collection id.
     * @param collectionId
     * @return
     * @throws SyMException
     */
    public static List getConfigurations(final Long collectionId) throws SyMException {
        logger.log(Level.INFO, "getConfigurations() invoked with collection id: " + collectionId);
        final List configList = new ArrayList();
        try {
            final String relTblName = "CfgDataToCollection";
            SelectQuery selectQuery = new SelectQueryImpl(new Table("CfgDataToCollection"));
            final Column col = Column.getColumn(relTblName, "COLLECTION_ID");
            selectQuery.addSelectColumn(new Column(null, "*"));
	        final Criteria criteria = new Criteria(col, collectionId, QueryConstants.EQUAL);
	        selectQuery.setCriteria(criteria);

            // Ascending ORDER_OF_EXECUTION fixes the list order, so index i holds the i-th
            // configuration to run in the collection.
            final SortColumn sortColumn = new SortColumn("CfgDataToCollection", "ORDER_OF_EXECUTION", true);
            selectQuery.addSortColumn(sortColumn);
            
            final DataObject collRelDO = SyMUtil.getPersistence().get(selectQuery);
            if (!collRelDO.isEmpty()) {
                for (Iterator rows = collRelDO.getRows(relTblName); rows.hasNext();) {
                    final Row row = (Row) rows.next();
                    final Long cfgDataId = (Long) row.get("CONFIG_DATA_ID");
                    // Each link yields one full DataObject from its own query. A failure on any
                    // link aborts the whole call with SyMException 1001.
                    configList.add(getConfigurationDO(cfgDataId));
                }
            }
        } catch (DataAccessException ex) {
        	logger.log(Level.SEVERE, "Error while retrieving configurations for collection id: " + collectionId, ex);
            throw new SyMException(1001, ex);
        } catch (Exception ex2) {
        	logger.log(Level.SEVERE, "Error while retrieving configurations for collection id: " + collectionId, ex2);
            throw new SyMException(1001, ex2);
        }
        logger.log(Level.FINEST, "Returning ConfigData list for given collectionId: " + collectionId + " is: " + configList);
        return configList;
    }

    /**
     * Returns Configuration DataObject for the given configDataId from the DB.
     * @param configDataId
     * @return
     * @throws SyMException
     */
    public static DataObject getConfigurationDO(final Long configDataId) throws SyMException {
        SelectQuery query = null;
        try {
            // Despite its name, configType holds CONFIG_ID, which selects the query shape from
            // ConfigQueryUtil.
            final Integer configType = (Integer) DBUtil.getValueFromDB("ConfigData", "CONFIG_DATA_ID", configDataId, "CONFIG_ID");
            query = ConfigQueryUtil.getConfigDataQuery(configType);
	        final Column col = Column.getColumn("ConfigData", "CONFIG_DATA_ID");
	        final Criteria criteria = new Criteria(col, configDataId, QueryConstants.EQUAL);
            // The criterion on CONFIG_DATA_ID limits the query to this one configuration.
            query.setCriteria(criteria);
            query.addSelectColumn(new Column(null, "*"));
            logger.log(Level.FINEST, "Config Select Query: " + query + " for fetching configuration with config data id: " + configDataId);
            final DataObject resultDO = SyMUtil.getPersistence().get(query);
            return resultDO;
        } catch (Exception ex) {
            // Every failure becomes SyMException 1001, and the log includes the query text when it
            // was built.
            logger.log(Level.WARNING, "Caught Exception while retrieving ConfigData for given configDataId: " + configDataId + " query used: " + query, ex);
            throw new SyMException(1001, ex);
        }
    }
    
    public static DataObject getConfigDataItemsDO(final int configID, final Long configDataItemID) throws SyMException {
        SelectQuery query = null;
        try {
            // Same query shape as getConfigurationDO, but the caller supplies the CONFIG_ID and
            // rows are selected by CONFIG_DATA_ITEM_ID.
            query = ConfigQueryUtil.getConfigDataQuery(configID);
	        Column col = Column.getColumn("ConfigDataItem", "CONFIG_DATA_ITEM_ID");
	        Criteria criteria = new Criteria(col, configDataItemID, QueryConstants.EQUAL);
            query.setCriteria(criteria);
            query.addSelectColumn(new Column(null, "*"));
            logger.log(Level.FINEST, "Config Select Query: {0} for fetching configuration with config data item id: {1}", new Object[]{query, configDataItemID});
            final DataObject resultDO = SyMUtil.getPersistence().get(query);
            return resultDO;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught Exception while retrieving ConfigData for given configDataId: " + configDataItemID + " query used: " + query, ex);
            throw new SyMException(1001, ex);
        }
    }

	/**
	 * Checks whether the collection contains the given configuration or not.
	 * 
	 * @param collectionID
	 * @param configID
	 * @return
	 * @throws com.me.devicemanagement.framework.server.exception.SyMException
	 */
	public static boolean isCollectionContainsConfig(Long collectionID, int configID) throws SyMException {
		boolean containsConfig = false;
		try {
			// Loads every configuration DataObject of the collection, so the cost grows with the
			// number of configurations it holds.
			List configDOList = getConfigurations(collectionID);
			for (int i = 0; i < configDOList.size(); i++) {
				DataObject configDO = (DataObject) configDOList.get(i);
				Integer confID = (Integer) configDO.getFirstValue("ConfigData", "CONFIG_ID");
				// confID is unboxed for the comparison, and the loop stops at the first match.
				if (confID == configID) {
					containsConfig = true;
					break;
				}
			}
		} catch (DataAccessException ex) {
			// Only DataAccessException from getFirstValue is caught here; a SyMException from
			// getConfigurations passes straight through.
			logger.log(Level.WARNING, "Exception while checking whether the collection with collectionID:" + collectionID + " contains Configuration with the config id ." + configID, ex);
			throw new SyMException(1001, "Exception while checking whether the collection contains config.", ex);
		}
		return containsConfig;
	}

	/**
	 * Prefixes "::" to every string value containing ':' in the dataobject.
	 * 
	 * @param dataObject
	 * @return
	 * @throws DataAccessException
	 */
	public static DataObject checkColonInDO(final DataObject dataObject) throws DataAccessException {
		logger.log(Level.INFO, "Adding two colons in the begening of each string with colon....");
		// Every table in the DataObject is processed, and the same instance is returned with its
		// rows changed in place.
		final List tableNames = dataObject.getTableNames();
		final Iterator tableIterator = tableNames.iterator();
		while (tableIterator.hasNext()) {
			final String tableName = (String) tableIterator.next();
			checkColonInTable(dataObject, tableName);
		}
		return dataObject;
	}

	/**
	 * Prefixes "::" to every string value containing ':' in the rows of the
	 * given table.
	 *
	 * @param dataObject
	 * @param tableName
	 * @return
	 * @throws DataAccessException
	 */
	private static DataObject checkColonInTable(final DataObject dataObject, final String tableName) throws DataAccessException {
		Iterator rowIterator = dataObject.getRows(tableName);
		boolean rowChanged = false;
		while (rowIterator.hasNext()) {
			rowChanged = false;
			final Row row = (Row) rowIterator.next();
			final List columnNames = row.getColumns();
			final Iterator columnIterator = columnNames.iterator();
			while (columnIterator.hasNext()) {
				final String columnName = (String) columnIterator.next();
				final Object columnContent = row.get(columnName);
				if (columnContent instanceof String) {
					String content = (String) columnContent;
					// Example: "a:b" becomes "::a:b", while "ab" is untouched. Running again on
					// the result adds another prefix ("::::a:b"), so each value must pass through
					// only once.
					if (content.indexOf(":") != -1) {
						content = "::" + content;
						row.set(columnName, content);
						rowChanged = true;
						logger.log(Level.INFO, "Added :: for table-" + tableName + " column-" + columnName + " value-" + content);
					}
				}
				// rowChanged is reset for each row; once set, updateRow marks the row modified in
				// the DataObject.
				if (rowChanged) {
					dataObject.updateRow(row);
				}
			}
		}
		return dataObject;
	}
	
	/**
	 * To get collection status for given collection id
	 * 
	 * @param collectionID
	 * @param resourceID
	 * @param status
	 * @return Status
	 * @throws Exception
	 */
	public static int getCollectionStatusCountForTarget(final Long collectionID, final Long resourceID, final int status) throws Exception {
		int recordCount = 0;
		final String tableName = "CfgDataToCollection";        	
		logger.log(Level.INFO,"Status query for collection execution status called.....");		
		final SelectQuery query = new SelectQueryImpl(new Table(tableName));
		query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"},Join.INNER_JOIN));
		// Joining CollnToResources limits the count to config data of collections that target the
		// resource.
		query.addJoin(new Join("CfgDataToCollection", "CollnToResources", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
		final Criteria tempCrt1 = new Criteria(new Column("CollnToResources", "RESOURCE_ID"), new Column("UpdatedConfigHistory", "RESOURCE_ID"), QueryConstants.EQUAL);
		final Criteria tempCrt2 = new Criteria(new Column("ConfigData", "CONFIG_DATA_ID"), new Column("UpdatedConfigHistory", "CONFIG_DATA_ID"), QueryConstants.EQUAL);
		// The history join must match both resource and config data. Because it is a left join,
		// configurations with no history for the resource still appear, with null status columns.
		query.addJoin(new Join("ConfigData", "UpdatedConfigHistory", tempCrt2.and(tempCrt1), Join.LEFT_JOIN));			
		query.addJoin(new Join("UpdatedConfigHistory", "AppliedConfigHistory", new String[]{"HISTORY_ID"}, new String[]{"HISTORY_ID"},Join.LEFT_JOIN));
		query.addJoin(new Join("AppliedConfigHistory", "ConfigStatusDefn", new String[]{"STATUS"}, new String[]{"STATUS_ID"},Join.LEFT_JOIN));
		
		Criteria criteria = new Criteria(new Column("CfgDataToCollection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
		Criteria crit = new Criteria(new Column("CollnToResources", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
		// status 0 means no status filter, so every config data of the collection is counted for
		// the resource.
		if (status != 0) {
			Criteria crt = new Criteria(new Column("AppliedConfigHistory", "STATUS"), status, QueryConstants.EQUAL);
			// For status 12, rows with no applied history (null STATUS) count too. Example: three
			// configs, two with STATUS 12 and one with no history; status 12 gives 3, status 0
			// gives 3, and any other status gives 0.
			if(status == 12){
				crt = crt.or(new Criteria(new Column("AppliedConfigHistory", "STATUS"), null, QueryConstants.EQUAL));
			}
			crit = crit.and(crt);
		}
		criteria = criteria.and(crit);
		query.setCriteria(criteria);
		// COUNT of CONFIG_DATA_ID produces a single aggregate row.
		Column selCol = new Column("CfgDataToCollection","CONFIG_DATA_ID");
		selCol = selCol.count();
		query.addSelectColumn(selCol);
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		try{
			conn = relapi.getConnection();
			DataSet ds = relapi.executeQuery(query, conn);
			while (ds.next()){
				Object value = ds.getValue(1);
				if(value != null){
					recordCount = (Integer) value;
				}				
			}
			ds.close();
		}catch(QueryConstructionException ex){
			// Query errors are logged and the method returns 0, so a failure reads the same as "no
			// matches".
			logger.log(Level.SEVERE,"Caught exception while retrieving target resources count for collectionID : "+ collectionID + " resourceID : " + resourceID + " status : " + status, ex);				
		}catch(SQLException ex){
			logger.log(Level.SEVERE,"Caught exception while retrieving target resources count for collectionID : "+ collectionID + " resourceID : " + resourceID + " status : " + status, ex);			
		}finally{
			try{
				if(conn != null){
					conn.close();
				}
			}catch(SQLException ex){
				logger.log(Level.SEVERE,"Caught exception while retrieving target resources count for collectionID : "+ collectionID + " resourceID : " + resourceID + " status : " + status, ex);				
			}
		}		
		return recordCount;		
	}

	public static DataObject fetchCustomerToScriptDetails(final String[] customerNames) throws SyMException {
		 try {
			// An empty DataObject is filled in place by the two helpers; nothing is written to the
			// database.
			DataObject finalDO = SyMUtil.getPersistence().constructDataObject();
	        	 // The per-customer links are added first. The next call then pairs every
	        	 // all-customers script with each given name.
	        	 getScriptToCustomerRel(customerNames, finalDO);
	             //Add the scripts marked for all customers (IS_FOR_ALL_CUSTOMERS => true) to each given customer
	             updateScriptsToCustomerRelForSDPMSP(customerNames, finalDO);                    
                return finalDO;
	      }  catch (DataAccessException ex) {
	           logger.log(Level.WARNING, "Caught DataAccessException while sending the script details to SDPMSP.",ex);
	           throw new SyMException(1001, ex);
	      }catch (Exception ex) {
	          logger.log(Level.WARNING, "Caught RemoteException while sending the script details to SDPMSP.",ex);
	          throw new SyMException(1001, ex);
	      }
	}

	 private static void updateScriptsToCustomerRelForSDPMSP(String[] customerNames, DataObject finalDO) throws Exception {
		   SelectQuery query = new SelectQueryImpl(new Table("ScriptRepo"));
           ArrayList<Column> columnList = new ArrayList<Column>();
           columnList.add(new Column("ScriptRepo", "SCRIPT_ID"));
           columnList.add(new Column("ScriptRepo", "IS_FOR_ALL_CUSTOMERS"));
           query.addSelectColumns(columnList);
           // Only scripts with IS_FOR_ALL_CUSTOMERS true are read.
           Criteria allCusNameCri = new Criteria(Column.getColumn("ScriptRepo",
                    "IS_FOR_ALL_CUSTOMERS"), true,QueryConstants.EQUAL);
			
			query.setCriteria(allCusNameCri);
			DataObject data = SyMUtil.getPersistence().get(query);
			Iterator itr = data.getRows("ScriptRepo");
	           while (itr.hasNext()) {
	            	Row scriptRow = (Row) itr.next(); 
	            	// A null names array adds nothing. Example: two flagged scripts and the names
	            	// {x, y} add four rows.
	            	if (customerNames != null) {
	            		for (int i = 0; i < customerNames.length; i++) {
		       	    		 Row newScriptToCusRelRow = new Row("ScriptRepoToCustomerRel");
		   	    				newScriptToCusRelRow.set("SCRIPT_ID", scriptRow.get("SCRIPT_ID"));
		   	    				// CUSTOMER_ID here holds the given customer name, not a numeric
		   	    				// id, matching the rows built by getScriptToCustomerRel.
		   	    				newScriptToCusRelRow.set("CUSTOMER_ID", customerNames[i]);
		   	    				finalDO.addRow(newScriptToCusRelRow);
		       	    	}
           	       }
	           }
	 }
	private static void getScriptToCustomerRel(final String[] customerNames,
			final DataObject finalDO) throws Exception {
		// Starts from scripts not flagged for all customers; the other helper handles the flagged
		// ones.
		Criteria allCusNameCri = new Criteria(Column.getColumn("ScriptRepo",
                "IS_FOR_ALL_CUSTOMERS"), false,QueryConstants.EQUAL);
		// With names given, only links to customers whose CUSTOMER_NAME is in the list are read.
		// With null, links to every customer are read.
		if (customerNames != null) {
			final ArrayList<String> nameList = new ArrayList<String>(Arrays.asList(customerNames));
            final Criteria cusNameCri = new Criteria(Column.getColumn("CustomerInfo",
                        "CUSTOMER_NAME"), nameList.toArray(),QueryConstants.IN);
			allCusNameCri = allCusNameCri.and(cusNameCri);
		} 
		SelectQuery query = new SelectQueryImpl(new Table("ScriptRepo"));
      	ArrayList<Column> columnList = new ArrayList<Column>();
      	columnList.add(new Column("ScriptRepo", "SCRIPT_ID"));
      	columnList.add(new Column("ScriptRepoToCustomerRel", "SCRIPT_ID"));
      	columnList.add(new Column("ScriptRepoToCustomerRel", "CUSTOMER_ID"));
      	columnList.add(new Column("CustomerInfo", "CUSTOMER_NAME"));
      	columnList.add(new Column("CustomerInfo", "CUSTOMER_ID"));
      	query.addSelectColumns(columnList);
      	query.addJoin(new Join("ScriptRepo", "ScriptRepoToCustomerRel",
                    new String[] { "SCRIPT_ID" }, new String[] { "SCRIPT_ID" },
                    Join.INNER_JOIN));
      	query.addJoin(new Join("ScriptRepoToCustomerRel", "CustomerInfo",
                    new String[] { "CUSTOMER_ID" }, new String[] { "CUSTOMER_ID" },
                    Join.INNER_JOIN));
		query.setCriteria(allCusNameCri);
		DataObject dataObject = SyMUtil.getPersistence().get(query);
		Iterator itr = dataObject.getRows("ScriptRepo");
      	while (itr.hasNext()) {
       		Row scriptRow = (Row) itr.next();
       	
       			// For each script, the relation row and then its CustomerInfo row are looked up
       			// inside the fetched DataObject, not by new queries.
       			final Criteria customerCri = new Criteria(
       					new Column("ScriptRepoToCustomerRel", "SCRIPT_ID"),
       					scriptRow.get("SCRIPT_ID"), QueryConstants.EQUAL);
       			  // getRow returns a single matching row, so each script yields at most one output
       			  // row here.
       			  Row scriptToCusRow = dataObject.getRow("ScriptRepoToCustomerRel",
       					customerCri);
       			if(scriptToCusRow != null){
       				
	       				final Criteria customerInfoCri = new Criteria(
	       						new Column("CustomerInfo", "CUSTOMER_ID"),
	       						scriptToCusRow.get("CUSTOMER_ID"), QueryConstants.EQUAL);
	       				Row customerInfo = dataObject.getRow("CustomerInfo",
	       						customerInfoCri);
	       				   
	       				Row newScriptToCusRelRow = new Row("ScriptRepoToCustomerRel");
	       	       		newScriptToCusRelRow.set("SCRIPT_ID", scriptRow.get("SCRIPT_ID"));
	       	       		// The customer's name is stored in CUSTOMER_ID in place of the numeric id.
	       	       		newScriptToCusRelRow.set("CUSTOMER_ID", customerInfo.get("CUSTOMER_NAME"));
	       	       		finalDO.addRow(newScriptToCusRelRow);
       			}
   		}
	}

	 /**
      * This method is used to fetch all the available scripts details.
      *
      * @return DataObject containing the id, name and description of the scripts.
      * @throws SyMException
      */
     public static DataObject getScriptNamesDataObject()
         throws SyMException {
         try {
             //fetch script names
             Table scriptDetail = new Table("ScriptRepo", "ScriptDetails");

             // Reads the id, name and description of every script, with no filter, through the
             // alias ScriptDetails.
             SelectQuery query = new SelectQueryImpl(scriptDetail);

             query.addSelectColumn(Column.getColumn("ScriptDetails", "SCRIPT_ID"));
             query.addSelectColumn(Column.getColumn("ScriptDetails", "SCRIPT_NAME"));
	     query.addSelectColumn(Column.getColumn("ScriptDetails", "DESCRIPTION"));
             DataObject dataObject = SyMUtil.getPersistence().get(query);
             
             logger.log(Level.FINEST, "Script names fetched...");

             return dataObject;
         } catch (DataAccessException ex) {
             logger.log(Level.WARNING,
                 "Caught DataAccessException while initializing Form for Custom Script.",
                 ex);
             throw new SyMException(1001, ex);
         }  catch (Exception ex) {
             logger.log(Level.WARNING,
                 "Caught RemoteException while initializing Form for Custom Script.",
                 ex);
             throw new SyMException(1001, ex);
         }
     }
     
    
    /**
     * Update ConfigRowItem in the given dataobject
     * 1. Remove deleted config data item
     * 2. Add new config data item
     * @param configDOFromDB
     * @param configDO
     * @param configDataId
     * @param configDataItemIdList
     * @param configId
     * @param modifiedConfigDataIDList
     * @return
     * @throws SyMException
     */
    public static DataObject updateConfigDataItemRows(DataObject configDOFromDB, DataObject configDO, final Long configDataId, final List configDataItemIdList, final Integer configId, List modifiedConfigDataIDList) throws SyMException {
        try {
        	if (configId == null) {
        		logger.log(Level.WARNING, "updateConfigDataItemRows(): ConfigId is null for config data id: " + configDataId);
        		return configDOFromDB;
        	}
                ArrayList diffConfigIDList = new ArrayList();
                ArrayList existConfigIDList = new ArrayList();
                // Splits the old item ids. Ids absent from modifiedConfigDataIDList are to be
                // removed; ids present are kept and taken out of that list, so afterwards it holds
                // only new ids. Example: old [1,2,3] and modified [2,3,4] give removed [1], kept
                // [2,3], modified [4].
                for(int i=0;i<configDataItemIdList.size(); i++){
                    Long oldConfigDataItemId = (Long)configDataItemIdList.get(i);
                    try{
                        if(!modifiedConfigDataIDList.contains(oldConfigDataItemId)){
                            diffConfigIDList.add(oldConfigDataItemId);
                        }else{
                            existConfigIDList.add(oldConfigDataItemId);
                            // This changes the caller's list. The Long argument selects
                            // remove(Object), not remove by index.
                            modifiedConfigDataIDList.remove(oldConfigDataItemId);
                        }
                    }catch(Exception e){
                        logger.log(Level.WARNING, "Caught Exception while deleting config data for given config data id: " + oldConfigDataItemId, e);
                    }
                }
                logger.log(Level.WARNING,"diffConfigIDList  {0}",diffConfigIDList);
                logger.log(Level.WARNING, "existConfigIDList {0}",existConfigIDList);
                logger.log(Level.WARNING, "modifiedConfigDataIDList {0}",modifiedConfigDataIDList);
        	boolean updated = false;
                Column col = Column.getColumn("ConfigDataItem", "CONFIG_DATA_ITEM_ID");
                // Removed items are marked deleted and persisted by one update, whose result
                // replaces configDOFromDB.
                if(diffConfigIDList.size()>0){
                    Criteria criteria = new Criteria(col, diffConfigIDList.toArray(), QueryConstants.IN);
                    configDOFromDB.deleteRows("ConfigDataItem", criteria);
                    updated = true;
                }
        	if (updated) {
                    configDOFromDB = SyMUtil.getPersistence().update(configDOFromDB);
        	}
                logger.log(Level.WARNING, "updateConfigDataItemRows() After delete remover data item");
                // New rows are copied only while some new id remains.
                if(modifiedConfigDataIDList.size()>0){
                    //Set the added data item with config data id
                    Criteria addedIDCriteria = new Criteria(col,existConfigIDList.toArray(), QueryConstants.NOT_IN);
                    Iterator iterator = configDO.getRows("ConfigDataItem",addedIDCriteria);
                    while(iterator.hasNext()){
                        Row row = (Row)iterator.next();
                        row.set("CONFIG_DATA_ID",configDataId);
                        // Added rows are not persisted here; the caller must save the returned
                        // DataObject.
                        configDOFromDB.addRow(row);
                        logger.log(Level.WARNING, "updateConfigDataItemRows() row has been added in configDOFromDB");
                    }
                }
                logger.log(Level.WARNING, "updateConfigDataItemRows() After add data item");
        	return configDOFromDB;
        } catch (DataAccessException ex) {
        	logger.log(Level.WARNING, "Caught DataAccessException while deleting config data item for given config data id: " + configDataId, ex);
        	throw new SyMException(1001, ex);
        } catch (Exception ex) {
        	logger.log(Level.WARNING, "Caught Exception while deleting config data for given config data id: " + configDataId, ex);
        	throw new SyMException(1001, ex);
        }
    }
    
    public static DataObject setConfigDataItemID(final DataObject configDO, final Long configDataId, final Long configDataItemId, final Integer configId) throws SyMException {
        try {
        	if (configId == null) {
        		logger.log(Level.WARNING, "setConfigDataID(): ConfigId is null for config data id: " + configDataId);
        		return configDO;
        	}
        	// Same stamping as setConfigDataID but with a shorter exclusion list: FontSettings,
        	// RegConfigImportFile and IEFavoritesConfig are stamped here, although setConfigDataID
        	// skips them.
        	final List tableNameList = getTableNames(configId);
        	for (int i = 0; i < tableNameList.size(); i++) {
        		final String tableName = (String) tableNameList.get(i);
        		if (!tableName.equals("PermissionConfigExtn") && !tableName.equals("DCFileFolderConfigExtn") && !tableName.equals("ConfigDataItemCred")) {
        			DBUtil.setColumnValue(configDO, tableName, "CONFIG_DATA_ID", configDataId);
        		}        		
        	}
        	return configDO;
        } catch (DataAccessException ex) {
        	logger.log(Level.WARNING, "Caught DataAccessException while deleting config data for given config data id: " + configDataId, ex);
        	throw new SyMException(1001, ex);
        } catch (Exception ex) {
        	logger.log(Level.WARNING, "Caught Exception while deleting config data for given config data id: " + configDataId, ex);
        	throw new SyMException(1001, ex);
        }
    }
    
    public static List getConfigDataItemConfigIDList(){
        // Builds a fresh list on each call, so callers may change it without affecting other
        // calls.
        List configIDList = new ArrayList();
        configIDList.add(120);
        configIDList.add(130);
        configIDList.add(133);
        configIDList.add(251);
        configIDList.add(129);
        configIDList.add(122);
        configIDList.add(136);
        return configIDList;
    }
    
    public static boolean isConfigDataItemExtented(final Integer configId){
        List configIDList = getConfigDataItemConfigIDList();
        // contains uses equals on autoboxed Integers, so 120 matches Integer 120, and a null
        // configId returns false.
        boolean isConfigDataItemExtented = configIDList.contains(configId);       
        return isConfigDataItemExtented;
    }
    
    public static DataObject updateCollectionModifiedTimeToSeconds(DataObject actualDO){
        try { 
            Iterator rowIterator = actualDO.getRows("Collection");
            while (rowIterator.hasNext()) {
                Row row = (Row) rowIterator.next();
                Long timeInms = (Long)row.get("MODIFIED_TIME");
                // Integer division drops the milliseconds: 12345 becomes 12. Running this twice
                // divides again. The change stays in the DataObject until the caller persists it.
                row.set("MODIFIED_TIME", timeInms/1000);
                actualDO.updateRow(row);
            }
        } catch (Exception ee) {
            // A null MODIFIED_TIME throws when unboxed. The catch prints the error, and any
            // Collection rows after it are left unconverted.
            ee.printStackTrace();
        }
        return actualDO;
    }
    
    public static int getDefaultStatus(Long collectionId){
        // Default status 12 is returned unless the collection is an announcement or the check
        // fails.
        int status= 12;
        try {
            boolean announcement = AnnouncementUtil.getInstance().isAnnouncement(collectionId);
            // Announcement collections get status 76. An exception from the check keeps 12.
            if (announcement) {
                status = 76;
                logger.log(Level.INFO, " collectionID {0} is Announcement.so set default status is YET_TO_BE_SCHEDULED", collectionId);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception In getDefaultStatus in TargetsUpdateUtil for collectionID-> "+collectionId,e);
        }
        return status;
    }
    
    /**
     * Returns List of configurations DataItems for the given collection id.
     * @param collectionId
     * @return
     * @throws SyMException
     */
    public static List getConfigurationdataItems(final Long collectionId) throws SyMException {
        logger.log(Level.INFO, "getConfigurationdataItems() invoked with collection id: " + collectionId);
        final List configList = new ArrayList();
        try {
            final String relTblName = "CfgDataToCollection";
            SelectQuery selectQuery = new SelectQueryImpl(new Table("CfgDataToCollection"));
            final Column col = Column.getColumn(relTblName, "COLLECTION_ID");
            selectQuery.addSelectColumn(new Column(null, "*"));
	        final Criteria criteria = new Criteria(col, collectionId, QueryConstants.EQUAL);
	        selectQuery.setCriteria(criteria);

            final SortColumn sortColumn = new SortColumn("CfgDataToCollection", "ORDER_OF_EXECUTION", true);
            selectQuery.addSortColumn(sortColumn);
            final DataObject collRelDO = SyMUtil.getPersistence().get(selectQuery);
            final String relTblForDataItem = "ConfigDataItem";
	        // One item query object is reused for every config data row, and setCriteria swaps in
	        // the CONFIG_DATA_ID filter on each pass.
	        SelectQuery selectQueryforDataItem = new SelectQueryImpl(new Table("ConfigDataItem"));
            final Column colForDataItem = Column.getColumn(relTblForDataItem, "CONFIG_DATA_ID");
            selectQueryforDataItem.addSelectColumn(new Column(null, "*"));
            
            if (!collRelDO.isEmpty()) {
                for (Iterator rows = collRelDO.getRows(relTblName); rows.hasNext();) {
                    final Row row = (Row) rows.next();
                    final Long cfgDataId = (Long) row.get("CONFIG_DATA_ID");
    	            Criteria criteriaForDataItem = new Criteria(colForDataItem, cfgDataId, QueryConstants.EQUAL);
    	            selectQueryforDataItem.setCriteria(criteriaForDataItem);

    	            SortColumn sortColumnforDataItem = new SortColumn("ConfigDataItem", "EXECUTION_ORDER", true);
    	            selectQueryforDataItem.addSortColumn(sortColumnforDataItem);
    	            final DataObject collRelDO1 = SyMUtil.getPersistence().get(selectQueryforDataItem);
    	            if (!collRelDO1.isEmpty()) {
    	                for (Iterator rows1 = collRelDO1.getRows(relTblForDataItem); rows1.hasNext();) {
    	                    final Row row1 = (Row) rows1.next();
    	                    final Long cfgDataitemid = (Long) row1.get("CONFIG_DATA_ITEM_ID");
    	                    
    	                    // CONFIG_ID is looked up for each item and selects the query shape in
    	                    // getConfigDataItemsDO.
    	                    final Integer configType = (Integer) DBUtil.getValueFromDB("ConfigData", "CONFIG_DATA_ID", cfgDataId, "CONFIG_ID");
    	                    DataObject obj=getConfigDataItemsDO(configType.intValue(), cfgDataitemid);
    	                    
    	                    // Result order follows the ORDER_OF_EXECUTION of the config data, then
    	                    // the EXECUTION_ORDER of the items within each.
    	                    configList.add(obj);
    	                }
    	            }
                    
                }
            }
        } catch (DataAccessException ex) {
        	logger.log(Level.SEVERE, "Error while retrieving getConfigurationdataItems List for collection id: " + collectionId, ex);
            throw new SyMException(1001, ex);
        } catch (Exception ex2) {
        	logger.log(Level.SEVERE, "Error while retrieving getConfigurationdataItems List for collection id: " + collectionId, ex2);
            throw new SyMException(1001, ex2);
        }
        logger.log(Level.FINEST, "Returning getConfigurationdataItems list for given collectionId: " + collectionId + " is: " + configList);
        return configList;
    }
    
    /**
     * Returns List of OSXXML format of the configurations for the given collection id.
     * @param collectionId
     * @return
     * @throws SyMException 
     */
    public static List getOSXConfigurationsForXML(Long collectionId) throws SyMException {
        logger.log(Level.INFO, "getOSXConfigurationsForXML() invoked with collection id: " + collectionId);
        List configList = new ArrayList();
        try {
            String relTblName = "CfgDataToCollection";
            SelectQuery selectQuery = new SelectQueryImpl(new Table("CfgDataToCollection"));
            Column col = Column.getColumn(relTblName, "COLLECTION_ID");
            selectQuery.addSelectColumn(new Column(null, "*"));
            Criteria criteria = new Criteria(col, collectionId, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
            SortColumn sortColumn = new SortColumn("CfgDataToCollection", "ORDER_OF_EXECUTION", true);
            selectQuery.addSortColumn(sortColumn);
            DataObject collRelDO = SyMUtil.getPersistence().get(selectQuery);
            if (!collRelDO.isEmpty()) {
                for (Iterator rows = collRelDO.getRows(relTblName); rows.hasNext(); ) {
                    Row row = (Row) rows.next();
                    Long cfgDataId = (Long) row.get("CONFIG_DATA_ID");
                    // Same walk as getConfigurations, but each DataObject comes from the OSX XML
                    // query.
                    DataObject obj = getOSXConfigurationDO(cfgDataId);
                    configList.add(obj);
                }
            }
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Error while retrieving OSX XML configurations List for collection id: " + collectionId, ex);
            throw new SyMException(1001, ex);
        } catch (Exception ex2) {
            logger.log(Level.SEVERE, "Error while retrieving OSX XML configurations List for collection id: " + collectionId, ex2);
            throw new SyMException(1001, ex2);
        }
        logger.log(Level.FINEST, "Returning OSX XML ConfigData list for given collectionId: " + collectionId + " is: " + configList);
        return configList;
    }
    
    /**
     * Returns OSX XML format of the Configuration DataObject
     * for the given configDataId from the DB.
     * @param configDataId
     * @return
     * @throws SyMException
     */
    public static DataObject getOSXConfigurationDO(Long configDataId) throws SyMException {
        SelectQuery query = null;
        try {
            Integer configType = (Integer) DBUtil.getValueFromDB("ConfigData", "CONFIG_DATA_ID", configDataId, "CONFIG_ID");
            // CONFIG_ID, read into configType, selects the OSX XML query shape; the criterion then
            // restricts it to this config data.
            query = ConfigQueryUtil.getOSXConfigXMLCreationQuery(configType);
            Column col = Column.getColumn("ConfigData", "CONFIG_DATA_ID");
            Criteria criteria = new Criteria(col, configDataId, QueryConstants.EQUAL);
            query.setCriteria(criteria);
            query.addSelectColumn(new Column(null, "*"));
            logger.log(Level.FINEST, "Config Select Query: " + query + " for fetching OSXConfigurationDO with config data id: " + configDataId);
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            return resultDO;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught Exception while retrieving OSXConfigurationDO for given configDataId: " + configDataId + " query used: " + query, ex);
            throw new SyMException(1001, ex);
        }
    }
    
    /*Update collection state for DO
     * @param actualDO
     * @return DataObject
     */
    public static DataObject updateCollectionStateToDeletedState(DataObject actualDO) {
        try { 
            Iterator rowIterator = actualDO.getRows("Collection");
            while (rowIterator.hasNext()) {
                Row row = (Row) rowIterator.next();
                // Every Collection row in the DataObject gets state 3 in memory only. Persisting
                // is left to the caller, as updateCollectionStateForCustomer does.
                row.set("COLLECTION_STATE", 3);
                actualDO.updateRow(row);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return actualDO;
    }
	
    /**
     * To update Collection State to deleted state by the give customer id.
     */
    
    public static void updateCollectionStateForCustomer(final Long customerId) {
        try {
            final String baseTableName = "Collection";
            final SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
            query.addJoin(new Join(baseTableName, "CollnToCustomerRel", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
            query.addSelectColumn(new Column("Collection", "COLLECTION_ID"));
            query.addSelectColumn(new Column("Collection", "COLLECTION_STATE"));
            final Column col = Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID");
            Criteria criteria = new Criteria(col, customerId, QueryConstants.EQUAL);
            // Only the customer's collections in state 0 are selected, so collections already in
            // another state keep it.
            criteria = criteria.and(new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), 0, QueryConstants.EQUAL));
            query.setCriteria(criteria);
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            resultDO = updateCollectionStateToDeletedState(resultDO);
            // One update writes the new state for all selected collections.
            SyMUtil.getPersistence().update(resultDO);
		} catch (DataAccessException ex) {
			// Only DataAccessException is caught and logged here.
			logger.log(Level.WARNING,"Caught Exception while updating collection state for the customer: " + customerId, ex);
		}
	}
    
    /**
	 * This method can be used to check if a given credential exists in any of
	 * the configurations. This works for user/computer/common configurations.
	 * 
	 * @param credentialID
	 * @return boolean Whether credential is in use or not
	 */
	public static boolean isCredentialUsedInConfig(Long credentialID, List<String> credUsages) {

		Boolean isCredUsed = false;
		List<Long> credUsingCollIds = new ArrayList<Long>();

		// Each check adds collection ids to credUsingCollIds and may, as a side effect, delete
		// mappings under collections in state 2.
		isCredUsed = isCredentialUsedInConfigData(credentialID, credUsingCollIds);
		// The call comes before || so it runs even when an earlier check already found use.
		// Swapping the operands would skip the later checks, along with their additions and
		// cleanups.
		isCredUsed = isCredentialUsedInConfigDataItem(credentialID, credUsingCollIds) || isCredUsed;
		isCredUsed = isCredentialUsedInRegistry(credentialID, credUsingCollIds) || isCredUsed;
		isCredUsed = isCredentialUsedInFilePairs(credentialID, credUsingCollIds) || isCredUsed;
		logger.log(Level.FINEST,"before removing duplicate element..."+credUsingCollIds);
		if(isCredUsed)
		{
			// Several checks can report the same collection, so duplicates are removed before
			// names are built.
			removeDuplicateCollectionId(credUsingCollIds);
		}
		logger.log(Level.FINEST,"after removing duplicate element..."+credUsingCollIds);
		StringBuilder collectionNames = new StringBuilder();
		Iterator iterator = credUsingCollIds.iterator();
try{	
		while(iterator.hasNext())
		{
			// Example: ids [7, 3, 7] become [3, 7], and the message lists the name of 3, then the
			// name of 7, separated by ", ".
			long CollId = ((Long)iterator.next()).longValue();
			if(collectionNames.length()!=0)
			collectionNames.append(", ");
			collectionNames.append(ConfigUtil.getCollectionName(CollId));
			
		}
		// One message is appended to credUsages only when at least one name was built.
		if(collectionNames.length()!=0){
			String configMsg = I18N.getMsg("dc.config.common.CONFIGURATIONS")+"("+collectionNames.toString()+")";
			credUsages.add(configMsg);
		}
}catch (Exception ex) {	
			logger.log(Level.WARNING,"Caught Exception while running,getting configuration name in ConfigUtil.removeDuplicateCollectionId.",ex.getMessage());
			ex.printStackTrace();
			// A failure while building names still returns whether the credential was found to be
			// in use.
			return isCredUsed;
		}
		
		return isCredUsed;

	}
	/**
	 * @param credUsingCollIds return Sorted CollectionId Lists.
	 * @return
	 */
	public static boolean removeDuplicateCollectionId(List<Long> credUsingCollIds)
	{
try{
		// Sorting first puts equal ids next to each other, so comparing each id with its
		// predecessor finds every duplicate.
		Collections.sort(credUsingCollIds);
		for(int i=1;i<credUsingCollIds.size();i++)
		{
			Long firstId=credUsingCollIds.get(i);
			Long previousId=credUsingCollIds.get(i-1);
			if(firstId.equals(previousId))
			{
				// remove(Object) drops the first equal element, which in a sorted list sits in the
				// same run. i-- then rechecks the same position. Example: [3,7,7,7] ends as [3,7].
				credUsingCollIds.remove(firstId);
				i--;
			}
		}
}catch (Exception ex) {	
			logger.log(Level.WARNING,"Caught Exception while running,removing duplicate collection_id Lists ConfigUtil.removeDuplicateCollectionId.",ex.getMessage());
			ex.printStackTrace();
		}
		// Always returns true; the list itself is changed in place.
		return true;
	}
	

    public static boolean isCredentialUsedInFilePairs(Long credentialID, List<Long> credUsingCollIds) {

        try {
            // Path: credential mapping to file pair, to config data item, to config data link, to
            // collection.
            SelectQuery query = new SelectQueryImpl(Table.getTable("FilePairsCredMapping"));
            query.addJoin(new Join("FilePairsCredMapping", "FileBackupConfig",
                    new String[] { "PAIR_ID" }, new String[] { "PAIR_ID" },
                    Join.INNER_JOIN));
            query.addJoin(new Join("FileBackupConfig", "ConfigDataItem",
                    new String[] { "CONFIG_DATA_ITEM_ID" }, new String[] { "CONFIG_DATA_ITEM_ID"},
                    Join.INNER_JOIN));
            query.addJoin(new Join("ConfigDataItem", "CfgDataToCollection",
                    new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" },
                    Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "Collection",
                    new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" },
                    Join.INNER_JOIN));

            Criteria criteria = new Criteria(new Column("FilePairsCredMapping",
                    "CREDENTIAL_ID"), credentialID, QueryConstants.EQUAL);
            // Only configuration collections are considered.
            criteria = criteria.and(new Criteria(new Column("Collection", "IS_CONFIG_COLLECTION"),
                    true, QueryConstants.EQUAL));

            query.setCriteria(criteria);
            query.addSelectColumn(new Column("CfgDataToCollection", "COLLECTION_ID"));            
            query.addSelectColumn(new Column("CfgDataToCollection", "CONFIG_DATA_ID"));
            query.addSelectColumn(new Column("Collection", "COLLECTION_ID"));
            query.addSelectColumn(new Column("Collection", "COLLECTION_STATE"));

            DataObject collDO = SyMUtil.getPersistence().get(query);

            // No mapping under a config collection means the credential is not in use here.
            if (collDO.isEmpty()) {
                return false;
            } else {
                Boolean inUseStatus = false;
                Iterator iter = collDO.getRows("Collection");
                ArrayList deleted_coll_id = new ArrayList();
                while (iter.hasNext()) {

                    Row collRow = (Row) iter.next();
                    long collection_id = ((Long) collRow.get("COLLECTION_ID")).longValue();
                    int collection_state = (Integer) collRow.get("COLLECTION_STATE");
                    // Collections in state 2 do not count as use; their ids are set aside for
                    // deletion. All other collections are added to credUsingCollIds.
                    if (collection_state != 2) {
                        credUsingCollIds.add(collection_id);
                        inUseStatus = true;
                    } else {
                        deleted_coll_id.add(collection_id);
                    }
                }
                if(!deleted_coll_id.isEmpty()){
                    // Deletes FilePairsCredMapping rows reached through the same joins. The delete
                    // criterion is on the state-2 collection ids only, not on credentialID.
                    DeleteQuery deleteQuery = new DeleteQueryImpl("FilePairsCredMapping");
            
                    deleteQuery.addJoin(new Join("FilePairsCredMapping", "FileBackupConfig",
                            new String[] { "PAIR_ID" }, new String[] { "PAIR_ID" },
                            Join.INNER_JOIN));
                        deleteQuery.addJoin(new Join("FileBackupConfig", "ConfigDataItem",
                            new String[] { "CONFIG_DATA_ITEM_ID" }, new String[] { "CONFIG_DATA_ITEM_ID"},
                                Join.INNER_JOIN));
                    deleteQuery.addJoin(new Join("ConfigDataItem", "CfgDataToCollection",
                            new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" },
                            Join.INNER_JOIN));
                        deleteQuery.addJoin(new Join("CfgDataToCollection", "Collection",
                            new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" },
                                Join.INNER_JOIN));

                    Criteria deleted_criteria = new Criteria(new Column("CfgDataToCollection",
                            "COLLECTION_ID"), deleted_coll_id.toArray(), QueryConstants.IN);
                    deleteQuery.setCriteria(deleted_criteria);
                    SyMUtil.getPersistence().delete(deleteQuery);
                }
                
                // True when at least one collection outside state 2 uses the credential.
                return inUseStatus;
            }

        
        } catch (DataAccessException ex) {
            // Any error is logged and yields false, the same result as "no use".
            logger.log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
        }
      return false;
    }
    
    public static boolean isCredentialUsedInConfigData(Long credentialID, List<Long> credUsingCollIds) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigDataCredMapping"));
	        query.addJoin(new Join("ConfigDataCredMapping", "CfgDataToCollection",
                    new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" },
                    Join.INNER_JOIN));
	        query.addJoin(new Join("CfgDataToCollection", "Collection",
                    new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" },
                    Join.INNER_JOIN));
	        Criteria criteria = new Criteria(new Column("ConfigDataCredMapping", "CREDENTIAL_ID"), credentialID, QueryConstants.EQUAL);
	        		criteria = criteria.and(new Criteria(new Column("Collection", "IS_CONFIG_COLLECTION"), true, QueryConstants.EQUAL));
	        		
	        query.setCriteria(criteria);
	        query.addSelectColumn(new Column("CfgDataToCollection", "COLLECTION_ID"));
	        query.addSelectColumn(new Column("CfgDataToCollection", "CONFIG_DATA_ID"));
	        query.addSelectColumn(new Column("Collection", "COLLECTION_ID"));
	        query.addSelectColumn(new Column("Collection", "COLLECTION_NAME"));
	        query.addSelectColumn(new Column("Collection", "COLLECTION_STATE"));
            
	        DataObject collDO = SyMUtil.getPersistence().get(query);
            
            if (collDO.isEmpty()) {
                return false;
            } else {
            	Boolean inUseStatus = false;
                Iterator iter = collDO.getRows("Collection");
                ArrayList deleted_coll_id = new ArrayList();
                while (iter.hasNext()) {

                    Row collRow = (Row) iter.next();
                    long collection_id = ((Long) collRow.get("COLLECTION_ID")).longValue();
                    int collection_state = (Integer) collRow.get("COLLECTION_STATE");
                    if (collection_state != 2) {
                        credUsingCollIds.add(collection_id);
                        inUseStatus = true;
                    } else {
                        deleted_coll_id.add(collection_id);
                    }
                }
                // For state-2 collections, the CfgDataToCollection rows already in collDO supply
                // the config data ids whose ConfigDataCredMapping rows are deleted one by one.
                if(!deleted_coll_id.isEmpty()){
                    Criteria deleted_criteria = new Criteria(new Column("CfgDataToCollection",
                            "COLLECTION_ID"), deleted_coll_id.toArray(), QueryConstants.IN);
            	    Iterator deletedIter = collDO.getRows("CfgDataToCollection", deleted_criteria);
                    while(deletedIter.hasNext()){
                        Row cfgCollRows = (Row) deletedIter.next();
                        Long config_data_id = (Long) cfgCollRows.get("CONFIG_DATA_ID");
                        // The delete key holds only CONFIG_DATA_ID, not CREDENTIAL_ID.
                        Row credRow = new Row("ConfigDataCredMapping") ;
                        credRow.set("CONFIG_DATA_ID", config_data_id);
                        SyMUtil.getPersistence().delete(credRow);
                    }
                }
                return inUseStatus;
            }
            
        } catch (DataAccessException ex) {
			logger.log(Level.WARNING,"Caught Exception while running getting config_data_id Lists ConfigUtil.isCredentialUsedInConfigData.",ex.getMessage());
			ex.printStackTrace();
		} catch (Exception ex) {
			logger.log(Level.WARNING,"Caught Exception while running getting config_data_id Lists ConfigUtil.isCredentialUsedInConfigData.",ex.getMessage());
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * @param credentialID
	 * @return
	 */
	public static boolean isCredentialUsedInConfigDataItem(final Long credentialID, List<Long> credUsingCollIds) {
		SelectQuery query = null;
		DeleteQuery deleteQuery = null;
		Criteria criteria = null;
		Criteria deleted_criteria =null;
		try {
			query = new SelectQueryImpl(Table.getTable("ConfigDataItemCredMapping"));			
			query.addJoin(new Join("ConfigDataItemCredMapping", "ConfigDataItem",new String[] { "CONFIG_DATA_ITEM_ID" }, new String[] { "CONFIG_DATA_ITEM_ID" }, Join.INNER_JOIN));			
			query.addJoin(new Join("ConfigDataItem", "CfgDataToCollection",new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("CfgDataToCollection", "Collection",new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
			criteria = new Criteria(new Column("ConfigDataItemCredMapping", "CREDENTIAL_ID"), credentialID, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(new Column("Collection", "IS_CONFIG_COLLECTION"), true, QueryConstants.EQUAL));
			query.setCriteria(criteria);
			query.addSelectColumn(new Column("CfgDataToCollection", "COLLECTION_ID"));
			query.addSelectColumn(new Column("CfgDataToCollection", "CONFIG_DATA_ID"));
			query.addSelectColumn(new Column("Collection", "COLLECTION_ID"));
			query.addSelectColumn(new Column("Collection", "COLLECTION_NAME"));
			query.addSelectColumn(new Column("Collection", "COLLECTION_STATE"));

			final DataObject collDO = SyMUtil.getPersistence().get(query);

			if (collDO.isEmpty()) {
				return false;
			} else {
				Boolean inUseStatus = false;
				Iterator iter = collDO.getRows("Collection");
				ArrayList deleted_coll_id = new ArrayList();
				while (iter.hasNext()) {

					Row collRow = (Row) iter.next();
					long collection_id = ((Long) collRow.get("COLLECTION_ID")).longValue();
					int collection_state = (Integer) collRow.get("COLLECTION_STATE");
					if (collection_state != 2) {
						credUsingCollIds.add(collection_id);
						inUseStatus = true;
					} else {
						deleted_coll_id.add(collection_id);
					}
				}
				if (!deleted_coll_id.isEmpty()) {
					// Deletes ConfigDataItemCredMapping rows reached through item, link and
					// collection. Like the file-pair check, it filters on the state-2 collection
					// ids only.
					deleteQuery = new DeleteQueryImpl("ConfigDataItemCredMapping");

					deleteQuery.addJoin(new Join("ConfigDataItemCredMapping", "ConfigDataItem", new String[] { "CONFIG_DATA_ITEM_ID" }, new String[] { "CONFIG_DATA_ITEM_ID" }, Join.INNER_JOIN));
					deleteQuery.addJoin(new Join("ConfigDataItem", "CfgDataToCollection",new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
					deleteQuery.addJoin(new Join("CfgDataToCollection", "Collection",new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));

					deleted_criteria = new Criteria(new Column("CfgDataToCollection","COLLECTION_ID"), deleted_coll_id.toArray(), QueryConstants.IN);

					deleteQuery.setCriteria(deleted_criteria);
					SyMUtil.getPersistence().delete(deleteQuery);
				}
				return inUseStatus;
			}

		} catch (DataAccessException ex) {
			logger.log(Level.WARNING,"Caught Exception in function isCredentialUsedInConfigDataItem.",ex.getMessage());
			ex.printStackTrace();
		} catch (Exception ex) {
			logger.log(Level.WARNING,"Caught Exception in function isCredentialUsedInConfigDataItem",ex.getMessage());
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * @param credentialID
	 * @return 
	 */
	public static boolean isCredentialUsedInRegistry(final Long credentialID, List<Long> credUsingCollIds) {

		// Each check is assigned separately, so all three run; each adds ids and cleans its own
		// state-2 mappings. The result is true if any of them found use.
		Boolean isCredUsedImport = false;
		Boolean isCredUsedValue = false;
		Boolean isCredUsedKey = false;
		Boolean isCredCommon = false;

		/*
		 * Need to check for Import/Key/Value
		 */

		isCredUsedImport = isCredentialUsedInRegistryConfigData(
				credentialID, credUsingCollIds);
		isCredUsedValue = isCredentialUsedRegistryValue(credentialID,
				credUsingCollIds);
		isCredUsedKey = isCredentialUsedRegistryKey(credentialID,
				credUsingCollIds);

		if (isCredUsedImport || isCredUsedKey || isCredUsedValue) {
			isCredCommon = true;
		}

		return isCredCommon;

	}
	
	/**
	 * @param credentialID
	 * @param credUsingCollIds
	 * @return
	 */
	public static boolean isCredentialUsedInRegistryConfigData(final Long credentialID, List<Long> credUsingCollIds) {
		try {
			final SelectQuery query = new SelectQueryImpl(Table.getTable("RegistryConfigCredMapping"));
	        query.addJoin(new Join("RegistryConfigCredMapping", "CfgDataToCollection",
                    new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" },
                    Join.INNER_JOIN));
	        query.addJoin(new Join("CfgDataToCollection", "Collection",
                    new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" },
                    Join.INNER_JOIN));
	        Criteria criteria = new Criteria(new Column("RegistryConfigCredMapping", "CREDENTIAL_ID"), credentialID, QueryConstants.EQUAL);
	        		criteria = criteria.and(new Criteria(new Column("Collection", "IS_CONFIG_COLLECTION"), true, QueryConstants.EQUAL));
	        		
	        query.setCriteria(criteria);
	        query.addSelectColumn(new Column("CfgDataToCollection", "COLLECTION_ID"));
	        query.addSelectColumn(new Column("CfgDataToCollection", "CONFIG_DATA_ID"));
	        query.addSelectColumn(new Column("Collection", "COLLECTION_ID"));
	        query.addSelectColumn(new Column("Collection", "COLLECTION_STATE"));
            
	        DataObject collDO = SyMUtil.getPersistence().get(query);
            
            if (collDO.isEmpty()) {
                return false;
            } else {
            	Boolean inUseStatus = false;
                Iterator iter = collDO.getRows("Collection");
                ArrayList deleted_coll_id = new ArrayList();
                while (iter.hasNext()) {

                    Row collRow = (Row) iter.next();
                    long collection_id = ((Long) collRow.get("COLLECTION_ID")).longValue();
                    int collection_state = (Integer) collRow.get("COLLECTION_STATE");
                    if (collection_state != 2) {
                        credUsingCollIds.add(collection_id);
                        inUseStatus = true;
                    } else {
                        deleted_coll_id.add(collection_id);
                    }
                }
                // For state-2 collections, the link rows in collDO give the config data ids whose
                // RegistryConfigCredMapping rows are deleted one by one.
                if(!deleted_coll_id.isEmpty()){
                    Criteria deleted_criteria = new Criteria(new Column("CfgDataToCollection",
                            "COLLECTION_ID"), deleted_coll_id.toArray(), QueryConstants.IN);
            	    Iterator deletedIter = collDO.getRows("CfgDataToCollection", deleted_criteria);
                    while(deletedIter.hasNext()){
                        Row cfgCollRows = (Row) deletedIter.next();
	                    Long config_data_id = (Long) cfgCollRows.get("CONFIG_DATA_ID");
	                    Row credRow = new Row("RegistryConfigCredMapping") ;
	                    credRow.set("CONFIG_DATA_ID", config_data_id);
	                    SyMUtil.getPersistence().delete(credRow);
                    }
                }
                return inUseStatus;
            }
        
        } catch (DataAccessException ex) {
			logger.log(Level.WARNING,"Caught Exception while running getting config_data_id Lists ConfigUtil.isCredentialUsedInRegistryConfigData.",ex.getMessage());
			ex.printStackTrace();
		} catch (Exception ex) {
			logger.log(Level.WARNING,"Caught Exception while running getting config_data_id Lists ConfigUtil.isCredentialUsedInRegistryConfigData.",ex.getMessage());
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * @param credentialID
	 * @param credUsingCollIds
	 * @return
	 */
	public static boolean isCredentialUsedRegistryValue(final Long credentialID, List<Long> credUsingCollIds) {
	
		try {
			final SelectQuery query = new SelectQueryImpl(Table.getTable("CustomValueCredMapping"));
			query.addJoin(new Join("CustomValueCredMapping", "RegCustomValueConfig", new String[] { "REG_CUSTOM_VALUE_ID" }, new String[] { "REG_CUSTOM_VALUE_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("RegCustomValueConfig", "CfgDataToCollection",new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));	        
			query.addJoin(new Join("CfgDataToCollection", "Collection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
			Criteria criteria = new Criteria(new Column("CustomValueCredMapping", "CREDENTIAL_ID"), credentialID, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(new Column("Collection","IS_CONFIG_COLLECTION"), true, QueryConstants.EQUAL));
			query.setCriteria(criteria);
			query.addSelectColumn(new Column("CfgDataToCollection", "COLLECTION_ID"));
			query.addSelectColumn(new Column("CfgDataToCollection", "CONFIG_DATA_ID"));
			query.addSelectColumn(new Column("Collection", "COLLECTION_ID"));
			query.addSelectColumn(new Column("Collection", "COLLECTION_STATE"));
			// REG_CUSTOM_VALUE_ID and CONFIG_DATA_ID are selected so the value rows can be found
			// inside collDO during cleanup.
			query.addSelectColumn(new Column("RegCustomValueConfig", "REG_CUSTOM_VALUE_ID"));
			query.addSelectColumn(new Column("RegCustomValueConfig", "CONFIG_DATA_ID"));
			DataObject collDO = SyMUtil.getPersistence().get(query);

			if (collDO.isEmpty()) {
				return false;
			} else {
				Boolean inUseStatus = false;
				Iterator iter = collDO.getRows("Collection");
				ArrayList deleted_coll_id = new ArrayList();
				while (iter.hasNext()) {

					Row collRow = (Row) iter.next();
					long collection_id = ((Long) collRow.get("COLLECTION_ID")).longValue();
					int collection_state = (Integer) collRow.get("COLLECTION_STATE");
					if (collection_state != 2) {
						credUsingCollIds.add(collection_id);
						inUseStatus = true;
					} else {
						deleted_coll_id.add(collection_id);
					}
				}
				if (!deleted_coll_id.isEmpty()) {
					final Criteria deleted_criteria = new Criteria(new Column("CfgDataToCollection","COLLECTION_ID"),deleted_coll_id.toArray(), QueryConstants.IN);
					final Iterator deletedIter = collDO.getRows("CfgDataToCollection", deleted_criteria);
					while (deletedIter.hasNext()) {
						Row cfgCollRows = (Row) deletedIter.next();
						Long config_data_id = (Long) cfgCollRows.get("CONFIG_DATA_ID");

						final Criteria valueDeleted_criteria = new Criteria(Column.getColumn("RegCustomValueConfig","CONFIG_DATA_ID"),config_data_id, QueryConstants.EQUAL);
						// getRow returns one value row per config data id. Its REG_CUSTOM_VALUE_ID
						// then keys a criteria delete on CustomValueCredMapping.
						Row valueRow = collDO.getRow("RegCustomValueConfig", valueDeleted_criteria);
						Long value_id = (Long) valueRow.get("REG_CUSTOM_VALUE_ID");

						Criteria ValueCriteria = new Criteria(Column.getColumn("CustomValueCredMapping","REG_CUSTOM_VALUE_ID"), value_id,QueryConstants.EQUAL);
						SyMUtil.getPersistence().delete(ValueCriteria);
					}
				}
				return inUseStatus;
			}

		} catch (DataAccessException ex) {
			logger.log(Level.WARNING,"Caught Exception while running ,getting config_data_id Lists ConfigUtil.isCredentialUsedRegistryValue.",ex.getMessage());
			ex.printStackTrace();
		} catch (Exception ex) {
			logger.log(Level.WARNING,"Caught Exception while running getting config_data_id Lists ConfigUtil.isCredentialUsedRegistryValue.",ex.getMessage());
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * @param credentialID
	 * @param credUsingCollIds
	 * @return
	 */
	public static boolean isCredentialUsedRegistryKey(final Long credentialID, List<Long> credUsingCollIds) {
		try {
			final SelectQuery query = new SelectQueryImpl(Table.getTable("CustomKeyCredMapping"));
			query.addJoin(new Join("CustomKeyCredMapping", "RegCustomKeyConfig", new String[] { "REG_CUSTOM_KEY_ID" }, new String[] { "REG_CUSTOM_KEY_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("RegCustomKeyConfig", "CfgDataToCollection",new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));	        
			query.addJoin(new Join("CfgDataToCollection", "Collection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
			Criteria criteria = new Criteria(new Column("CustomKeyCredMapping", "CREDENTIAL_ID"), credentialID, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(new Column("Collection","IS_CONFIG_COLLECTION"), true, QueryConstants.EQUAL));
			query.setCriteria(criteria);
			query.addSelectColumn(new Column("CfgDataToCollection", "COLLECTION_ID"));
			query.addSelectColumn(new Column("CfgDataToCollection", "CONFIG_DATA_ID"));
			query.addSelectColumn(new Column("Collection", "COLLECTION_ID"));
			query.addSelectColumn(new Column("Collection", "COLLECTION_STATE"));
			query.addSelectColumn(new Column("RegCustomKeyConfig", "REG_CUSTOM_KEY_ID"));
			query.addSelectColumn(new Column("RegCustomKeyConfig", "CONFIG_DATA_ID"));
			DataObject collDO = SyMUtil.getPersistence().get(query);
			
			if (collDO.isEmpty()) {
				return false;
			} else {
				Boolean inUseStatus = false;
				Iterator iter = collDO.getRows("Collection");
				ArrayList deleted_coll_id = new ArrayList();
				while (iter.hasNext()) {

					Row collRow = (Row) iter.next();
					long collection_id = ((Long) collRow.get("COLLECTION_ID")).longValue();
					int collection_state = (Integer) collRow.get("COLLECTION_STATE");
					if (collection_state != 2) {
						credUsingCollIds.add(collection_id);
						inUseStatus = true;
					} else {
						deleted_coll_id.add(collection_id);
					}
				}
				if (!deleted_coll_id.isEmpty()) {
					final Criteria deleted_criteria = new Criteria(new Column("CfgDataToCollection","COLLECTION_ID"), deleted_coll_id.toArray(), QueryConstants.IN);
					final Iterator deletedIter = collDO.getRows("CfgDataToCollection", deleted_criteria);
					while (deletedIter.hasNext()) {
						Row cfgCollRows = (Row) deletedIter.next();
						Long config_data_id = (Long) cfgCollRows.get("CONFIG_DATA_ID");

						final Criteria keyDeleted_criteria = new Criteria(Column.getColumn("RegCustomKeyConfig","CONFIG_DATA_ID"), config_data_id,QueryConstants.EQUAL);
						// Mirrors the value cleanup: one RegCustomKeyConfig row per config data id
						// gives the REG_CUSTOM_KEY_ID whose CustomKeyCredMapping rows are deleted.
						Row keyRow = collDO.getRow("RegCustomKeyConfig",keyDeleted_criteria);
						Long key_id = (Long) keyRow.get("REG_CUSTOM_KEY_ID");

						Criteria KeyCriteria = new Criteria(Column.getColumn("CustomKeyCredMapping", "REG_CUSTOM_KEY_ID"), key_id,QueryConstants.EQUAL);
						SyMUtil.getPersistence().delete(KeyCriteria);
					}
				}
				return inUseStatus;
			}

		} catch (DataAccessException ex) {
			logger.log(Level.WARNING,"Caught Exception while running getting config_data_id Lists ConfigUtil.isCredentialUsedRegistryKey.",ex.getMessage());
			ex.printStackTrace();
		} catch (Exception ex) {
			logger.log(Level.WARNING,"Caught Exception while running getting config_data_id Lists ConfigUtil.isCredentialUsedRegistryKey.",ex.getMessage());
			ex.printStackTrace();
		}
		return false;
	}
	
	
	 /**
     * To get Certificate Store Name from certificate_store table.
     * @param configType
     * @return ArrayList of Hashtables- Keys:CERTIFICATE_STORE_I18N,CERTIFICATE_STORE
     * @throws SyMException 
     */
	public static ArrayList getStoreNames(final int configType) throws SyMException
    {        
        final ArrayList storeList = new ArrayList();
         try{
                final SelectQuery selectQuery = new SelectQueryImpl(new Table("CertificateStore"));
                selectQuery.addSelectColumn(new Column("CertificateStore", "*"));        
				// Results are sorted ascending by store name.
				selectQuery.addSortColumn(new SortColumn("CertificateStore","CERTIFICATE_STORE", true));
                // 3 equals COMMON_FOR_BOTH_CONFIG, so stores shared by both types are returned
                // alongside those of configType. Passing 3 itself just repeats the value, with no
                // effect.
                final Integer[] values =  { configType, 3 };
                Criteria cri = new Criteria(new Column("CertificateStore","CONFIG_TYPE"), values, QueryConstants.IN);
                selectQuery.setCriteria(cri);
                DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
               
				for (Iterator iterator = dataObject.getRows("CertificateStore"); iterator.hasNext();)
                {
                    final Row row = (Row)iterator.next();
                    Hashtable hash = new Hashtable();
                    // Each entry maps CERTIFICATE_STORE_I18N to localized text and
                    // CERTIFICATE_STORE to the raw name. A null column makes toString throw.
                    hash.put("CERTIFICATE_STORE_I18N",I18N.getMsg(row.get("CERTIFICATE_STORE_I18N").toString()));
                    hash.put("CERTIFICATE_STORE",row.get("CERTIFICATE_STORE").toString());
                    storeList.add(hash);
                }
            }
            catch(Exception e){
				// Errors are logged and the entries built so far are returned; no SyMException is
				// thrown here.
				logger.log(Level.WARNING,"Caught Exception while running getting Certificate Store Lists ConfigUtil.getStoreNames.",e.getMessage());
                 e.printStackTrace();
            }
         return storeList;
   }
	
		 /**
     * Returns List of pair ids for the given config data id.
     * 
     * @param configDataId
     * @return
     * @throws SyMException
     */
    public static List getFileBackupPairIds(Long configDataId) throws SyMException {
        List pairIdList = new ArrayList();
        try {

            String baseTableName = "FileBackupConfig";
            Table baseTable = Table.getTable(baseTableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            // Joins FileBackupConfig through ConfigDataItem to ConfigData, so only pairs of items
            // under this config data are found.
            query.addJoin(new Join(baseTableName, "ConfigDataItem", new String[] { "CONFIG_DATA_ITEM_ID" }, new String[] { "CONFIG_DATA_ITEM_ID" }, Join.INNER_JOIN));
            query.addJoin(new Join("ConfigDataItem", "ConfigData", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
            query.addSelectColumn(new Column(baseTableName, "*"));
            Column col = Column.getColumn("ConfigData", "CONFIG_DATA_ID");
            Criteria criteria = new Criteria(col, configDataId, QueryConstants.EQUAL);
            query.setCriteria(criteria);

            DataObject resultDO = SyMUtil.getPersistence().get(query);

            if (!resultDO.isEmpty()) {

                for (Iterator rows = resultDO.getRows(baseTableName); rows.hasNext();) {
                    Row row = (Row) rows.next();
                    pairIdList.add(row.get("PAIR_ID"));
                }
            }

        } catch (DataAccessException ex) {

            logger.log(Level.SEVERE, "Error while retrieving pair  ids for configuration id: " + configDataId, ex);

            throw new SyMException(1001, ex);
        } catch (Exception ex2) {
            logger.log(Level.SEVERE, "Error while retrieving pair ids for configuration id: " + configDataId, ex2);
            throw new SyMException(1001, ex2);
        }
        return pairIdList;
    }
    /**
     * Adds a UserParams entry with value false for the given config and login,
     * so that the new icon is no longer shown for that config.
     * @param configID from Configuration table
     * @param loginId from AaaLogin table associated with current logged in User
     */
    public static void hideNewIconForConfig(int configID, Long loginId) {
        try {
            Row userParamsRow = new Row("UserParams");
            // The param name is a fixed prefix plus the config id, giving one row per config and
            // login. Example: config 42 uses showNewIconForConfig42.
            userParamsRow.set("PARAM_NAME", "showNewIconForConfig" + configID);
            userParamsRow.set("USER_ACCOUNT_ID", loginId);
            DataObject dataObj = SyMUtil.getPersistence().get("UserParams", userParamsRow);
            // Inserts only if the row is absent, so repeated calls do nothing.
            if (dataObj.size("UserParams") < 1) {
                userParamsRow.set("PARAM_VALUE", false);
                dataObj.addRow(userParamsRow);
                SyMUtil.getPersistence().add(dataObj);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while adding entry in Userparams for new icon in Config: " + configID + "login id" + loginId, ex);
        }
    } 
    
       /**
     * Checks whether to show the new icon for the given config and login.
     */
    public static Boolean isShowNewIconForBackupConfig(int configId, Long loginId) {
        try {
            Row userParamsRow = new Row("UserParams");
            userParamsRow.set("PARAM_NAME", "showNewIconForConfig" + configId);
            userParamsRow.set("USER_ACCOUNT_ID", loginId);
            DataObject dataObj = SyMUtil.getPersistence().get("UserParams", userParamsRow);
            // Only the presence of the row is tested, not PARAM_VALUE. An error returns false,
            // which hides the icon.
            if (dataObj.size("UserParams") < 1) {
                return true;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while checking whether to display new icon in Config: " + configId + "login id" + loginId, ex);
            return false;
        }

        return false;
    }
	
	 public static void deleteFilePairsForDeletedConfig(List pairIdList) throws SyMException {

        // pairIdList must not be null: iterator() is called before the try, so a null list throws
        // NullPointerException rather than SyMException.
        Iterator iterator = pairIdList.iterator();
        Long pairId = 0L;
    try {

            while (iterator.hasNext()) {
            // pairId holds the id being processed, so the log names the one that failed. Deletions
            // that already succeeded are not undone.
            pairId = (Long)iterator.next();
            Row row = new Row("FileSyncPairs");
            row.set("PAIR_ID", pairId);

            // One delete per pair, each keyed by PAIR_ID.
            DataAccess.delete(row);
            }
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Caught exception while deleting filesyncpairs: " + pairId, ex);
            throw new SyMException(1001, ex);
        } catch (Exception ex2) {
            logger.log(Level.WARNING, "Caught exception while deleting filesyncpairs: " + pairId, ex2);
            throw new SyMException(1001, ex2);
        }
    }
}
