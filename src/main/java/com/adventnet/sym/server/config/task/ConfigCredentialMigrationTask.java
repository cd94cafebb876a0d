/*
 * Re-encrypts stored credentials with the crypto API's encryption type 8, in five independent
 * passes: SD repository credentials, user management local-user passwords, credential items of
 * config ids 130 and 120, wireless certificate and profile passwords with their profile XML files,
 * and software package passwords. The repository pass rewrites matching rows directly. The other
 * four find affected collection ids with a join query and load each collection's config
 * DataObjects through ConfigHandler. They re-encrypt rows and persist each config, rewrite the
 * collection's config data files, and gather collections with apply type 2 plus their customers'
 * domain names. generateMetaXmlForCollections then bumps those collections' versions and
 * regenerates metadata. The passes share nothing but the logger.
 */
package com.adventnet.sym.server.config.task;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.SWConfigHandler;
import com.adventnet.sym.server.config.WirelessConfigHandler;
import com.adventnet.sym.server.config.ConfigConstants;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scheduler entry point with no instance fields, so each run starts from empty lists and maps.
 */
public class ConfigCredentialMigrationTask implements SchedulerExecutionInterface
{
	/**
	 * Single static logger used by every pass, so all five passes write to the same "ConfigLogger"
	 * stream.
	 */
	private static Logger out = Logger.getLogger("ConfigLogger");

