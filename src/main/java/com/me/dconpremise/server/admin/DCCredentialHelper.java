/*
 * Finds stored secrets that are tagged with encryption type 8 but no longer decrypt with the
 * current key, and rewrites them re-encrypted with that key once they decrypt with the developer
 * key. checkPwdDecryptIssueAndGetNewEncryptVal makes that decision for a single value and returns
 * null when the value must stay as it is. The update methods each apply it to one table. Two of
 * them rewrite credential rows in place. The rest first query for affected collections, then
 * reload each collection, persist its config data, regenerate its data files and queue
 * collections, customers and domains for one final generateMetaXmlForCollections call.
 * updateOSDRORepoJSON separately regenerates branch-office repository JSON and empties its image
 * replication files.
 */
package com.me.dconpremise.server.admin;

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
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.SWConfigHandler;
import com.adventnet.sym.server.config.WirelessConfigHandler;
import com.adventnet.sym.server.config.ConfigConstants;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.winaccess.WinAccessProvider;
import com.me.osd.server.util.OSDRemoteOfficeUtil;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DCCredentialHelper {
	
	/**
	 * One logger shared by every method; failures are logged here and turned into a false status
	 * instead of being thrown to callers.
	 */
	private static Logger out = Logger.getLogger(DCCredentialHelper.class.getClass().toString());	
	    
    /**
     * Repairs Credential.CRD_PASSWORD values. All matching rows are loaded into one DataObject,
     * fixed rows are marked updated in it, and the whole set is written in a single call. There is
     * no per-row catch here, so an exception from any row skips the batch write, keeps every row
     * unchanged in the database and makes the method return false.
     */
    public Boolean updateNewCredentailsDetails(){
    	Boolean updateStatus = true;
    	try{
    		out.log(Level.INFO,"updateNewCredentailsDetails started...");
    		 SelectQuery credQuery = new SelectQueryImpl(Table.getTable("Credential"));

             credQuery.addSelectColumn(Column.getColumn("Credential", "CREDENTIAL_ID"));
             credQuery.addSelectColumn(Column.getColumn("Credential", "CRD_PASSWORD"));

             // Only rows tagged with encryption type 8 are read; rows with any other type are
             // never touched by this method.
             Criteria cryptoCri = new Criteria(Column.getColumn("Credential", "CRD_ENC_TYPE"), 8, QueryConstants.EQUAL);
             credQuery.setCriteria(cryptoCri);
             
             // Loading the rows as a DataObject lets the loop mark edits with updateRow and
             // persist them later with one DataAccess.update.
             DataObject resultDO = DataAccess.get(credQuery);
             int issueCounter = 0;
             if (!resultDO.isEmpty()) {
            	 for (Iterator it = resultDO.getRows("Credential"); it.hasNext();) {
            		Row credRow = (Row) it.next();
            		// Rows come from a DataObject iterator; the null guard simply skips an empty
            		// entry without counting it.
            		if(credRow != null){
            			String password = (String) credRow.get("CRD_PASSWORD");
            			// A null result means the value already decrypts with the current key or
            			// could not be recovered, so the row is left unmarked.
            			String cryptoPwd = checkPwdDecryptIssueAndGetNewEncryptVal(password);
            			if(cryptoPwd!=null){
            				credRow.set("CRD_PASSWORD",cryptoPwd);
    						resultDO.updateRow(credRow);
    						issueCounter++;
            			}
            		}
            	 }
            	 // The write happens only if at least one row changed. Example: 5 rows read, 2
            	 // return a new value, so issueCounter is 2, one update carries those 2 rows and
            	 // the log reports 2.
            	 if(issueCounter > 0){
            		 DataAccess.update(resultDO);
            		 out.log(Level.INFO,"Credentails that are corrected : "+issueCounter);
            	 }
            }
    	}catch (Exception e) {
			// Any failure from the query, the helper or the write lands here, and the caller only
			// sees false.
			updateStatus = false;
			out.log(Level.SEVERE, "Caught exception while update New Credentials....", e);
		}
		return updateStatus;
	}
    
    /**
     * Repairs DCConfigCredentials.PASSWORD values the same way, but each row has its own try. A
     * bad value is logged with its CREDENTIAL_ID and makes the method return false, while the
     * remaining rows are still fixed and written in the same batch.
     */
    public Boolean updateNewSoftwareRepoCredential(){
    	Boolean updateStatus = true;
    	try{
    		out.log(Level.INFO,"Software Repo Credential updated started ");
            SelectQuery query = new SelectQueryImpl(Table.getTable("DCConfigCredentials"));
            query.addSelectColumn(Column.getColumn("DCConfigCredentials", "CREDENTIAL_ID"));
            query.addSelectColumn(Column.getColumn("DCConfigCredentials", "PASSWORD"));
            Criteria criteriaFinal = new Criteria(Column.getColumn("DCConfigCredentials", "ENC_TYPE"), 8, QueryConstants.EQUAL);
            query.setCriteria(criteriaFinal);
            DataObject resultDO = null;
            resultDO = DataAccess.get(query);
			// The null check covers a query that returns no DataObject; an empty result does
			// nothing and still returns true.
			if (resultDO != null && !resultDO.isEmpty()) {
				Iterator iter = resultDO.getRows("DCConfigCredentials");
				int issueCounter = 0;
				while (iter.hasNext()) {
					Row row = (Row) iter.next();
					// crdId is read only so a failing row can be named in the log.
					Long crdId = (Long) row.get("CREDENTIAL_ID");
					String oldPassword = (String) row.get("PASSWORD");
					try {
						String password = checkPwdDecryptIssueAndGetNewEncryptVal(oldPassword);
						if(password != null){
							row.set("PASSWORD", password);
		        			resultDO.updateRow(row);
		        			issueCounter++;
						}
					} catch (Exception e) {
						// A single row failure flips the overall status but does not stop the
						// loop, so the batch below can still be written.
						updateStatus = false;
						out.log(Level.WARNING, "Exception while Decrypt and Encrypt the password :" + crdId, e);
					}
				}
				// Example: 4 rows read, 3 fixed and 1 throws. The counter is 3, the 3 rows are
				// written, and the method returns false because of the failed row.
				if (issueCounter > 0) {
					out.log(Level.INFO,"No. of issue found in config Count " + issueCounter);
					DataAccess.update(resultDO);
				}
            }
            
    	}catch (Exception ex) {
			// Reached when the query or the batch write fails; rows already marked in memory are
			// then not persisted.
			updateStatus = false;
			out.log(Level.SEVERE, "Caught exception whileupdateNewSoftwareRepoCredential....",ex);
		}
		return updateStatus;
    	
    }    
      
    /**
     * Repairs LocalUserProps.PASSWORD inside configuration data and refreshes what is derived from
     * it. It works in three phases. First it collects the ids of collections owning such a
     * password. Then it reloads each collection, fixes and persists each config DataObject, and
     * queues qualifying collections for metadata. Finally it regenerates metadata once for all
     * queued collections. Row-level failures only affect the file and metadata refresh of their
     * own collection, not the returned status.
     */
    public Boolean updateNewUserMgmtConfig(){
    	Boolean updateStatus = true;
    	try{
    		out.log(Level.INFO,"updateNewUserMgmtConfig details based on new credentials started... ");
    		SelectQuery query = new SelectQueryImpl(Table.getTable("LocalUserProps"));
    		// The join chain LocalUserProps to LocalUserConfig to ConfigData to
    		// CfgDataToCollection lets the query return the collection that owns each matching
    		// user row.
    		query.addJoin(new Join("LocalUserProps", "LocalUserConfig", new String[]{"USER_ACCOUNT_CFG_ID"}, new String[]{"USER_ACCOUNT_CFG_ID"}, Join.INNER_JOIN));
    		query.addJoin(new Join("LocalUserConfig", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
    		query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
    		query.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID").distinct());
            query.addSelectColumn(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"));
    		// The three conditions are ANDed: the password is not empty, is not the literal "--",
    		// and is tagged with encryption type 8. Rows failing any condition do not put their
    		// collection on the list.
    		Criteria criteria = new Criteria(Column.getColumn("LocalUserProps", "PASSWORD"), "", QueryConstants.NOT_EQUAL);
    		criteria = criteria.and(new Criteria(Column.getColumn("LocalUserProps", "PASSWORD"), "--", QueryConstants.NOT_EQUAL));
            Criteria criteriaFinal = criteria.and(new Criteria(Column.getColumn("LocalUserProps", "ENC_TYPE"), 8, QueryConstants.EQUAL));
            query.setCriteria(criteriaFinal);
            
            //List of collectionids to be updated 
    		ArrayList collnListToBeUpdated = new ArrayList();
    		//List of CUSTOMER ids to be updated
    		ArrayList customerListTobeUpdated = new ArrayList();
    		//List of domains to be updated for each customer.
    		HashMap<Long,ArrayList> domainsMap = new HashMap();
    		//List of all the collection ids whose configuration alone to be modified.
    		ArrayList collnIdList = new ArrayList();
    		//commonly used db variables
    		Connection conn = null;
    		DataSet ds = null;
    		// This inner try means a failure while reading ids marks the result false but does not
    		// abort. Processing continues with whatever ids were read before the failure.
    		try {
    			RelationalAPI relapi = RelationalAPI.getInstance();
    			conn = relapi.getConnection();
    			ds = relapi.executeQuery(query, conn);
    			// Each result row's value at index 1 is later cast to Long and used as a
    			// collection id. The list is not deduplicated, so a collection returned in several
    			// rows is processed once per row.
    			while (ds.next()) {
    				Object resId = ds.getValue(1);
    				collnIdList.add(resId);
    			}
    			ds.close();
    		} catch (Exception ex) { 
    			updateStatus = false;
				out.log(Level.SEVERE,"Caught exception while retrieving collection ids from DB: ", ex);
    		} finally {
    			// Closing is best effort. Errors from close are swallowed, and the data set may be
    			// closed a second time after the normal path already closed it.
    			try {
    				if (conn != null) {
    					conn.close();
    				}
    				if (ds != null) {
    					ds.close();
    				}
    			} catch (Exception e) {}
    		}
    		out.log(Level.INFO,"Collection size "+collnIdList.size());
    		for (int i = 0; i < collnIdList.size(); i++) {
    			Long collectionID = (Long) collnIdList.get(i);
    			// constructConfigProps returns a Properties holding the collection DataObject
    			// under "collectionDO" and its config DataObjects under "configDOList". The list
    			// returned by customizeConfigDO replaces the original, and that replacement is
    			// what gets edited, persisted and written to files.
    			Properties props = ConfigHandler.getInstance().constructConfigProps(collectionID,true);
    			DataObject collnDO = (DataObject) props.get("collectionDO");
    			List configDOList = (List) props.get("configDOList");
    			configDOList = ConfigHandler.getInstance().customizeConfigDO(configDOList);
    			int configSize = configDOList.size();
    			// Both flags are per collection. collnUpdateStatus turns false on any failed row
    			// in any of its configs, and issuePasswordFound turns true on any repaired row.
    			Boolean collnUpdateStatus = true;
    			Boolean issuePasswordFound = false;
    			for (int j = 0; j < configSize; j++) {
    				DataObject configDO = (DataObject) configDOList.get(j);
    				// Every LocalUserProps row in the loaded config is passed to the helper; the
    				// helper alone decides whether the row changes.
    				Iterator iter = configDO.getRows("LocalUserProps");
    				while (iter.hasNext()) {
        				Row umRow = (Row)iter.next() ;
						String oldPassword = (String) umRow.get("PASSWORD");
						try {
							String password = checkPwdDecryptIssueAndGetNewEncryptVal(oldPassword);
							if(password != null){
								umRow.set("PASSWORD", password);
								configDO.updateRow(umRow);
								issuePasswordFound  = true;
							}
						} catch (Exception e) {
							collnUpdateStatus = false;
							out.log(Level.WARNING, "Exception while encrypting the password :", e);
						}
				    }
    				//persisting the updated configData
    				DataAccess.update(configDO);
    			}
    			out.log(Level.INFO,"collUpdateStatus: "+collnUpdateStatus+" issuePasswordFound: "+issuePasswordFound+" for CollId:"+collectionID);
    			// File regeneration needs both a repair and no failure. Example: 3 rows fixed and
    			// 1 row throws. The 3 fixes are already in the database, but this collection's
    			// files and metadata are skipped, and the method still returns true.
    			if (collnUpdateStatus == true && issuePasswordFound == true) {
    				// A collection without a CollnToCustomerRel row gets only the database repair,
    				// because a customer id is needed to locate its data directory.
    				if(collnDO.containsTable("CollnToCustomerRel")){
    					Long customerID = (Long) collnDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
    					// checkAndCreateCollnDir yields the collection's data directory for this
    					// customer, and the repaired config list is written there as data files.
    					String collnDataDir = DCMetaDataUtil.getInstance().checkAndCreateCollnDir(customerID,collectionID);
    					ConfigHandler.getInstance().createConfigDataFiles(configDOList, collnDataDir,Boolean.TRUE);
    					Integer applyType = (Integer) collnDO.getFirstValue("Collection", "APPLY_TYPE");
    					// Only collections whose APPLY_TYPE is 2 are queued for metadata
    					// regeneration; others stop after their files are rewritten.
    					if (applyType == 2) {
    						collnListToBeUpdated.add(collectionID);
    						// The customer list stays distinct through the contains check, so each
    						// customer's metadata is regenerated once even if several of its
    						// collections qualify.
    						if (!customerListTobeUpdated.contains(customerID)) {
    							customerListTobeUpdated.add(customerID);
    						}
    						// The CollectionMetaData rows of the collection supply domain names,
    						// merged per customer without repeats. Example: collection 10 of
    						// customer 1 with domains A and B, then collection 11 with domain B,
    						// gives {1: [A, B]}.
    						Criteria collIDCrit = new Criteria(new Column("CollectionMetaData", "COLLECTION_ID"), collectionID,QueryConstants.EQUAL);
    						DataObject collnMetaDO = DataAccess.get("CollectionMetaData",collIDCrit);
    						Iterator collnMetaIter = collnMetaDO.getRows("CollectionMetaData");
    						while (collnMetaIter.hasNext()) {
    							Row r1 = (Row) collnMetaIter.next();
    							String domainName = (String) r1.get("DOMAIN_NETBIOS_NAME");
    							if (domainsMap.containsKey(customerID)) {
    								ArrayList newDomains = domainsMap.get(customerID);
    								if (!newDomains.contains(domainName)) {
    									newDomains.add(domainName);
    									domainsMap.put(customerID, newDomains);
    								}
    							} else {
    								ArrayList newDomains = new ArrayList();
    								newDomains.add(domainName);
    								domainsMap.put(customerID, newDomains);
    							}
    						}
    					}
    				}
    		    }
    		}
    		// Metadata regeneration runs once, after all collections are processed, and only if at
    		// least one collection was queued.
    		if(collnListToBeUpdated.size()>0){
    			out.log(Level.INFO,"configurations password updated "+collnListToBeUpdated.size());
    			generateMetaXmlForCollections(collnListToBeUpdated,customerListTobeUpdated,domainsMap);
    		}
    	}catch (Exception ex) {
    		// An exception here, for example from loading one collection, ends the loop, so later
    		// collections are not processed at all.
    		updateStatus = false;
    		out.log(Level.SEVERE, "Caught exception while update New UserMgmt Config: ",ex);
    	}
    	return updateStatus;
    }

    
    /**
     * Applies the same three-phase repair to InstallCertificateConfig.CERTIFICATE_PASSWORD. Row
     * failures affect only their collection's refresh, and the method returns false only on a
     * failed id query or an uncaught exception.
     */
    public Boolean updateCertificateDistributionConfig(){
    	Boolean updateStatus = true;
    	try{
    		out.log(Level.INFO,"updateCertificateDistributionConfig details based on new credentials started... ");
    		SelectQuery query = new SelectQueryImpl(Table.getTable("InstallCertificateConfig"));
    		// Certificate rows reach ConfigData through ConfigDataItem, so the join goes through
    		// CONFIG_DATA_ITEM_ID before the common ConfigData to CfgDataToCollection step.
    		query.addJoin(new Join("InstallCertificateConfig", "ConfigDataItem", new String[]{"CONFIG_DATA_ITEM_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, Join.INNER_JOIN));
    		query.addJoin(new Join("ConfigDataItem", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
    		query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
    		query.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID").distinct());
            query.addSelectColumn(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"));
    		// The same three ANDed conditions apply: not empty, not "--", and encryption type 8.
    		Criteria criteria = new Criteria(Column.getColumn("InstallCertificateConfig", "CERTIFICATE_PASSWORD"), "", QueryConstants.NOT_EQUAL);
    		criteria = criteria.and(new Criteria(Column.getColumn("InstallCertificateConfig", "CERTIFICATE_PASSWORD"), "--", QueryConstants.NOT_EQUAL));
            Criteria criteriaFinal = criteria.and(new Criteria(Column.getColumn("InstallCertificateConfig", "ENC_TYPE"), 8, QueryConstants.EQUAL));
            query.setCriteria(criteriaFinal);
            
            //List of collectionids to be updated 
    		ArrayList collnListToBeUpdated = new ArrayList();
    		//List of CUSTOMER ids to be updated
    		ArrayList customerListTobeUpdated = new ArrayList();
    		//List of domains to be updated for each customer.
    		HashMap<Long,ArrayList> domainsMap = new HashMap();
    		//List of all the collection ids whose configuration alone to be modified.
    		ArrayList collnIdList = new ArrayList();
    		//commonly used db variables
    		Connection conn = null;
    		DataSet ds = null;
    		try {
    			RelationalAPI relapi = RelationalAPI.getInstance();
    			conn = relapi.getConnection();
    			ds = relapi.executeQuery(query, conn);
    			// Collection ids are gathered the same way as in the other config methods, with no
    			// deduplication.
    			while (ds.next()) {
    				Object resId = ds.getValue(1);
    				collnIdList.add(resId);
    			}
    			ds.close();
    		} catch (Exception ex) { 
    			updateStatus = false;
				out.log(Level.SEVERE,"Caught exception while retrieving collection ids from DB: ", ex);
    		} finally {
    			try {
    				if (conn != null) {
    					conn.close();
    				}
    				if (ds != null) {
    					ds.close();
    				}
    			} catch (Exception e) {}
    		}
    		out.log(Level.INFO,"Collection size "+collnIdList.size());
    		for (int i = 0; i < collnIdList.size(); i++) {
    			Long collectionID = (Long) collnIdList.get(i);
    			// The collection is rebuilt with ConfigHandler, and the customized list becomes
    			// the working set for edits and file output.
    			Properties props = ConfigHandler.getInstance().constructConfigProps(collectionID,true);
    			DataObject collnDO = (DataObject) props.get("collectionDO");
    			List configDOList = (List) props.get("configDOList");
    			configDOList = ConfigHandler.getInstance().customizeConfigDO(configDOList);
    			int configSize = configDOList.size();
    			Boolean collnUpdateStatus = true;
    			Boolean issuePasswordFound = false;
    			for (int j = 0; j < configSize; j++) {
    				DataObject configDO = (DataObject) configDOList.get(j);
    				// Every InstallCertificateConfig row in the loaded config is offered to the
    				// helper, not only the rows the query matched.
    				Iterator iter = configDO.getRows("InstallCertificateConfig");
    				while (iter.hasNext()) {
        				Row umRow = (Row)iter.next() ;
						String oldPassword = (String) umRow.get("CERTIFICATE_PASSWORD");
						try {
							String password = checkPwdDecryptIssueAndGetNewEncryptVal(oldPassword);
							if(password != null){
								umRow.set("CERTIFICATE_PASSWORD", password);
								configDO.updateRow(umRow);
								issuePasswordFound  = true;
							}
						} catch (Exception e) {
							collnUpdateStatus = false;
							out.log(Level.WARNING, "Exception while encrypting the password :", e);
						}
				    }
    				//persisting the updated configData
    				DataAccess.update(configDO);
    			}
    			out.log(Level.INFO,"collUpdateStatus: "+collnUpdateStatus+" issuePasswordFound: "+issuePasswordFound+" for CollId:"+collectionID);
    			// Same gate as the other config methods: at least one repaired certificate
    			// password and no failed row.
    			if (collnUpdateStatus == true && issuePasswordFound == true) {
    				if(collnDO.containsTable("CollnToCustomerRel")){
    					Long customerID = (Long) collnDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
    					String collnDataDir = DCMetaDataUtil.getInstance().checkAndCreateCollnDir(customerID,collectionID);
    					ConfigHandler.getInstance().createConfigDataFiles(configDOList, collnDataDir,Boolean.TRUE);
    					Integer applyType = (Integer) collnDO.getFirstValue("Collection", "APPLY_TYPE");
    					// Only APPLY_TYPE 2 collections add to the collection, customer and domain
    					// lists used by generateMetaXmlForCollections.
    					if (applyType == 2) {
    						collnListToBeUpdated.add(collectionID);
    						if (!customerListTobeUpdated.contains(customerID)) {
    							customerListTobeUpdated.add(customerID);
    						}
    						Criteria collIDCrit = new Criteria(new Column("CollectionMetaData", "COLLECTION_ID"), collectionID,QueryConstants.EQUAL);
    						DataObject collnMetaDO = DataAccess.get("CollectionMetaData",collIDCrit);
    						Iterator collnMetaIter = collnMetaDO.getRows("CollectionMetaData");
    						while (collnMetaIter.hasNext()) {
    							Row r1 = (Row) collnMetaIter.next();
    							String domainName = (String) r1.get("DOMAIN_NETBIOS_NAME");
    							if (domainsMap.containsKey(customerID)) {
    								ArrayList newDomains = domainsMap.get(customerID);
    								if (!newDomains.contains(domainName)) {
    									newDomains.add(domainName);
    									domainsMap.put(customerID, newDomains);
    								}
    							} else {
    								ArrayList newDomains = new ArrayList();
    								newDomains.add(domainName);
    								domainsMap.put(customerID, newDomains);
    							}
    						}
    					}
    				}
    		    }
    		}
    		if(collnListToBeUpdated.size()>0){
    			out.log(Level.INFO,"configurations password updated "+collnListToBeUpdated.size());
    			// One regeneration pass covers every queued collection, customer and domain.
    			generateMetaXmlForCollections(collnListToBeUpdated,customerListTobeUpdated,domainsMap);
    		}
    	}catch (Exception ex) {
    		updateStatus = false;
    		out.log(Level.SEVERE, "Caught exception while update Certificate Distribution Config: ",ex);
    	}
    	return updateStatus;
    }
    
    
    /**
     * Applies the three-phase repair to ScriptCommandConfig.COMMAND_LINE, treating the whole
     * stored command line as one encrypted value. The command line is run through the same decrypt
     * and re-encrypt helper as the passwords.
     */
    public Boolean updateCustomScriptCMDConfig(){
    	Boolean updateStatus = true;
    	try{
    		out.log(Level.INFO,"updateCustomScriptCMDConfig details based on new credentials started... ");
    		SelectQuery query = new SelectQueryImpl(Table.getTable("ScriptCommandConfig"));
    		// Command rows attach to CustomScriptConfig and then ConfigData through CONFIG_DATA_ID
    		// alone, so every join in this chain uses that single column.
    		query.addJoin(new Join("ScriptCommandConfig", "CustomScriptConfig", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
    		query.addJoin(new Join("CustomScriptConfig", "ConfigData", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
    		query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
    		query.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID").distinct());
            query.addSelectColumn(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"));
    		// Only empty command lines are excluded; unlike the password queries there is no "--"
    		// exclusion.
    		Criteria criteria = new Criteria(Column.getColumn("ScriptCommandConfig", "COMMAND_LINE"), "", QueryConstants.NOT_EQUAL);
            Criteria criteriaFinal = criteria.and(new Criteria(Column.getColumn("ScriptCommandConfig", "ENC_TYPE"), 8, QueryConstants.EQUAL));
            query.setCriteria(criteriaFinal);
            
            //List of collectionids to be updated 
    		ArrayList collnListToBeUpdated = new ArrayList();
    		//List of CUSTOMER ids to be updated
    		ArrayList customerListTobeUpdated = new ArrayList();
    		//List of domains to be updated for each customer.
    		HashMap<Long,ArrayList> domainsMap = new HashMap();
    		//List of all the collection ids whose configuration alone to be modified.
    		ArrayList collnIdList = new ArrayList();
    		//commonly used db variables
    		Connection conn = null;
    		DataSet ds = null;
    		try {
    			RelationalAPI relapi = RelationalAPI.getInstance();
    			conn = relapi.getConnection();
    			ds = relapi.executeQuery(query, conn);
    			// Ids are collected as in the other methods; a failure here only marks the result
    			// false.
    			while (ds.next()) {
    				Object resId = ds.getValue(1);
    				collnIdList.add(resId);
    			}
    			ds.close();
    		} catch (Exception ex) { 
    			updateStatus = false;
				out.log(Level.SEVERE,"Caught exception while retrieving collection ids from DB: ", ex);
    		} finally {
    			try {
    				if (conn != null) {
    					conn.close();
    				}
    				if (ds != null) {
    					ds.close();
    				}
    			} catch (Exception e) {}
    		}
    		out.log(Level.INFO,"Collection size "+collnIdList.size());
    		for (int i = 0; i < collnIdList.size(); i++) {
    			Long collectionID = (Long) collnIdList.get(i);
    			Properties props = ConfigHandler.getInstance().constructConfigProps(collectionID,true);
    			DataObject collnDO = (DataObject) props.get("collectionDO");
    			List configDOList = (List) props.get("configDOList");
    			configDOList = ConfigHandler.getInstance().customizeConfigDO(configDOList);
    			int configSize = configDOList.size();
    			Boolean collnUpdateStatus = true;
    			Boolean issueCommandFound = false;
    			for (int j = 0; j < configSize; j++) {
    				DataObject configDO = (DataObject) configDOList.get(j);
    				Iterator iter = configDO.getRows("ScriptCommandConfig");
    				while (iter.hasNext()) {
        				Row umRow = (Row)iter.next() ;
						// The variable is named oldPassword, but it holds the encrypted command
						// line.
						String oldPassword = (String) umRow.get("COMMAND_LINE");
						try {
							String password = checkPwdDecryptIssueAndGetNewEncryptVal(oldPassword);
							if(password != null){
								// The re-encrypted command line replaces the old one in the same
								// column.
								umRow.set("COMMAND_LINE", password);
								configDO.updateRow(umRow);
								issueCommandFound  = true;
							}
						} catch (Exception e) {
							collnUpdateStatus = false;
							out.log(Level.WARNING, "Exception while encrypting the password :", e);
						}
				    }
    				//persisting the updated configData
    				DataAccess.update(configDO);
    			}
    			out.log(Level.INFO,"collUpdateStatus: "+collnUpdateStatus+" issuePasswordFound: "+issueCommandFound+" for CollId:"+collectionID);
    			// Files and metadata are refreshed only when a command line was repaired and no
    			// row in the collection failed.
    			if (collnUpdateStatus == true && issueCommandFound == true) {
    				if(collnDO.containsTable("CollnToCustomerRel")){
    					Long customerID = (Long) collnDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
    					String collnDataDir = DCMetaDataUtil.getInstance().checkAndCreateCollnDir(customerID,collectionID);
    					ConfigHandler.getInstance().createConfigDataFiles(configDOList, collnDataDir,Boolean.TRUE);
    					Integer applyType = (Integer) collnDO.getFirstValue("Collection", "APPLY_TYPE");
    					if (applyType == 2) {
    						collnListToBeUpdated.add(collectionID);
    						if (!customerListTobeUpdated.contains(customerID)) {
    							customerListTobeUpdated.add(customerID);
    						}
    						Criteria collIDCrit = new Criteria(new Column("CollectionMetaData", "COLLECTION_ID"), collectionID,QueryConstants.EQUAL);
    						DataObject collnMetaDO = DataAccess.get("CollectionMetaData",collIDCrit);
    						Iterator collnMetaIter = collnMetaDO.getRows("CollectionMetaData");
    						while (collnMetaIter.hasNext()) {
    							Row r1 = (Row) collnMetaIter.next();
    							String domainName = (String) r1.get("DOMAIN_NETBIOS_NAME");
    							if (domainsMap.containsKey(customerID)) {
    								ArrayList newDomains = domainsMap.get(customerID);
    								if (!newDomains.contains(domainName)) {
    									newDomains.add(domainName);
    									domainsMap.put(customerID, newDomains);
    								}
    							} else {
    								ArrayList newDomains = new ArrayList();
    								newDomains.add(domainName);
    								domainsMap.put(customerID, newDomains);
    							}
    						}
    					}
    				}
    		    }
    		}
    		if(collnListToBeUpdated.size()>0){
    			// The log counts queued collections, not repaired rows.
    			out.log(Level.INFO,"configurations command line updated "+collnListToBeUpdated.size());
    			generateMetaXmlForCollections(collnListToBeUpdated,customerListTobeUpdated,domainsMap);
    		}
    	}catch (Exception ex) {
    		updateStatus = false;
    		out.log(Level.SEVERE, "Caught exception while update CustomScript CMD Config: ",ex);
    	}
    	return updateStatus;
    }
    
    /**
     * Applies the three-phase repair to ScriptFileConfig.SCRIPT_ARGS, treating the stored argument
     * string as one encrypted value.
     */
    public Boolean updateCustomScriptFileConfig(){
    	Boolean updateStatus = true;
    	try{
    		out.log(Level.INFO,"updateCustomScriptFileConfig details based on new credentials started... ");
    		SelectQuery query = new SelectQueryImpl(Table.getTable("ScriptFileConfig"));
    		// Same CONFIG_DATA_ID join chain as the command-line method, starting from
    		// ScriptFileConfig.
    		query.addJoin(new Join("ScriptFileConfig", "CustomScriptConfig", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
    		query.addJoin(new Join("CustomScriptConfig", "ConfigData", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
    		query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
    		query.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID").distinct());
            query.addSelectColumn(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"));
    		// Rows with empty arguments or another encryption type do not bring their collection
    		// into the list.
    		Criteria criteria = new Criteria(Column.getColumn("ScriptFileConfig", "SCRIPT_ARGS"), "", QueryConstants.NOT_EQUAL);
            Criteria criteriaFinal = criteria.and(new Criteria(Column.getColumn("ScriptFileConfig", "ENC_TYPE"), 8, QueryConstants.EQUAL));
            query.setCriteria(criteriaFinal);
            
            //List of collectionids to be updated 
    		ArrayList collnListToBeUpdated = new ArrayList();
    		//List of CUSTOMER ids to be updated
    		ArrayList customerListTobeUpdated = new ArrayList();
    		//List of domains to be updated for each customer.
    		HashMap<Long,ArrayList> domainsMap = new HashMap();
    		//List of all the collection ids whose configuration alone to be modified.
    		ArrayList collnIdList = new ArrayList();
    		//commonly used db variables
    		Connection conn = null;
    		DataSet ds = null;
    		try {
    			RelationalAPI relapi = RelationalAPI.getInstance();
    			conn = relapi.getConnection();
    			ds = relapi.executeQuery(query, conn);
    			// Ids are collected as in the other methods, without deduplication.
    			while (ds.next()) {
    				Object resId = ds.getValue(1);
    				collnIdList.add(resId);
    			}
    			ds.close();
    		} catch (Exception ex) { 
    			updateStatus = false;
				out.log(Level.SEVERE,"Caught exception while retrieving collection ids from DB: ", ex);
    		} finally {
    			try {
    				if (conn != null) {
    					conn.close();
    				}
    				if (ds != null) {
    					ds.close();
    				}
    			} catch (Exception e) {}
    		}
    		out.log(Level.INFO,"Collection size "+collnIdList.size());
    		for (int i = 0; i < collnIdList.size(); i++) {
    			Long collectionID = (Long) collnIdList.get(i);
    			Properties props = ConfigHandler.getInstance().constructConfigProps(collectionID,true);
    			DataObject collnDO = (DataObject) props.get("collectionDO");
    			List configDOList = (List) props.get("configDOList");
    			configDOList = ConfigHandler.getInstance().customizeConfigDO(configDOList);
    			int configSize = configDOList.size();
    			Boolean collnUpdateStatus = true;
    			Boolean issuePasswordFound = false;
    			for (int j = 0; j < configSize; j++) {
    				DataObject configDO = (DataObject) configDOList.get(j);
    				Iterator iter = configDO.getRows("ScriptFileConfig");
    				while (iter.hasNext()) {
        				Row umRow = (Row)iter.next() ;
						// Each argument string is passed whole to the helper, and a non-null
						// result replaces it in SCRIPT_ARGS.
						String oldPassword = (String) umRow.get("SCRIPT_ARGS");
						try {
							String password = checkPwdDecryptIssueAndGetNewEncryptVal(oldPassword);
							if(password != null){
								umRow.set("SCRIPT_ARGS", password);
								configDO.updateRow(umRow);
								issuePasswordFound  = true;
							}
						} catch (Exception e) {
							collnUpdateStatus = false;
							out.log(Level.WARNING, "Exception while encrypting the script args :", e);
						}
				    }
    				//persisting the updated configData
    				DataAccess.update(configDO);
    			}
    			out.log(Level.INFO,"collUpdateStatus: "+collnUpdateStatus+" issuePasswordFound: "+issuePasswordFound+" for CollId:"+collectionID);
    			// Same gate: at least one repaired argument string and no failures.
    			if (collnUpdateStatus == true && issuePasswordFound == true) {
    				if(collnDO.containsTable("CollnToCustomerRel")){
    					Long customerID = (Long) collnDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
    					String collnDataDir = DCMetaDataUtil.getInstance().checkAndCreateCollnDir(customerID,collectionID);
    					ConfigHandler.getInstance().createConfigDataFiles(configDOList, collnDataDir,Boolean.TRUE);
    					Integer applyType = (Integer) collnDO.getFirstValue("Collection", "APPLY_TYPE");
    					if (applyType == 2) {
    						collnListToBeUpdated.add(collectionID);
    						if (!customerListTobeUpdated.contains(customerID)) {
    							customerListTobeUpdated.add(customerID);
    						}
    						Criteria collIDCrit = new Criteria(new Column("CollectionMetaData", "COLLECTION_ID"), collectionID,QueryConstants.EQUAL);
    						DataObject collnMetaDO = DataAccess.get("CollectionMetaData",collIDCrit);
    						Iterator collnMetaIter = collnMetaDO.getRows("CollectionMetaData");
    						while (collnMetaIter.hasNext()) {
    							Row r1 = (Row) collnMetaIter.next();
    							String domainName = (String) r1.get("DOMAIN_NETBIOS_NAME");
    							if (domainsMap.containsKey(customerID)) {
    								ArrayList newDomains = domainsMap.get(customerID);
    								if (!newDomains.contains(domainName)) {
    									newDomains.add(domainName);
    									domainsMap.put(customerID, newDomains);
    								}
    							} else {
    								ArrayList newDomains = new ArrayList();
    								newDomains.add(domainName);
    								domainsMap.put(customerID, newDomains);
    							}
    						}
    					}
    				}
    		    }
    		}
    		if(collnListToBeUpdated.size()>0){
    			out.log(Level.INFO,"configurations script args updated "+collnListToBeUpdated.size());
    			// Queued collections trigger a single metadata regeneration.
    			generateMetaXmlForCollections(collnListToBeUpdated,customerListTobeUpdated,domainsMap);
    		}
    	}catch (Exception ex) {
    		updateStatus = false;
    		out.log(Level.SEVERE, "Caught exception while update Custom Script File Config: ",ex);
    	}
    	return updateStatus;
    }
    
    /**
     * Applies the three-phase repair to ConfigDataItemCred.PASSWORD for configs whose CONFIG_ID is
     * 130 or 120. Unlike the earlier methods, a collection with no repair or with a failed row
     * also makes this method return false.
     */
    public Boolean updateNewFFandIPConfig(){
    	Boolean updateStatus = true;
    	try{
    		out.log(Level.INFO,"password updating  FF and IP printer configurations... ");
    		SelectQuery query  = new SelectQueryImpl(Table.getTable("ConfigDataItemCred"));
    		query.addJoin(new Join("ConfigDataItemCred", "ConfigDataItem", new String[]{"CONFIG_DATA_ITEM_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, Join.INNER_JOIN));
    		query.addJoin(new Join("ConfigDataItem", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
    		query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
    		ArrayList configIdList = new ArrayList();
    		// The query matches only on these two CONFIG_ID values, ignoring password content and
    		// encryption type. Every collection holding such a config is loaded, and filtering
    		// happens in memory below.
    		configIdList.add(130);
    		configIdList.add(120);
    		query.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID").distinct());
            query.addSelectColumn(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"));
    		Criteria criteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"),configIdList.toArray(),QueryConstants.IN);
    		query.setCriteria(criteria);
            
            //List of collectionids to be updated 
    		ArrayList collnListToBeUpdated = new ArrayList();
    		//List of CUSTOMER ids to be updated
    		ArrayList customerListTobeUpdated = new ArrayList();
    		//List of domains to be updated for each customer.
    		HashMap<Long,ArrayList> domainsMap = new HashMap();
    		//List of all the collection ids whose configuration alone to be modified.
    		ArrayList collnIdList = new ArrayList();
    		//commonly used db variables
    		Connection conn = null;
    		DataSet ds = null;
    		try {
    			RelationalAPI relapi = RelationalAPI.getInstance();
    			conn = relapi.getConnection();
    			ds = relapi.executeQuery(query, conn);
    			// Ids are collected as in the other methods; a duplicated id is processed again.
    			while (ds.next()) {
    				Object resId = ds.getValue(1);
    				collnIdList.add(resId);
    			}
    			ds.close();
    		} catch (Exception ex) { 
    			updateStatus = false;
				out.log(Level.SEVERE,"Caught exception while retrieving collection ids from DB: ", ex);
    		} finally {
    			try {
    				if (conn != null) {
    					conn.close();
    				}
    				if (ds != null) {
    					ds.close();
    				}
    			} catch (Exception e) {}
    		}
    		out.log(Level.INFO,"Collection size "+collnIdList.size());
    		for (int i = 0; i < collnIdList.size(); i++) {
    			Long collectionID = (Long) collnIdList.get(i);
    			Properties props = ConfigHandler.getInstance().constructConfigProps(collectionID,true);
    			DataObject collnDO = (DataObject) props.get("collectionDO");
    			List configDOList = (List) props.get("configDOList");
    			configDOList = ConfigHandler.getInstance().customizeConfigDO(configDOList);
    			int configSize = configDOList.size();
    			Boolean collnUpdateStatus = true;
    			Boolean issuePasswordFound = false;
    			for (int j = 0; j < configSize; j++) {
    				DataObject configDO = (DataObject) configDOList.get(j);
    				// The encryption type filter is applied to the loaded rows, so only
    				// ConfigDataItemCred rows tagged 8 reach the helper.
    				Iterator iter = configDO.getRows("ConfigDataItemCred",new Criteria(Column.getColumn("ConfigDataItemCred", "ENC_TYPE"), 8, QueryConstants.EQUAL));
					while (iter.hasNext()) {
        				Row credRow = (Row)iter.next() ;
        				String oldPassword = (String) credRow.get("PASSWORD");
        				try {
        					String password = checkPwdDecryptIssueAndGetNewEncryptVal(oldPassword);
        					if(password != null){
        						credRow.set("PASSWORD",password);
        						configDO.updateRow(credRow);
        						issuePasswordFound  = true;
        					}
        				} catch (Exception e) {
        					collnUpdateStatus = false;
        					out.log(Level.WARNING, "Exception while encrypting the password :", e);
        				}
				    }
    				//persisting the updated configData
    				DataAccess.update(configDO);
    			}
    			out.log(Level.INFO,"collUpdateStatus: "+collnUpdateStatus+" issuePasswordFound: "+issuePasswordFound+" for CollId:"+collectionID);
    			// Repaired collections with a customer relation get new files, and APPLY_TYPE 2
    			// ones are queued for metadata.
    			if (collnUpdateStatus == true && issuePasswordFound == true) {
    				if(collnDO.containsTable("CollnToCustomerRel")){
    					Long customerID = (Long) collnDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
    					String collnDataDir = DCMetaDataUtil.getInstance().checkAndCreateCollnDir(customerID,collectionID);
    					ConfigHandler.getInstance().createConfigDataFiles(configDOList, collnDataDir,Boolean.TRUE);
    					Integer applyType = (Integer) collnDO.getFirstValue("Collection", "APPLY_TYPE");
    					if (applyType == 2) {
    						collnListToBeUpdated.add(collectionID);
    						if (!customerListTobeUpdated.contains(customerID)) {
    							customerListTobeUpdated.add(customerID);
    						}
    						Criteria collIDCrit = new Criteria(new Column("CollectionMetaData", "COLLECTION_ID"), collectionID,QueryConstants.EQUAL);
    						DataObject collnMetaDO = DataAccess.get("CollectionMetaData",collIDCrit);
    						Iterator collnMetaIter = collnMetaDO.getRows("CollectionMetaData");
    						while (collnMetaIter.hasNext()) {
    							Row r1 = (Row) collnMetaIter.next();
    							String domainName = (String) r1.get("DOMAIN_NETBIOS_NAME");
    							if (domainsMap.containsKey(customerID)) {
    								ArrayList newDomains = domainsMap.get(customerID);
    								if (!newDomains.contains(domainName)) {
    									newDomains.add(domainName);
    									domainsMap.put(customerID, newDomains);
    								}
    							} else {
    								ArrayList newDomains = new ArrayList();
    								newDomains.add(domainName);
    								domainsMap.put(customerID, newDomains);
    							}
    						}
    					}
    				}
    		    }else{
    		    	// This else belongs to the repair gate, so a collection with nothing to fix
    		    	// also makes the method return false. Example: two collections, the first
    		    	// repairs one password and the second is already current; the first is
    		    	// refreshed and the method still returns false.
    		    	updateStatus = false;
    		    }
    		}
    		if(collnListToBeUpdated.size()>0){
    			out.log(Level.INFO,"configurations password updated "+collnListToBeUpdated.size());
    			// Regeneration covers only the collections that passed the gate.
    			generateMetaXmlForCollections(collnListToBeUpdated,customerListTobeUpdated,domainsMap);
    		}
    	}catch (Exception ex) {
    		updateStatus = false;
    		out.log(Level.SEVERE, "Caught exception while Migrating FF and IP configuration: ",ex);
    	}
    	return updateStatus;
    }
    
    /**
     * Applies the three-phase repair to SWPackageConfig.PASSWORD and writes the data files with
     * SWConfigHandler instead of ConfigHandler. As in the FF and IP method, a collection that
     * passes the query but ends up without a repair makes the result false.
     */
    public Boolean updateNewSDConfig(){
    	Boolean updateStatus = true;
    	try{
    		out.log(Level.INFO,"updateNew SD Config... ");
    		SelectQuery query = new SelectQueryImpl(Table.getTable("SWPackageConfig"));
    		query.addJoin(new Join("SWPackageConfig", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
    		query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
    		query.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID").distinct());
            query.addSelectColumn(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"));
    		// Rows are filtered in the query by non-empty, not "--" and encryption type 8, and the
    		// type is checked again on the loaded rows.
    		Criteria criteria = new Criteria(Column.getColumn("SWPackageConfig", "PASSWORD"), "", QueryConstants.NOT_EQUAL);
    		criteria = criteria.and(new Criteria(Column.getColumn("SWPackageConfig", "PASSWORD"), "--", QueryConstants.NOT_EQUAL));
            Criteria criteriaFinal = criteria.and(new Criteria(Column.getColumn("SWPackageConfig", "ENC_TYPE"), 8, QueryConstants.EQUAL));
            query.setCriteria(criteriaFinal);
            //List of collectionids to be updated 
    		ArrayList collnListToBeUpdated = new ArrayList();
    		//List of CUSTOMER ids to be updated
    		ArrayList customerListTobeUpdated = new ArrayList();
    		//List of domains to be updated for each customer.
    		HashMap<Long,ArrayList> domainsMap = new HashMap();
    		//List of all the collection ids whose configuration alone to be modified.
    		ArrayList collnIdList = new ArrayList();
    		//commonly used db variables
    		Connection conn = null;
    		DataSet ds = null;
    		try {
    			RelationalAPI relapi = RelationalAPI.getInstance();
    			conn = relapi.getConnection();
    			ds = relapi.executeQuery(query, conn);
    			// Ids are collected as in the other methods; a failed query only marks the result
    			// false.
    			while (ds.next()) {
    				Object resId = ds.getValue(1);
    				collnIdList.add(resId);
    			}
    			ds.close();
    		} catch (Exception ex) { 
    			updateStatus = false;
				out.log(Level.SEVERE,"Caught exception while retrieving managed domain resource ids from DB: ", ex);
    		} finally {
    			try {
    				if (conn != null) {
    					conn.close();
    				}
    				if (ds != null) {
    					ds.close();
    				}
    			} catch (Exception e) {}
    		}
    		out.log(Level.INFO,"Collection size "+collnIdList.size());
    		for (int i = 0; i < collnIdList.size(); i++) {
    			Long collectionID = (Long) collnIdList.get(i);
    			Properties props = ConfigHandler.getInstance().constructConfigProps(collectionID,true);
    			DataObject collnDO = (DataObject) props.get("collectionDO");
    			List configDOList = (List) props.get("configDOList");
    			configDOList = ConfigHandler.getInstance().customizeConfigDO(configDOList);
    			int configSize = configDOList.size();
    			Boolean collnUpdateStatus = true;
    			Boolean issuePasswordFound = false;
    			for (int j = 0; j < configSize; j++) {
    				DataObject configDO = (DataObject) configDOList.get(j);
    				// The in-memory filter restricts the helper to rows tagged 8, even though the
    				// loaded config may hold others.
    				Iterator iter = configDO.getRows("SWPackageConfig",new Criteria(Column.getColumn("SWPackageConfig", "ENC_TYPE"), 8, QueryConstants.EQUAL));
					while (iter.hasNext()) {
        				Row credRow = (Row)iter.next() ;
						String oldPassword = (String) credRow.get("PASSWORD");
						try {
							String password = checkPwdDecryptIssueAndGetNewEncryptVal(oldPassword);
							if(password != null){
								credRow.set("PASSWORD",password);
								configDO.updateRow(credRow);
								issuePasswordFound  = true;
							}
						} catch (Exception e) {
							collnUpdateStatus = false;
							out.log(Level.WARNING, "Exception while encrypting the password :", e);
						}
				    }
    				//persisting the updated configData
    				DataAccess.update(configDO);
    			}
    			out.log(Level.INFO,"collUpdateStatus: "+collnUpdateStatus+" issuePasswordFound: "+issuePasswordFound+" for CollId:"+collectionID);
    			if (collnUpdateStatus == true && issuePasswordFound == true) {
    				if(collnDO.containsTable("CollnToCustomerRel")){
    					Long customerID = (Long) collnDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
    					String collnDataDir = DCMetaDataUtil.getInstance().checkAndCreateCollnDir(customerID,collectionID);
    					// The repaired list is written with the software-package handler rather
    					// than the generic ConfigHandler used by the other methods.
    					SWConfigHandler.getInstance().createConfigDataFiles(configDOList, collnDataDir,Boolean.TRUE);
    					Integer applyType = (Integer) collnDO.getFirstValue("Collection", "APPLY_TYPE");
    					if (applyType == 2) {
    						collnListToBeUpdated.add(collectionID);
    						if (!customerListTobeUpdated.contains(customerID)) {
    							customerListTobeUpdated.add(customerID);
    						}
    						Criteria collIDCrit = new Criteria(new Column("CollectionMetaData", "COLLECTION_ID"), collectionID,QueryConstants.EQUAL);
    						DataObject collnMetaDO = DataAccess.get("CollectionMetaData",collIDCrit);
    						Iterator collnMetaIter = collnMetaDO.getRows("CollectionMetaData");
    						while (collnMetaIter.hasNext()) {
    							Row r1 = (Row) collnMetaIter.next();
    							String domainName = (String) r1.get("DOMAIN_NETBIOS_NAME");
    							if (domainsMap.containsKey(customerID)) {
    								ArrayList newDomains = domainsMap.get(customerID);
    								if (!newDomains.contains(domainName)) {
    									newDomains.add(domainName);
    									domainsMap.put(customerID, newDomains);
    								}
    							} else {
    								ArrayList newDomains = new ArrayList();
    								newDomains.add(domainName);
    								domainsMap.put(customerID, newDomains);
    							}
    						}
    					}
    				}
    		    }else{
    		    	// A collection with no repair or with a failed row leaves this method
    		    	// returning false, even though its repaired rows are already persisted.
    		    	updateStatus = false;
    		    }
    		}
    		if(collnListToBeUpdated.size() > 0){
    			out.log(Level.INFO,"Total configurations updated "+collnListToBeUpdated.size());
    			// One regeneration pass for all queued collections.
    			generateMetaXmlForCollections(collnListToBeUpdated,customerListTobeUpdated,domainsMap);
    		}
    	}catch (Exception ex) {
    		updateStatus = false;
    		out.log(Level.SEVERE, "Caught exception while updateNew SDConfig: ",ex);
    	}
    	return updateStatus;
    }
    
    /**
     * Repairs two passwords per WirelessConfigProps row, CERTIFICATE_PASSWORD and
     * PROFILE_PASSWORD, for every collection holding the ConfigConstants.WIRELESS config. It also
     * re-encrypts the profile XML files named by WirelessSettingsConfig. Unlike the other methods,
     * the database write, the log and the file rewrite happen inside the per-config loop, while
     * queueing for metadata happens once per collection afterwards.
     */
    public Boolean updateNewWifiConfig(){
    	Boolean updateStatus = true;
    	try{
    		out.log(Level.INFO,"password update for WIFI configurations... ");
    		SelectQuery query = new SelectQueryImpl(Table.getTable("WirelessConfig"));
    		query.addJoin(new Join("WirelessConfig", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
    		query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
    		query.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID").distinct());
            query.addSelectColumn(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"));
    		// No password or encryption type condition in the query; all collections with the
    		// wireless config are loaded and filtered in memory.
    		Criteria criteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"),ConfigConstants.WIRELESS,QueryConstants.EQUAL);
            query.setCriteria(criteria);
            //List of collectionids to be updated 
    		ArrayList collnListToBeUpdated = new ArrayList();
    		//List of CUSTOMER ids to be updated
    		ArrayList customerListTobeUpdated = new ArrayList();
    		//List of domains to be updated for each customer.
    		HashMap<Long,ArrayList> domainsMap = new HashMap();
    		//List of all the collection ids whose configuration alone to be modified.
    		ArrayList collnIdList = new ArrayList();
    		//commonly used db variables
    		Connection conn = null;
    		DataSet ds = null;
    		try {
    			RelationalAPI relapi = RelationalAPI.getInstance();
    			conn = relapi.getConnection();
    			ds = relapi.executeQuery(query, conn);
    			// Ids are collected as in the other methods, without deduplication.
    			while (ds.next()) {
    				Object resId = ds.getValue(1);
    				collnIdList.add(resId);
    			}
    			ds.close();
    		} catch (Exception ex) { 
    			updateStatus = false;
				out.log(Level.SEVERE,"Caught exception while retrieving managed domain resource ids from DB: ", ex);
    		} finally {
    			try {
    				if (conn != null) {
    					conn.close();
    				}
    				if (ds != null) {
    					ds.close();
    				}
    			} catch (Exception e) {}
    		}
    		out.log(Level.INFO,"Collection size "+collnIdList.size());
    		for (int i = 0; i < collnIdList.size(); i++) {
    			Long collectionID = (Long) collnIdList.get(i);
    			Properties props = ConfigHandler.getInstance().constructConfigProps(collectionID,true);
    			DataObject collnDO = (DataObject) props.get("collectionDO");
    			List configDOList = (List) props.get("configDOList");
    			configDOList = ConfigHandler.getInstance().customizeConfigDO(configDOList);
    			int configSize = configDOList.size();
    			Boolean collnUpdateStatus = true;
    			// Separate flags record which of the two passwords was repaired; either one is
    			// enough to refresh files and metadata.
    			Boolean certIssuePasswordFound = false;
    			Boolean wifiIssuePasswordFound = false;
    			// The criteria is built once per collection and reused for every config in it,
    			// selecting WirelessConfigProps rows whose ENCRYPTION_TYPE is 8.
    			Criteria encryptType = new Criteria(Column.getColumn("WirelessConfigProps","ENCRYPTION_TYPE"), 8, QueryConstants.EQUAL);
    			for (int j = 0; j < configSize; j++) {
    				DataObject configDO = (DataObject) configDOList.get(j);
    				Iterator iter = configDO.getRows("WirelessConfigProps",encryptType);
					// A missing iterator is tolerated, so a config without matching rows still
					// falls through to the write below.
					if (iter != null) {
						while (iter.hasNext()) {
							Row credRow = (Row) iter.next();
							String oldCertPassword = (String) credRow.get("CERTIFICATE_PASSWORD");
							// These checks run inside the per-row try, so an exception here
							// marks the collection as failed and the other rows and
							// collections are still handled.
							String password = null;
							try {
								password = checkPwdDecryptIssueAndGetNewEncryptVal(oldCertPassword);
								if (password != null) {
									// The new certificate password is only set here; the row is
									// marked updated once, after both passwords are checked.
									credRow.set("CERTIFICATE_PASSWORD",password);
									certIssuePasswordFound = true;
								}
							} catch (Exception e) {
								collnUpdateStatus = false;
								out.log(Level.WARNING,"Exception while encrypting the password :",e);
							}
							// The second check runs even if the first failed, so one bad password
							// does not keep the other from being repaired.
							String oldProfPassword = (String) credRow.get("PROFILE_PASSWORD");
							try {
								password = checkPwdDecryptIssueAndGetNewEncryptVal(oldProfPassword);
								if (password != null) {
									credRow.set("PROFILE_PASSWORD",password);
									wifiIssuePasswordFound = true;
								}
							} catch (Exception e) {
								collnUpdateStatus = false;
								out.log(Level.WARNING,"Exception while encrypting the password :",e);
							}
							// The row is marked updated even when neither password changed.
							configDO.updateRow(credRow);
						}
					}
					//persisting the updated configData
					DataAccess.update(configDO);
					out.log(Level.INFO,"Collection id size " + collectionID + " wifiIssueStatus " + wifiIssuePasswordFound+ " cretIssueStatus" + certIssuePasswordFound);
					// The server home comes from the util API here. The helper method instead
					// resolves the server.home system property itself.
					String workingDir = ApiFactoryProvider.getUtilAccessAPI().getServerHome();
					// The flags and status belong to the collection and are not reset per config.
					// Once any config has a repair, each later config in the same collection also
					// gets its profile files checked.
					if (collnUpdateStatus == true&& (wifiIssuePasswordFound || certIssuePasswordFound)) {
						Iterator settingIter = configDO.getRows("WirelessSettingsConfig");
						if (settingIter != null) {
							while (settingIter.hasNext()) {
								Row settingRow = (Row) settingIter.next();
								if (settingRow != null) {
									// The stored path is joined to the client data parent
									// directory. Example: a parent of /data and a stored value of
									// wifi/p.xml give /data/wifi/p.xml, using the platform
									// separator.
									String clientDataParentDir = DCMetaDataUtil.getInstance().getClientDataParentDir();
									String profile_xml_path = (String) settingRow.get("PROFILE_XML_FILE_PATH");
									profile_xml_path = clientDataParentDir + File.separator + profile_xml_path;
									String fileContent = WirelessConfigHandler.getInstance().readStringFromFile(profile_xml_path,Boolean.TRUE);
									String decodedFileContentOld = ApiFactoryProvider.getCryptoAPI().decrypt(fileContent, 8);
									// A file is rewritten only when the current-key decrypt of its
									// content returns a non-null empty string, the same test the
									// helper uses. Its content is then decrypted with the
									// developer key, re-encrypted with type 8 and written back in
									// place.
									if (decodedFileContentOld != null && decodedFileContentOld.isEmpty()) {
										String decodedFileContent = WinAccessProvider.getInstance().decryptaesUsingDeveloperKey(fileContent,workingDir);
										String encodedFileContent = ApiFactoryProvider.getCryptoAPI().encrypt(decodedFileContent, 8);
										WirelessConfigHandler.getInstance().writeStringToFile(profile_xml_path,encodedFileContent, Boolean.TRUE);
									}
								}
							}
						}
					}
				}
    			// Evaluated after all configs with the final collection flags, so a failure in a
    			// later config blocks refresh of the whole collection.
    			if(collnUpdateStatus == true && (wifiIssuePasswordFound || certIssuePasswordFound)){
    				if(collnDO.containsTable("CollnToCustomerRel")){
    					Long customerID = (Long) collnDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
    					String collnDataDir = DCMetaDataUtil.getInstance().checkAndCreateCollnDir(customerID,collectionID);
    					// The generic ConfigHandler writes the wireless files for the repaired
    					// collection.
    					ConfigHandler.getInstance().createConfigDataFiles(configDOList, collnDataDir,Boolean.TRUE);
    					Integer applyType = (Integer) collnDO.getFirstValue("Collection", "APPLY_TYPE");
    					// As elsewhere, only APPLY_TYPE 2 collections feed the metadata lists.
    					if (applyType == 2) {
    						collnListToBeUpdated.add(collectionID);
    						if (!customerListTobeUpdated.contains(customerID)) {
    							customerListTobeUpdated.add(customerID);
    						}
    						Criteria collIDCrit = new Criteria(new Column("CollectionMetaData", "COLLECTION_ID"), collectionID,QueryConstants.EQUAL);
    						DataObject collnMetaDO = DataAccess.get("CollectionMetaData",collIDCrit);
    						Iterator collnMetaIter = collnMetaDO.getRows("CollectionMetaData");
    						while (collnMetaIter.hasNext()) {
    							Row r1 = (Row) collnMetaIter.next();
    							String domainName = (String) r1.get("DOMAIN_NETBIOS_NAME");
    							if (domainsMap.containsKey(customerID)) {
    								ArrayList newDomains = domainsMap.get(customerID);
    								if (!newDomains.contains(domainName)) {
    									newDomains.add(domainName);
    									domainsMap.put(customerID, newDomains);
    								}
    							} else {
    								ArrayList newDomains = new ArrayList();
    								newDomains.add(domainName);
    								domainsMap.put(customerID, newDomains);
    							}
    						}
    					}
    				}
    			}
    		}
    		if(collnListToBeUpdated.size() > 0){
    			out.log(Level.INFO,"Total configurations updated "+collnListToBeUpdated.size());
    			// One regeneration pass for all queued wireless collections.
    			generateMetaXmlForCollections(collnListToBeUpdated,customerListTobeUpdated,domainsMap);
    		}
    	}catch (Exception ex) {
    		updateStatus = false;
    		out.log(Level.SEVERE, "Caught exception while password updating WIFI configuration: ",ex);
    	}
    	return updateStatus;
    }
    
    
    /**
     * Refreshes metadata for the collections repaired by the update methods. It bumps
     * CollectionVersion for every listed collection in one update, then, per customer, regenerates
     * each collected domain's metadata and finally the customer's master metadata. customerIdList
     * drives the loop, and domainsMap supplies each customer's domain names.
     */
    public void generateMetaXmlForCollections(ArrayList collectionList,ArrayList customerIdList,HashMap domainsMap) {
		try{
			// An empty list does nothing, so no version bump happens when no collection qualified.
			if(collectionList.size() > 0){
				Criteria criteria = new Criteria(Column.getColumn("CollectionVersion", "COLLECTION_ID"), collectionList.toArray(), QueryConstants.IN);
				UpdateQuery updateQuery = new UpdateQueryImpl("CollectionVersion");
				// The version is the current time in whole seconds, cast to int. Example:
				// 5,000,123 ms becomes 5,000.
				updateQuery.setUpdateColumn("VERSION", (int) ((System.currentTimeMillis()) / 1000));
				updateQuery.setCriteria(criteria);
				DataAccess.update(updateQuery);
				for(int i=0;i<customerIdList.size();i++){
					Long customerId = (Long) customerIdList.get(i);
					// The domain list is looked up with the same customer id the callers used as
					// the map key.
					ArrayList domainList = (ArrayList) domainsMap.get(customerId);
					for(int j=0;j<domainList.size();j++){
						String domainName = (String) domainList.get(j);
						// The two generateCollectionMetaData calls differ only in their third
						// argument, 2 then 1, and all other arguments are fixed.
						DCMetaDataUtil.getInstance().generateCollectionMetaData(customerId, domainName, 2, 1,Boolean.FALSE, Boolean.FALSE, 2, 2);
						DCMetaDataUtil.getInstance().generateCollectionMetaData(customerId, domainName, 1, 1,Boolean.FALSE, Boolean.FALSE, 2, 2);
						// User and computer metadata entries are added or updated for the domain
						// before generateMetaData runs for it.
						DCMetaDataUtil.getInstance().addOrUpdateMetaData("UserAAMetaData", customerId.longValue(), domainName);
						DCMetaDataUtil.getInstance().addOrUpdateMetaData("ComputerAAMetaData", customerId.longValue(), domainName);
						DCMetaDataUtil.getInstance().generateMetaData(customerId, domainName, false);
					}
					// The master metadata is generated once per customer, after all of that
					// customer's domains are done.
					DCMetaDataUtil.getInstance().generateMasterMetaData(customerId);			
				}
			}
		}catch (Exception ex) {
			// Failures are logged only. The calling update method does not see them and keeps its
			// own status, which can still be true.
			out.log(Level.SEVERE, "Caught exception while generateMetaXmlForCollections: ",ex);
		}
	}
    	
    // Returns the value re-encrypted with the current key when it only decrypts with the developer key, else null.
    public String checkPwdDecryptIssueAndGetNewEncryptVal(String password){
    	// Decrypts the stored value as encryption type 8 with the current key. A non-empty result
    	// means the value is already readable, and the method returns null.
    	String plainPassword = ApiFactoryProvider.getCryptoAPI().decrypt(password, 8);
    	String cryptPassword = null;
    	if(plainPassword.isEmpty()) {
    		// The server.home property is made canonical for the developer-key decrypt; if that
    		// fails, the raw property value is used and the error is logged.
    		String workingDir = System.getProperty("server.home");
	        try {
	        workingDir = new File(workingDir).getCanonicalPath();
	        } catch (Exception e) {
	        out.log(Level.SEVERE, "Error While retriving CanonicalPath of the server");
	        }
	    	// Second attempt with the developer key. An empty result means the value cannot be
	    	// recovered either way, and null is returned after logging.
	    	plainPassword = WinAccessProvider.getInstance().decryptaesUsingDeveloperKey(password, workingDir);
			if (!plainPassword.isEmpty()) {
				// The recovered plain text is encrypted again as type 8. The new value is returned
				// only if that produced a non-empty string.
				cryptPassword = ApiFactoryProvider.getCryptoAPI().encrypt(plainPassword, 8);
				if(!cryptPassword.isEmpty()){
					return cryptPassword;
				}else{
					out.log(Level.SEVERE,"Entrypt password return empty string");
				}
			}else{
				out.log(Level.SEVERE,"Decrypt password return empty string");
			}
    	}
		// Null is the common "leave unchanged" answer: the value was already current, it was
		// unrecoverable, or re-encryption came back empty.
		return null;
	}
    
    
    /**
     * For each branch office with OSD enabled, regenerates its repository JSON, then empties its
     * on-demand and scheduled image replication files and bumps the matching versions. The base
     * directory is built for the default customer only.
     */
    public Boolean updateOSDRORepoJSON() {
    	Boolean updateStatus = true;
    	// Base path: the default customer's client data directory, then osDeployer, then
    	// remoteOffice. Per-office files sit in a subfolder named by the office id.
    	String roDir = DCMetaDataUtil.getInstance().getClientDataDir(CustomerInfoUtil.getInstance().getDefaultCustomer()) + File.separator + "osDeployer" + File.separator + "remoteOffice";
    	String ondemandFileName  = "OndemandImageReplicationInfo.json";
    	String scheduledFileName = "ScheduledImageReplicationInfo.json";
    	try{
    		// Only BranchOfficeStatusForOSD rows with OSD_ENABLED_STATUS true are processed; an
    		// empty result returns true without touching files.
    		DataObject osdRODO = DataAccess.get("BranchOfficeStatusForOSD", new Criteria(Column.getColumn("BranchOfficeStatusForOSD","OSD_ENABLED_STATUS"), true, QueryConstants.EQUAL));
    		if(!osdRODO.isEmpty()){
    			Iterator<Row> osdRORows = osdRODO.getRows("BranchOfficeStatusForOSD");
        		while(osdRORows.hasNext()){
        			Row osdRORow = osdRORows.next();
        			// The id is parsed through toString, so any numeric column type ends up as a
        			// Long.
        			Long roID = Long.parseLong(osdRORow.get("BRANCH_OFFICE_ID").toString());
        			// The repository JSON is regenerated before the replication files are cleared
        			// for the same office.
        			OSDRemoteOfficeUtil.getInstance().generateRORepositoryJSON(roID);
        			// The two calls differ only in file name and the version key written to the
        			// office config file.
        			removeImageReplicationEntriesFromFile(roDir, roID, ondemandFileName, "OndemandImageReplicationVersion");
        			removeImageReplicationEntriesFromFile(roDir, roID, scheduledFileName, "ScheduledImageReplicationVersion");
        		}
    		}
    	} catch (Exception e) {
    		// An exception from the query, parsing or regeneration stops the loop, so later
    		// offices are skipped. File errors inside removeImageReplicationEntriesFromFile are
    		// caught there and do not reach this point.
    		updateStatus = false;
			out.log(Level.WARNING, "Exception occurred while updating OSD RO Repo JSON...",e);
    	}
		return updateStatus;
	}

	/**
	 * Empties the ImageReplicationDetails array of one replication file and stamps a new version
	 * for it in that office's OSDROConfig.json. Errors are logged and never rethrown.
	 */
	private void removeImageReplicationEntriesFromFile(String roDir, Long roID, String replicationFileName, String replicationVersion) {
		try {
			// Example: office 7 and the scheduled file give
			// roDir/7/ScheduledImageReplicationInfo.json, with roDir/7/OSDROConfig.json alongside
			// it.
			String replicationFilePath = roDir + File.separator + roID + File.separator + replicationFileName;
			String roConfigFilePath = roDir + File.separator + roID + File.separator + "OSDROConfig.json";
			// A missing replication file means nothing to clear, and the config file's version is
			// then left unchanged.
			if(new File(replicationFilePath).exists()) {
				JSONObject replicationJSON = new JSONObject(FileUtils.readFileToString(new File(replicationFilePath), "UTF-8"));
				// The whole array is replaced with an empty one, and every other key in the file
				// is kept as read.
				replicationJSON.put("ImageReplicationDetails", new JSONArray());
				FileUtils.writeStringToFile(new File(replicationFilePath), replicationJSON.toString(),"UTF-8");
				//Update ImageReplicationVersion
				JSONObject roConfigJSON = new JSONObject(FileUtils.readFileToString(new File(roConfigFilePath), "UTF-8"));
				// The version is stored as a string of the current time in milliseconds, under the
				// key the caller passed in.
				roConfigJSON.put(replicationVersion, String.valueOf(System.currentTimeMillis()));
				FileUtils.writeStringToFile(new File(roConfigFilePath), roConfigJSON.toString(),"UTF-8");
			}
		} catch (Exception e) {
			// If the config file cannot be read or written, the replication file has already been
			// emptied but its version is not bumped.
			out.log(Level.SEVERE,"Exception in removeImageReplicationEntriesFromFile...",e);
		}
	}
	
}
