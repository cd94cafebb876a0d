/*
 * Re-checks stored directory credentials and records each result in VALIDATION_STATUS on the
 * DMManagedDomainCredentialRel rows. executeTasks runs two passes in order. The first passes
 * client IDs 4 and 3 to the framework's managed-domain query and validates through the Azure AD
 * access API. The second validates domains with CLIENT_ID 2 against a domain controller through
 * ADAccessProvider. Each pass loads all rows into one DataObject, decrypts each password, treats
 * error code 0 as valid, marks rows changed in memory and persists them in a single update.
 * Exceptions are logged rather than thrown.
 */
package com.me.mdm.directory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.domain.DomainDataProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DMDomainManager {

    /**
     * Shared by both passes.
     */
    private static Logger logger = Logger.getLogger("MDMADSyncLogger");
   
    private void executeAzureADTasks(){   
    	// The list, with nulls and false, goes to getDMManagedDomainQuery; which domains and rows
    	// that selects is decided by the framework method.
    	ArrayList networkClientIDList = new ArrayList();
    	networkClientIDList.add(4);
    	networkClientIDList.add(3);
    	SelectQuery domainCredQuery = DomainDataProvider.getDMManagedDomainQuery(null, null, null, networkClientIDList, false);
    	try{
    		DataObject resultDO = SyMUtil.getPersistence().get(domainCredQuery);
			// An empty result skips the persistence update entirely.
			if (!resultDO.isEmpty()) {
				Iterator domainIterator = resultDO.getRows("DMDomain");
				while (domainIterator.hasNext()) {
					Row dmDomainRow = (Row) domainIterator.next();
					Long dmDomainID = (Long) dmDomainRow.get("DOMAIN_ID");
					// The managed-domain, link and credential rows are looked up inside the same
					// DataObject by DOMAIN_ID, so no query runs per domain.
					Row dmManagedDomainRow = resultDO.getRow("DMManagedDomain", new Criteria (Column.getColumn("DMManagedDomain", "DOMAIN_ID"), dmDomainID, QueryConstants.EQUAL));
					Iterator domainCredRows = resultDO.getRows("DMManagedDomainCredentialRel", new Criteria (Column.getColumn("DMManagedDomainCredentialRel", "DOMAIN_ID"), dmDomainID, QueryConstants.EQUAL));
					while (domainCredRows.hasNext()) {
						Row domainCredRow = (Row) domainCredRows.next();
						Row credRow = null;
						if (domainCredRow != null) {
							Long credentialID = (Long) domainCredRow.get("CREDENTIAL_ID");
							credRow = resultDO.getRow("Credential", new Criteria (Column.getColumn("Credential", "CREDENTIAL_ID"), credentialID, QueryConstants.EQUAL));		                
						}
						Long customerID =(Long) dmDomainRow.get("CUSTOMER_ID");
						String userName = (String) credRow.get("CRD_USERNAME");
						// Decrypts using the encryption type stored with the credential.
						String password = ApiFactoryProvider.getCryptoAPI().decrypt((String) credRow.get("CRD_PASSWORD"), (Integer) credRow.get("CRD_ENC_TYPE"));
						String adDomainName =(String) dmManagedDomainRow.get("AD_DOMAIN_NAME");
						boolean verifyRes = false;
						int errorCode = ApiFactoryProvider.getAzureADAccessAPI().validatePasswordWithErrorCode(customerID, adDomainName, userName, password);
						// Only code 0 counts as valid; any other code stores false.
						if (errorCode == 0) {
							verifyRes = true;
						}
						logger.log(Level.INFO, "validated adDomainName=" + adDomainName + " with validation result "+ verifyRes);
						// updateRow marks the row as changed in resultDO only; nothing reaches the
						// database until the update below.
						domainCredRow.set("VALIDATION_STATUS", Boolean.valueOf(verifyRes));
						resultDO.updateRow(domainCredRow);
					}
				}
				
				// One call saves every status change of this pass. An exception anywhere earlier
				// jumps to the catch and skips it, so that pass saves nothing.
				SyMUtil.getPersistence().update(resultDO);			
			}		
    	}catch(Exception exception){
    		// Caught here, so the on-premise pass still runs afterward.
    		logger.log(Level.INFO, "exception while validating credentials", exception);
    	}
    
    }
    
    private void updateOnPremiseADCredentialstatus() {
    	try {
    		
    		// Starts from Credential and inner-joins through the link table to DMManagedDomain and
    		// DMDomain, filtered on CLIENT_ID 2. Only credentials linked to such a domain come
    		// back, and selecting every column places rows of all four tables in resultDO.
    		SelectQuery domainCredQuery = SyMUtil.formSelectQuery("Credential",
    				new Criteria(Column.getColumn("DMDomain", "CLIENT_ID"), 2, QueryConstants.EQUAL),					
    				new ArrayList(Arrays.asList(new Column[]{new Column(null, "*")})),
    				null, null, new ArrayList(Arrays.asList(new Join[]{
    						new Join("Credential", "DMManagedDomainCredentialRel", new String[]{"CREDENTIAL_ID"}, new String[]{"CREDENTIAL_ID"}, Join.INNER_JOIN),
    						new Join("DMManagedDomainCredentialRel", "DMManagedDomain", new String[]{"DOMAIN_ID"}, new String[]{"DOMAIN_ID"}, Join.INNER_JOIN),
    						new Join("DMManagedDomain", "DMDomain", new String[]{"DOMAIN_ID"}, new String[]{"DOMAIN_ID"}, Join.INNER_JOIN)})),
    				null);
    		DataObject resultDO = SyMUtil.getPersistence().get(domainCredQuery);
    		if (!resultDO.isEmpty()) {	
    			Iterator it = resultDO.getRows("DMDomain");
    			while (it.hasNext()) {
    				Row dmDomainRow = (Row) it.next();	
    				Long dmDomainID = (Long) dmDomainRow.get("DOMAIN_ID");	
    				Row dmManagedDomainRow = resultDO.getRow("DMManagedDomain", new Criteria(Column.getColumn("DMManagedDomain", "DOMAIN_ID"), dmDomainID, QueryConstants.EQUAL));
    				Iterator domainCredRows = resultDO.getRows("DMManagedDomainCredentialRel", new Criteria(Column.getColumn("DMManagedDomainCredentialRel", "DOMAIN_ID"), dmDomainID, QueryConstants.EQUAL));
    				if (domainCredRows != null) {
    					while (domainCredRows.hasNext()) {
    						boolean verifyRes = false;
    						Row domainCredRow = (Row)domainCredRows.next();
    						Row credRow = null;
    						if (domainCredRow != null) {
    							Long credentialID = (Long)domainCredRow.get("CREDENTIAL_ID");
    							credRow = resultDO.getRow("Credential", new Criteria(Column.getColumn("Credential", "CREDENTIAL_ID"), credentialID, QueryConstants.EQUAL));
    						}
    						String domainName = (String)dmDomainRow.get("NAME");	
    						String adDomainName = (String)dmManagedDomainRow.get("AD_DOMAIN_NAME");
    						String dcName = (String)dmManagedDomainRow.get("DC_NAME");
    						// SSL and port come from DomainHandler by domain name and are unboxed
    						// at the call. A null would throw, be caught by the outer handler, and
    						// skip the save for the whole pass.
    						Properties domainInfo = DomainHandler.getInstance().getDomainInfo(domainName);
    						Boolean isSSL = (Boolean)domainInfo.get("USE_SSL");
    						Integer portNo = (Integer)domainInfo.get("PORT_NO");
    						// Without a credential row the status is left unchanged, and the
    						// result is only logged as false.
    						if (credRow != null) {	

    							String userName = (String)credRow.get("CRD_USERNAME");
    							String password = ApiFactoryProvider.getCryptoAPI()
    									.decrypt((String)credRow.get("CRD_PASSWORD"), (Integer)credRow.get("CRD_ENC_TYPE"));
    							// This inner try keeps a failed validation from ending the pass:
    							// it is logged, verifyRes stays false, and the row is still stored
    							// as invalid.
    							try {
    								int errorCode = com.me.devicemanagement.framework.winaccess.ADAccessProvider.getInstance().validatePasswordWithErrorCode(domainName, adDomainName, dcName, userName, password, isSSL.booleanValue(), 
    										portNo.intValue());

    								if (errorCode == 0) {
    									verifyRes = true;	
    								}
    							}
    							catch (Exception ex) {
    								this.logger.log(Level.SEVERE, "Caught exception while validating AD Domain :" + domainName, ex);
    							}
    							domainCredRow.set("VALIDATION_STATUS", Boolean.valueOf(verifyRes));
    							resultDO.updateRow(domainCredRow);
    						}	
    						this.logger.log(Level.INFO, "Credential ID validatePassword result for domain:" + domainName + " is :" + verifyRes);
    					}
    				}
    			}	
    			// Saves all updated link rows in one call.
    			SyMUtil.getPersistence().update(resultDO);
    		} 
    	} catch (Exception ex) {	
    		this.logger.log(Level.SEVERE, "Caught exception while validating AD Credentials :", ex);
    	}
    }
    
    /**
     * The Azure pass runs before the on-premise pass. Each one catches its own exceptions, so the
     * second pass runs even if the first fails.
     */
    public void executeTasks() {
    	executeAzureADTasks();
    	updateOnPremiseADCredentialstatus();
    }

}