	@Override
	public void executeTask(Properties taskProps) {
		Boolean repoFlag = migrateSoftwareRepoCredential();
		Boolean umFlag = migrateUserMgmtConfig();
		Boolean ffIpFlag = migrateFFandIPConfig();
		Boolean wifiFlag = migrateWifiConfig();
		Boolean sdFlag = migrateSDConfig();

		// Each pass starts at TRUE and only ever assigns Boolean.TRUE or Boolean.FALSE, so
		// unboxing here cannot meet null. One FALSE, say from the WIFI pass, leaves the parameter
		// unwritten.
		if(repoFlag && umFlag && ffIpFlag && wifiFlag && sdFlag){
			SyMUtil.updateSyMParameter("CONFIG_CRED_MIGRATION", "true");
		}
	}
	/**
	 * Re-encrypts the SD repository credentials that are still Base encoded.
	 * @return true if every credential was migrated
	 */
	private Boolean migrateSoftwareRepoCredential(){
		// Starts as success and only moves to FALSE; any row or query failure turns it off.
		Boolean migrationStatus = Boolean.TRUE;
		try{
			out.log(Level.INFO, "Migrating SD repository credentials... ");
			SelectQuery query = new SelectQueryImpl(Table.getTable("DCConfigCredentials"));
			query.addSelectColumn(Column.getColumn("DCConfigCredentials", "*"));
			// Rows already at encryption type 8 are excluded in the database, so on a later run
			// migrated rows are not encrypted a second time.
			Criteria criteriaFinal = new Criteria(Column.getColumn("DCConfigCredentials", "ENC_TYPE"), Integer.valueOf(8), QueryConstants.NOT_EQUAL);
			query.setCriteria(criteriaFinal);
			DataObject resultDO=null;
			resultDO = SyMUtil.getPersistence().get(query);
			if(resultDO != null && !resultDO.isEmpty()){
				Iterator iter = resultDO.getRows("DCConfigCredentials");
				while(iter.hasNext()){
					Row umRow = (Row)iter.next();
					String oldPassword = (String)umRow.get("PASSWORD");
					// A null from convertFromBase skips the row: it keeps its old password and
					// type and does not count as a failure.
					String password = Encoder.convertFromBase(oldPassword);

					try{
						if(password != null){
							// PASSWORD and ENC_TYPE are set together, so the type 8 marker is
							// present exactly on rows whose password was re-encrypted.
							String cryptPassword = ApiFactoryProvider.getCryptoAPI().encrypt(password, Integer.valueOf(8));
							umRow.set("PASSWORD", cryptPassword);
							umRow.set("ENC_TYPE", Integer.valueOf(8));
							resultDO.updateRow(umRow);
						}					
					}
					catch(Exception e){
						migrationStatus = Boolean.FALSE;
						out.log(Level.WARNING, "Exception while encrypting the password :",e);
					}
				}
				// One update call saves every changed row after the loop; rows whose encryption
				// threw keep their old values and will match the query again next run.
				SyMUtil.getPersistence().update(resultDO);
			}	
		}
		catch(Exception ex){
			migrationStatus = Boolean.FALSE;
			out.log(Level.SEVERE,"Caught exception while Migrating SD repo credentials....",ex);
		}
		return migrationStatus;
	}
	/**
	 * Re-encrypts the Base encoded local user passwords of user management configurations.
	 * @return true if every configuration was migrated
	 */
	private Boolean  migrateUserMgmtConfig(){
	        // Result of this pass; turned FALSE by a failed id query, a failed collection, or any
	        // uncaught exception.
	        Boolean migrationStatus = Boolean.TRUE;
		try{
			out.log(Level.INFO, "Migrating usermanagement configurations... ");
			// The join chain LocalUserProps to LocalUserConfig to ConfigData to
			// CfgDataToCollection is used only to find which collections hold affected users. The
			// rows that get changed are loaded later per collection.
			SelectQuery query = new SelectQueryImpl(Table.getTable("LocalUserProps"));
			query.addJoin(new Join("LocalUserProps", "LocalUserConfig",new String[]{"USER_ACCOUNT_CFG_ID"},
                    new String[]{"USER_ACCOUNT_CFG_ID"}, Join.INNER_JOIN));
            		query.addJoin(new Join("LocalUserConfig", "ConfigData",new String[]{"CONFIG_DATA_ID"},
                    new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"},
                    new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            		query.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID").distinct()); 
            		query.addSelectColumn(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"));
			// Skips rows whose password is empty, is "--", or is already type 8, so only
			// collections that still need work are listed.
			Criteria criteria = new Criteria(Column.getColumn("LocalUserProps", "PASSWORD"), "", QueryConstants.NOT_EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("LocalUserProps", "PASSWORD"), "--", QueryConstants.NOT_EQUAL));
			Criteria criteriaFinal = criteria.and(new Criteria(Column.getColumn("LocalUserProps","ENC_TYPE"), Integer.valueOf(8), QueryConstants.NOT_EQUAL));
			query.setCriteria(criteriaFinal);
			// collnListToBeUpdated and customerListTobeUpdated feed the version bump and metadata
			// step. domainsMap maps a customer id to its distinct domain names, and collnIdList
			// holds the distinct collection ids found.
			ArrayList collnListToBeUpdated = new ArrayList();
			ArrayList customerListTobeUpdated = new ArrayList();
			HashMap<Long, ArrayList> domainsMap = new HashMap<Long, ArrayList>();
			ArrayList collnIdList = new ArrayList();
			Connection conn = null;
			DataSet ds = null;
			try{
				RelationalAPI relapi = RelationalAPI.getInstance();
				conn = relapi.getConnection();
				ds = relapi.executeQuery(query, conn);

				// Column 1 is COLLECTION_ID. The query yields one row per collection and config
				// data pair, so a collection with two matching config data ids arrives twice and
				// is kept once.
				while (ds.next()){
					Object resId = ds.getValue(1);
					if(!collnIdList.contains(resId)){
						collnIdList.add(resId);
					}
				}
				ds.close();
			}catch (Exception ex) {
				migrationStatus = Boolean.FALSE;
				out.log(Level.SEVERE, "Caught exception while retrieving managed domain resource ids from DB: ", ex);
			}
			finally{
				// Close errors are swallowed here so they never change the pass result.
				try{
					if (conn != null) {
						conn.close();
					}
					if (ds != null) {
						ds.close();
					}
				}
				catch(Exception e){}
			}
			for(int i = 0; i < collnIdList.size();i++){
				Long collectionID = (Long) collnIdList.get(i);
				// constructConfigProps returns a Properties holding the collection DataObject
				// under "collectionDO" and the config DataObject list under "configDOList".
				Properties props = ConfigHandler.getInstance().constructConfigProps(collectionID, Boolean.TRUE);
				DataObject collnDO = (DataObject) props.get("collectionDO");
				List configDOList = (List) props.get("configDOList");
				// The customized list replaces the original and is the one both saved and written
				// to the config data files below.
				configDOList = ConfigHandler.getInstance().customizeConfigDO(configDOList);
				int configSize = configDOList.size();
				// Per collection flag; one failed row anywhere in the collection's configs stops
				// that collection's file and metadata regeneration.
				Boolean collnMigrationStatus = Boolean.TRUE;
				for(int j=0; j < configSize; j++){
					DataObject configDO = (DataObject)configDOList.get(j);
					Iterator iter = configDO.getRows("LocalUserProps");
					while(iter.hasNext()){
						Row umRow = (Row)iter.next();
						String oldPassword = (String)umRow.get("PASSWORD");
						String password = Encoder.convertFromBase(oldPassword);

						try{
							// The config DO holds every LocalUserProps row of the config, not only
							// those the query matched, so rows already at type 8 are skipped here
							// again.
							if(password != null && !Integer.valueOf(8).equals(umRow.get("ENC_TYPE"))){
								String cryptPassword = ApiFactoryProvider.getCryptoAPI().encrypt(password, Integer.valueOf(8));
								umRow.set("PASSWORD", cryptPassword);
								umRow.set("ENC_TYPE", Integer.valueOf(8));
								configDO.updateRow(umRow);
							}					
						}
						catch(Exception e){
							collnMigrationStatus = Boolean.FALSE;
							out.log(Level.WARNING, "Exception while encrypting the password :",e);
						}
					}
					// Each config is saved even when some of its rows failed, so successful rows
					// of a failed collection are still stored as type 8.
					SyMUtil.getPersistence().update(configDO);
				}
                // Identity comparison holds because only the Boolean.TRUE and Boolean.FALSE
                // constants are assigned to this flag.
                if(collnMigrationStatus == Boolean.TRUE){
    				// A collection DO without a CollnToCustomerRel table gets no file rewrite and
    				// no metadata step, yet still counts as migrated.
    				if(collnDO.containsTable("CollnToCustomerRel")){
    					Long customerID = (Long)collnDO.getFirstValue("CollnToCustomerRel","CUSTOMER_ID");
    					// The collection's data directory is created if needed before the config
    					// data files are rewritten from the customized configs.
    					String collnDataDir = DCMetaDataUtil.getInstance().checkAndCreateCollnDir(customerID,collectionID);
    					ConfigHandler.getInstance().createConfigDataFiles(configDOList,collnDataDir, Boolean.TRUE);
    					Integer applyType = (Integer)collnDO.getFirstValue("Collection","APPLY_TYPE");
    		
    					// Only apply type 2 collections go on to the version bump and metadata
    					// regeneration; others stop after their files are rewritten.
    					if(applyType.intValue() == 2){
    						collnListToBeUpdated.add(collectionID);
    						// Customers are kept once each, so a customer owning ten collections
    						// still gets its metadata regenerated once.
    						if(!customerListTobeUpdated.contains(customerID)){
    							customerListTobeUpdated.add(customerID);
    						}
    						Criteria collIDCrit = new Criteria(new Column("CollectionMetaData","COLLECTION_ID"),collectionID,QueryConstants.EQUAL);
    						// Every CollectionMetaData row of this collection contributes its
    						// DOMAIN_NETBIOS_NAME to the customer's domain list.
    						DataObject collnMetaDO = SyMUtil.getPersistence().get("CollectionMetaData", collIDCrit);
    						Iterator collnMetaIter = collnMetaDO.getRows("CollectionMetaData");
    
    						while (collnMetaIter.hasNext()){
    							Row r1 = (Row) collnMetaIter.next();
    							String domainName = (String) r1.get("DOMAIN_NETBIOS_NAME");
    							// Domain names are merged across a customer's collections without
    							// duplicates. With collections holding domains X,Y and Y,Z for
    							// customer 5, the map ends as 5 to X,Y,Z.
    							if(domainsMap.containsKey(customerID)){
    								ArrayList newDomains = domainsMap.get(customerID);
    								if(!newDomains.contains(domainName)){
    									newDomains.add(domainName);
    									domainsMap.put(customerID, newDomains);
    								}
    							}
    							else{
    								ArrayList newDomains = new ArrayList();
    								newDomains.add(domainName);
    								domainsMap.put(customerID, newDomains);
    							}
    						}
    					}
    				}
                }
                else{
                    // A failed collection fails the pass, but the loop moves on to the next
                    // collection.
                    migrationStatus = Boolean.FALSE;
                }
			}
			// Versions and metadata are regenerated once, in one batch for all gathered
			// collections, after every collection has been processed.
			if(collnListToBeUpdated.size() > 0){
				out.log(Level.INFO, "Total configurations migrated "+collnListToBeUpdated.size());
				generateMetaXmlForCollections(collnListToBeUpdated,customerListTobeUpdated,domainsMap);
			}
		}
		catch(Exception ex){
			migrationStatus = Boolean.FALSE;
			out.log(Level.SEVERE,"Caught exception while Migrating user management configuration: ",ex);
		}
                return migrationStatus;
	}
	/**
	 * Re-encrypts the Base encoded passwords in ConfigDataItemCred for config ids 130 and 120.
	 * @return true if every configuration was migrated
	 */
	private Boolean migrateFFandIPConfig(){
	        // Result of this pass; set FALSE by a failed id query, a failed collection, or an
	        // uncaught exception.
	        Boolean migrationStatus = Boolean.TRUE;
		try{
			out.log(Level.INFO, "Migrating FF and IP printer configurations... ");
			// Joins ConfigDataItemCred through ConfigDataItem and ConfigData to
			// CfgDataToCollection to find collections whose configs carry credential items.
			SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigDataItemCred"));
			query.addJoin(new Join("ConfigDataItemCred", "ConfigDataItem",new String[]{"CONFIG_DATA_ITEM_ID"},
                    new String[]{"CONFIG_DATA_ITEM_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("ConfigDataItem", "ConfigData",new String[]{"CONFIG_DATA_ID"},
                    new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"},
                    new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
			ArrayList configIdList = new ArrayList();
			// These ids are boxed to Integer and passed as an array to an IN criteria on
			// CONFIG_ID.
			configIdList.add(130);
			configIdList.add(120);
            query.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID").distinct()); 
            query.addSelectColumn(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"));
			// No ENC_TYPE filter is applied, so every collection holding these configs is
			// processed on each run. Their files are rewritten and, for apply type 2, versions are
			// bumped even when every row is already type 8.
			Criteria criteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), configIdList.toArray(), QueryConstants.IN);
			query.setCriteria(criteria);
			ArrayList collnListToBeUpdated = new ArrayList();
			ArrayList customerListTobeUpdated = new ArrayList();
			HashMap domainsMap = new HashMap();
			ArrayList collnIdList = new ArrayList();
			Connection conn = null;
			DataSet ds = null;
			try{
				RelationalAPI relapi = RelationalAPI.getInstance();
				conn = relapi.getConnection();
				ds = relapi.executeQuery(query, conn);

				while (ds.next()){
					Object resId = ds.getValue(1);
					if(!collnIdList.contains(resId)){
						collnIdList.add(resId);
					}
				}
				ds.close();
			}catch (Exception ex) {
				migrationStatus = Boolean.FALSE;
				out.log(Level.SEVERE, "Caught exception while retrieving managed domain resource ids from DB: ", ex);
			}
			finally{
				try{
					if (conn != null) {
						conn.close();
					}
					if (ds != null) {
						ds.close();
					}
				}
				catch(Exception e){}
			}
			for(int i = 0; i < collnIdList.size();i++){
				Long collectionID = (Long) collnIdList.get(i);
				Properties props = ConfigHandler.getInstance().constructConfigProps(collectionID, Boolean.TRUE);
				DataObject collnDO = (DataObject) props.get("collectionDO");
				List configDOList = (List) props.get("configDOList");
				configDOList = ConfigHandler.getInstance().customizeConfigDO(configDOList);
				int configSize = configDOList.size();
				Boolean collnMigrationStatus = Boolean.TRUE;
				for(int j=0; j < configSize; j++){
					DataObject configDO = (DataObject)configDOList.get(j);
					// All credential item rows of the config are walked; the per row type check
					// below is the only thing that skips migrated ones.
					Iterator iter = configDO.getRows("ConfigDataItemCred");
					while(iter.hasNext()){
						Row credRow = (Row)iter.next();
						String oldPassword = (String)credRow.get("PASSWORD");
						String password = Encoder.convertFromBase(oldPassword);

						try{
							// Rows already at type 8, or whose value convertFromBase turns into
							// null, are left unchanged.
							if(password != null && !Integer.valueOf(8).equals(credRow.get("ENC_TYPE"))){
								String cryptPassword = ApiFactoryProvider.getCryptoAPI().encrypt(password, Integer.valueOf(8));
								credRow.set("PASSWORD", cryptPassword);
								credRow.set("ENC_TYPE", Integer.valueOf(8));
								configDO.updateRow(credRow);
							}					
						}
						catch(Exception e){
							collnMigrationStatus = Boolean.FALSE;
							out.log(Level.WARNING, "Exception while encrypting the password :",e);
						}
					}
					// Saved per config regardless of row failures, so rows that encrypted
					// correctly stay migrated.
					SyMUtil.getPersistence().update(configDO);
				}
				// Only a fully successful collection has its files and metadata regenerated.
				if(collnMigrationStatus == Boolean.TRUE){
    				if(collnDO.containsTable("CollnToCustomerRel")){
    					Long customerID = (Long)collnDO.getFirstValue("CollnToCustomerRel","CUSTOMER_ID");
    					String collnDataDir = DCMetaDataUtil.getInstance().checkAndCreateCollnDir(customerID,collectionID);
    					// Files are written from the customized config list, so they reflect the
    					// newly encrypted passwords saved above.
    					ConfigHandler.getInstance().createConfigDataFiles(configDOList,collnDataDir, Boolean.TRUE);
    					Integer applyType = (Integer)collnDO.getFirstValue("Collection","APPLY_TYPE");
    		
    					// Apply type 2 collections are queued for the version bump and metadata
    					// regeneration after the loop.
    					if(applyType.intValue() == 2){
    						collnListToBeUpdated.add(collectionID);
    						if(!customerListTobeUpdated.contains(customerID)){
    							customerListTobeUpdated.add(customerID);
    						}
    						Criteria collIDCrit = new Criteria(new Column("CollectionMetaData","COLLECTION_ID"),collectionID,QueryConstants.EQUAL);
    						DataObject collnMetaDO = SyMUtil.getPersistence().get("CollectionMetaData", collIDCrit);
    						Iterator collnMetaIter = collnMetaDO.getRows("CollectionMetaData");
    
    						while (collnMetaIter.hasNext()) {
    							Row r1 = (Row) collnMetaIter.next();
    							String domainName = (String) r1.get("DOMAIN_NETBIOS_NAME");
    							// Same per customer merge as the other passes: domain names are
    							// appended once each to the customer's list.
    							if(domainsMap.containsKey(customerID)){
    								ArrayList newDomains = (ArrayList)domainsMap.get(customerID);
    								if(!newDomains.contains(domainName)){
    									newDomains.add(domainName);
    									domainsMap.put(customerID, newDomains);
    								}
    							}
    							else{
    								ArrayList newDomains = new ArrayList();
    								newDomains.add(domainName);
    								domainsMap.put(customerID, newDomains);
    							}
    						}
    					}
    				}
                }
                else{
                    // The pass is marked failed but later collections are still processed.
                    migrationStatus = Boolean.FALSE;                
                }
			}
			// The batch step runs only if at least one apply type 2 collection succeeded.
			if(collnListToBeUpdated.size() > 0){
				out.log(Level.INFO, "Total configurations migrated "+collnListToBeUpdated.size());
				generateMetaXmlForCollections(collnListToBeUpdated,customerListTobeUpdated,domainsMap);
			}
		}
		catch(Exception ex){
			migrationStatus = Boolean.FALSE;
			out.log(Level.SEVERE,"Caught exception while Migrating FF and IP configuration: ",ex);
		}
                return migrationStatus;
	}
	/**
	 * Re-encrypts the Base encoded passwords of software package configurations.
	 * @return true if every configuration was migrated
	 */
	private Boolean migrateSDConfig(){
	        // Result of this pass; only the database query, a collection failure or an outer
	        // exception can turn it FALSE.
	        Boolean migrationStatus = Boolean.TRUE;
		try{
			out.log(Level.INFO, "Migrating Software configurations... ");
			// Joins SWPackageConfig to ConfigData and CfgDataToCollection to find collections
			// whose software packages carry a password.
			SelectQuery query = new SelectQueryImpl(Table.getTable("SWPackageConfig"));
			query.addJoin(new Join("SWPackageConfig", "ConfigData",new String[]{"CONFIG_DATA_ID"},
                    new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"},
                    new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
			query.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID").distinct()); 
			query.addSelectColumn(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"));
			// Same filter as the user pass: empty, "--" and type 8 passwords leave a collection
			// out.
			Criteria criteria = new Criteria(Column.getColumn("SWPackageConfig", "PASSWORD"), "", QueryConstants.NOT_EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("SWPackageConfig", "PASSWORD"), "--", QueryConstants.NOT_EQUAL));
			Criteria criteriaFinal = criteria.and(new Criteria(Column.getColumn("SWPackageConfig","ENC_TYPE"), Integer.valueOf(8), QueryConstants.NOT_EQUAL));
			query.setCriteria(criteriaFinal);
			ArrayList collnListToBeUpdated = new ArrayList();
			ArrayList customerListTobeUpdated = new ArrayList();
			HashMap domainsMap = new HashMap();
			ArrayList collnIdList = new ArrayList();
			Connection conn = null;
			DataSet ds = null;
			try{
				RelationalAPI relapi = RelationalAPI.getInstance();
				conn = relapi.getConnection();
				ds = relapi.executeQuery(query, conn);

				while (ds.next()){
					Object resId = ds.getValue(1);
					if(!collnIdList.contains(resId)){
						collnIdList.add(resId);
					}
				}
				ds.close();
			}catch (Exception ex) {
				migrationStatus = Boolean.FALSE;
				out.log(Level.SEVERE, "Caught exception while retrieving managed domain resource ids from DB: ", ex);
			}
			finally{
				try{
					if (conn != null) {
						conn.close();
					}
					if (ds != null) {
						ds.close();
					}
				}
				catch(Exception e){}
			}
			for(int i = 0; i < collnIdList.size();i++){
				Long collectionID = (Long) collnIdList.get(i);
				Properties props = ConfigHandler.getInstance().constructConfigProps(collectionID, Boolean.TRUE);
				DataObject collnDO = (DataObject) props.get("collectionDO");
				List configDOList = (List) props.get("configDOList");
				configDOList = ConfigHandler.getInstance().customizeConfigDO(configDOList);
				int configSize = configDOList.size();
				Boolean collnMigrationStatus = Boolean.TRUE;
				for(int j=0; j < configSize; j++){
					DataObject configDO = (DataObject)configDOList.get(j);
					// Each software package row of the config is checked on its own, since the
					// config DO may hold rows the query did not match.
					Iterator iter = configDO.getRows("SWPackageConfig");
					while(iter.hasNext()){
						Row credRow = (Row)iter.next();
						String oldPassword = (String)credRow.get("PASSWORD");
						String password = Encoder.convertFromBase(oldPassword);

						try{
							// Type 8 rows are skipped again here, so a package already migrated is
							// never encrypted twice.
							if(password != null && !Integer.valueOf(8).equals(credRow.get("ENC_TYPE"))){
								String cryptPassword = ApiFactoryProvider.getCryptoAPI().encrypt(password, Integer.valueOf(8));
								credRow.set("PASSWORD", cryptPassword);
								credRow.set("ENC_TYPE", Integer.valueOf(8));
								configDO.updateRow(credRow);
							}					
						}
						catch(Exception e){
							collnMigrationStatus = Boolean.FALSE;
							out.log(Level.WARNING, "Exception while encrypting the password :",e);
						}
					}
					// Persisted per config even on partial failure, matching the other collection
					// passes.
					SyMUtil.getPersistence().update(configDO);
				}
    			if(collnMigrationStatus == Boolean.TRUE){
    				if(collnDO.containsTable("CollnToCustomerRel")){
    					Long customerID = (Long)collnDO.getFirstValue("CollnToCustomerRel","CUSTOMER_ID");
    					String collnDataDir = DCMetaDataUtil.getInstance().checkAndCreateCollnDir(customerID,collectionID);
    					// Files here are written by SWConfigHandler rather than ConfigHandler,
    					// though the configs were loaded and customized through ConfigHandler.
    					SWConfigHandler.getInstance().createConfigDataFiles(configDOList,collnDataDir, Boolean.TRUE);
    					Integer applyType = (Integer)collnDO.getFirstValue("Collection","APPLY_TYPE");
    		
    					// Apply type 2 collections are queued for the version bump and metadata
    					// step.
    					if(applyType.intValue() == 2){
    						collnListToBeUpdated.add(collectionID);
    						if(!customerListTobeUpdated.contains(customerID)){
    							customerListTobeUpdated.add(customerID);
    						}
    						Criteria collIDCrit = new Criteria(new Column("CollectionMetaData","COLLECTION_ID"),collectionID,QueryConstants.EQUAL);
    						DataObject collnMetaDO = SyMUtil.getPersistence().get("CollectionMetaData", collIDCrit);
    						Iterator collnMetaIter = collnMetaDO.getRows("CollectionMetaData");
    		
    						while (collnMetaIter.hasNext()) {
    							Row r1 = (Row) collnMetaIter.next();
    							String domainName = (String) r1.get("DOMAIN_NETBIOS_NAME");
    							if(domainsMap.containsKey(customerID)){
    								ArrayList newDomains = (ArrayList)domainsMap.get(customerID);
    								if(!newDomains.contains(domainName)){
    									newDomains.add(domainName);
    									domainsMap.put(customerID, newDomains);
    								}
    							}
    							else{
    								ArrayList newDomains = new ArrayList();
    								newDomains.add(domainName);
    								domainsMap.put(customerID, newDomains);
    							}
    						}
    					}
    				}
                }
                else{
                    migrationStatus = Boolean.FALSE;
                }
			}
			// Runs the shared batch step for the collected collections, customers and domains.
			if(collnListToBeUpdated.size() > 0){
				out.log(Level.INFO, "Total configurations migrated "+collnListToBeUpdated.size());
				generateMetaXmlForCollections(collnListToBeUpdated,customerListTobeUpdated,domainsMap);
			}		

		}
		catch(Exception ex){
			migrationStatus = Boolean.FALSE;
			out.log(Level.SEVERE,"Caught exception while Migrating SD configuration: ",ex);
		}
                return migrationStatus;
	}
	/**
	 * Re-encrypts the Base encoded certificate and profile passwords of wireless configurations
	 * and re-encrypts the contents of their profile XML files.
	 * @return true if every configuration was migrated
	 */
	private Boolean migrateWifiConfig(){
	        // Result of this pass; turned FALSE by a failed id query, a failed collection, or any
	        // exception reaching the method-level catch.
	        Boolean migrationStatus = Boolean.TRUE;
		try{
			out.log(Level.INFO, "Migrating WIFI configurations... ");
            SelectQuery query = new SelectQueryImpl(Table.getTable("WirelessConfig"));
			query.addJoin(new Join("WirelessConfig", "ConfigData",new String[]{"CONFIG_DATA_ID"},
					new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"},
					new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
			query.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID").distinct()); 
			query.addSelectColumn(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"));
			// Selects collections holding the wireless config; no encryption filter is applied, so
			// migrated configs are skipped per config below instead.
			Criteria criteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), Integer.valueOf(ConfigConstants.WIRELESS), QueryConstants.EQUAL);
			query.setCriteria(criteria);
			ArrayList collnListToBeUpdated = new ArrayList();
			ArrayList customerListTobeUpdated = new ArrayList();
			HashMap domainsMap = new HashMap();
			ArrayList collnIdList = new ArrayList();
			Connection conn = null;
			DataSet ds = null;
			try{
				RelationalAPI relapi = RelationalAPI.getInstance();
				conn = relapi.getConnection();
				ds = relapi.executeQuery(query, conn);

				while (ds.next()){
					Object resId = ds.getValue(1);
					if(!collnIdList.contains(resId)){
						collnIdList.add(resId);
					}
				}
				ds.close();
			}catch (Exception ex) {
				migrationStatus = Boolean.FALSE;
				out.log(Level.SEVERE, "Caught exception while retrieving managed domain resource ids from DB: ", ex);
			}
			finally{
				try{
					if (conn != null) {
						conn.close();
					}
					if (ds != null) {
						ds.close();
					}
				}
				catch(Exception e){}
			}
			for(int i = 0; i < collnIdList.size();i++){
				Long collectionID = (Long) collnIdList.get(i);
				Properties props = ConfigHandler.getInstance().constructConfigProps(collectionID, Boolean.TRUE);
				DataObject collnDO = (DataObject) props.get("collectionDO");
				List configDOList = (List) props.get("configDOList");
				configDOList = ConfigHandler.getInstance().customizeConfigDO(configDOList);
				int configSize = configDOList.size();
				Boolean collnMigrationStatus = Boolean.TRUE;
				for(int j=0; j < configSize; j++){
					DataObject configDO = (DataObject)configDOList.get(j);
					// The type 8 marker lives on the single WirelessConfig row of the config, not
					// on each password row, so an already migrated config is skipped whole and not
					// saved again.
					if(Integer.valueOf(8).equals(configDO.getFirstValue("WirelessConfig", "ENC_TYPE"))){
						continue;
					}
					Iterator iter = configDO.getRows("WirelessConfigProps");
					// A config may have no WirelessConfigProps rows; the null check lets it go
					// straight to the file step.
					if(iter != null){
						while(iter.hasNext()){
							Row credRow = (Row)iter.next();
							String oldCertPassword = (String)credRow.get("CERTIFICATE_PASSWORD");
							String certPassword = Encoder.convertFromBase(oldCertPassword);
							// A null from convertFromBase leaves the password as it is.
							if(certPassword != null && !certPassword.isEmpty()){
								try{
									String cryptPassword = ApiFactoryProvider.getCryptoAPI().encrypt(certPassword, Integer.valueOf(8));
									// The certificate and profile passwords are handled
									// independently; a failure on one still lets the other be
									// encrypted.
									credRow.set("CERTIFICATE_PASSWORD", cryptPassword);
								}
								catch(Exception e){
									collnMigrationStatus = Boolean.FALSE;
									out.log(Level.WARNING, "Exception while encrypting the password :",e);
								}
							}
							String oldProfPassword = (String)credRow.get("PROFILE_PASSWORD");
							String profPassword = Encoder.convertFromBase(oldProfPassword);
							if(profPassword != null && !profPassword.isEmpty()){
								try{
									String cryptPassword = ApiFactoryProvider.getCryptoAPI().encrypt(profPassword, Integer.valueOf(8));
									credRow.set("PROFILE_PASSWORD", cryptPassword);
								}
								catch(Exception e){
									collnMigrationStatus = Boolean.FALSE;
									out.log(Level.WARNING, "Exception while encrypting the password :",e);
								}
							}

							// Each props row is marked updated even when neither password changed;
							// nothing reaches the database until the config is saved below.
							configDO.updateRow(credRow);
						}
					}

                    // Holds the new contents keyed by full file path, so a path listed twice is
                    // written once with its last content.
                    HashMap<String, String> encodedFiles = new HashMap<String, String>();
                    // The flag is per collection, not per config. A failure in an earlier config
                    // of the same collection skips the file step and the save for every later
                    // config.
                    if(collnMigrationStatus == Boolean.TRUE){
    					Iterator settingIter = configDO.getRows("WirelessSettingsConfig");
						if(settingIter != null){
							while(settingIter.hasNext()){
								Row settingRow = (Row)settingIter.next();
								if(settingRow != null){
									// The stored path is relative to the client data parent
									// directory. A parent "/data" and stored "wifi/p1.xml" give
									// "/data/wifi/p1.xml" where the separator is "/".
									String clientDataParentDir = DCMetaDataUtil.getInstance().getClientDataParentDir();
									String profile_xml_path =  (String)settingRow.get("PROFILE_XML_FILE_PATH");

									profile_xml_path = clientDataParentDir+File.separator+profile_xml_path;
									String fileContent = WirelessConfigHandler.getInstance().readStringFromFile(profile_xml_path, Boolean.TRUE);
									// This convertFromBase comes from the framework Encoder class,
									// not the one imported at the top of the file.
									String decodedFileContent = com.me.devicemanagement.framework.server.util.Encoder.convertFromBase(fileContent);
                                    if(decodedFileContent != null){
    									// An exception from encrypt here is not caught in this
    									// loop. It reaches the method-level catch and ends the
    									// whole WIFI pass with FALSE.
    									String encodedFileContent = ApiFactoryProvider.getCryptoAPI().encrypt(decodedFileContent, Integer.valueOf(8));
    									// The profile file is overwritten only after every profile
    									// file of this config has been decoded.
    									encodedFiles.put(profile_xml_path, encodedFileContent);
                                    }
                                    else{
                                        // A null decode marks the collection failed, so no files
                                        // of this config are written and its changed rows are not
                                        // saved.
                                        collnMigrationStatus = Boolean.FALSE;
                                    }
								}
							}
						}
                    }
                    // When this check fails, the configDO is never saved, so the in-memory
                    // password changes above are dropped and the database keeps the old values.
                    if(collnMigrationStatus == Boolean.TRUE){
    					for(String filePath : encodedFiles.keySet()){
    						// Files are written before the marker is set, so a config counts as
    						// migrated only after its profile files hold the new content.
    						WirelessConfigHandler.getInstance().writeStringToFile(filePath, encodedFiles.get(filePath), Boolean.TRUE);
    					}
    					Row wifiActionROw = configDO.getFirstRow("WirelessConfig");
    					// Setting type 8 on the WirelessConfig row marks the whole config as
    					// migrated; later runs skip it.
    					wifiActionROw.set("ENC_TYPE", Integer.valueOf(8));
    					configDO.updateRow(wifiActionROw);
    					SyMUtil.getPersistence().update(configDO);
                    }
				}
                // Same collection-level step as the other passes: rewrite config data files, then
                // queue apply type 2 collections.
                if(collnMigrationStatus == Boolean.TRUE){
    				if(collnDO.containsTable("CollnToCustomerRel")){
    					Long customerID = (Long)collnDO.getFirstValue("CollnToCustomerRel","CUSTOMER_ID");
    					String collnDataDir = DCMetaDataUtil.getInstance().checkAndCreateCollnDir(customerID,collectionID);
    					// The files are generated from the customized list, which carries the
    					// re-encrypted certificate and profile passwords.
    					ConfigHandler.getInstance().createConfigDataFiles(configDOList,collnDataDir,Boolean.TRUE);
    					Integer applyType = (Integer)collnDO.getFirstValue("Collection","APPLY_TYPE");
    
    					if(applyType.intValue() == 2){
    						collnListToBeUpdated.add(collectionID);
    						if(!customerListTobeUpdated.contains(customerID)){
    							customerListTobeUpdated.add(customerID);
    						}
    						Criteria collIDCrit = new Criteria(new Column("CollectionMetaData","COLLECTION_ID"),collectionID,QueryConstants.EQUAL);
    						DataObject collnMetaDO = SyMUtil.getPersistence().get("CollectionMetaData", collIDCrit);
    						Iterator collnMetaIter = collnMetaDO.getRows("CollectionMetaData");
    		
    						while (collnMetaIter.hasNext()) {
    							Row r1 = (Row) collnMetaIter.next();
    							String domainName = (String) r1.get("DOMAIN_NETBIOS_NAME");
    							// Domain names gathered per customer without duplicates, as in the
    							// other passes.
    							if(domainsMap.containsKey(customerID)){
    								ArrayList newDomains = (ArrayList)domainsMap.get(customerID);
    								if(!newDomains.contains(domainName)){
    									newDomains.add(domainName);
    									domainsMap.put(customerID, newDomains);
    								}
    							}
    							else{
    								ArrayList newDomains = new ArrayList();
    								newDomains.add(domainName);
    								domainsMap.put(customerID, newDomains);
    							}
    						}
    					}
    				}
                }
                else{
                    // The pass is marked failed and the next collection is processed.
                    migrationStatus = Boolean.FALSE;
                }
			}
			if(collnListToBeUpdated.size() > 0){
				out.log(Level.INFO, "Total configurations migrated "+collnListToBeUpdated.size());
				generateMetaXmlForCollections(collnListToBeUpdated,customerListTobeUpdated,domainsMap);
			}
		}
		catch(Exception ex){
			migrationStatus = Boolean.FALSE;
			out.log(Level.SEVERE,"Caught exception while Migrating WIFI configuration: ",ex);
		}
		return migrationStatus;
	}
	/**
	 * Bumps CollectionVersion.VERSION for every listed collection to the current time in whole
	 * seconds, for example 12,345,678 ms giving 12,345. It then regenerates each listed customer's
	 * collection and domain metadata, and finally its master metadata.
	 */
	private void generateMetaXmlForCollections(ArrayList collectionList, ArrayList customerIdList, HashMap domainsMap){
		try{
			if(collectionList.size() > 0){
				// One IN criteria updates all listed collections in a single statement.
				Criteria criteria = new Criteria(Column.getColumn("CollectionVersion", "COLLECTION_ID"), collectionList.toArray(), QueryConstants.IN);
				UpdateQuery updateQuery = new UpdateQueryImpl("CollectionVersion");
				updateQuery.setUpdateColumn("VERSION", (int) (System.currentTimeMillis() / 1000L));
				updateQuery.setCriteria(criteria);
				SyMUtil.getPersistence().update(updateQuery);
				// Customers are handled in the order they were first added by the calling pass.
				for(int i=0; i < customerIdList.size(); i++){
					Long customerId = (Long)customerIdList.get(i);
					// A customer is added to customerIdList only together with its domains. But if
					// its CollectionMetaData query returned no rows, there is no map entry, and
					// the domain loop is skipped for that customer.
					ArrayList domainList = (ArrayList)domainsMap.get(customerId);

					for(int j=0; domainList != null && j < domainList.size(); j++){
						String domainName = (String)domainList.get(j);
						// Collection metadata is generated twice per domain, the two calls
						// differing only in their third argument, 2 then 1.
						DCMetaDataUtil.getInstance().generateCollectionMetaData(customerId,domainName,2,1,Boolean.FALSE,Boolean.FALSE,2,2);
						DCMetaDataUtil.getInstance().generateCollectionMetaData(customerId,domainName,1,1,Boolean.FALSE,Boolean.FALSE,2,2);
						// Both the UserAAMetaData and ComputerAAMetaData entries are added or
						// updated for the customer and domain.
						DCMetaDataUtil.getInstance().addOrUpdateMetaData("UserAAMetaData",customerId.longValue(),domainName);
						DCMetaDataUtil.getInstance().addOrUpdateMetaData("ComputerAAMetaData",customerId.longValue(),domainName);
						DCMetaDataUtil.getInstance().generateMetaData(customerId, domainName, false);
					}
					// Master metadata is generated once per customer, after all its domains, and
					// also for a customer with no domain list.
					DCMetaDataUtil.getInstance().generateMasterMetaData(customerId);
				}
			}
		}
		catch(Exception ex){
			// Errors are only logged; this method returns nothing, so the calling pass still
			// reports success, and customers after the failing one are not processed.
			out.log(java.util.logging.Level.SEVERE, "Caught exception while generateMetaXmlForCollections: ", ex);
		}
	}

}
