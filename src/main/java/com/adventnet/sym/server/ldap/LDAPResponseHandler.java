/*
 * Parses a response JSON string and builds one LDAPResponseData for each key under
 * LDAPResponseData, then hands each one to a processor. The processor's class name and target
 * table come from the LDAPRequestMetaData row whose REQUEST_ID equals that key, read through
 * cached persistence. A JSON or data access failure stops the remaining keys and is only logged. A
 * failure inside a processor is logged and does not stop the remaining keys.
 */
package com.adventnet.sym.server.ldap;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LDAPResponseHandler {
	
	private static Logger logger = Logger.getLogger("DSServiceProcessorLog");
	
	/**
	 * Expects top-level ServiceRequestID and ServiceState strings plus a LDAPResponseData object
	 * keyed by request ID, each key holding a LDAPQueryResponse object. For example, a key "150"
	 * becomes ldapReqId 150.
	 */
	public static void handleResponseData(String responseDataStr, Long customerID){
		try{
			JSONObject respJSON = new JSONObject(responseDataStr);
			
			JSONObject ldapResponse = respJSON.getJSONObject("LDAPResponseData");
			
			Iterator<String> ldapReqIDs = ldapResponse.keys();
			while(ldapReqIDs.hasNext()){
				String ldapReqID = ldapReqIDs.next();
				logger.log(Level.INFO,"Response received for LDAP ID "+ldapReqID);
				JSONObject queryRespJSON = ldapResponse.getJSONObject(ldapReqID).getJSONObject("LDAPQueryResponse");
				LDAPResponseData ldapRespData = new LDAPResponseData();
				ldapRespData.ldapReqId = Integer.parseInt(ldapReqID);
				ldapRespData.customerId = customerID;
				// Service ID and state are read from the top level again for every key, so all
				// entries of one response share the same values.
				ldapRespData.serviceId = Long.parseLong(respJSON.getString("ServiceRequestID"));
				ldapRespData.serviceState = Integer.parseInt(respJSON.getString("ServiceState"));
				ldapRespData.responseJSON = queryRespJSON;
				logger.log(Level.FINEST,"LDAP Response JSON received for LDAP Query ID "+ldapReqID+" is {0}",ldapRespData);
				
				//process the response
				processLDAPResponseData(ldapRespData);
			}
			
		}catch(JSONException | DataAccessException ex){
			logger.log(Level.SEVERE, "Exception thrown while processing the ldap response received "+responseDataStr,ex);
		}
	}
	
	
	private static void processLDAPResponseData(LDAPResponseData ldapRespData) throws DataAccessException{
		
		DataObject ldapMetaDataDO = getLDAPRequestMetaDO();
		// Matches the cached metadata rows against this response's request ID, for example 150 for
		// a domain details response.
		Row ldapMetaDataRow = ldapMetaDataDO.getRow("LDAPRequestMetaData", new Criteria(Column.getColumn("LDAPRequestMetaData", "REQUEST_ID"), ldapRespData.ldapReqId, QueryConstants.EQUAL));
		String processorClass  = (String)ldapMetaDataRow.get("DATA_PROCESSOR");
		String ldapTableName = (String)ldapMetaDataRow.get("LDAP_TABLE_NAME");
		try{
			// Reflective creation needs a no-arg constructor and a subclass of LDAPDataProcessor.
			// A failure here or in execute is logged, and the loop in handleResponseData goes on
			// to the next key.
			LDAPDataProcessor proc = (LDAPDataProcessor)Class.forName(processorClass).newInstance();
			// Subclasses such as SoMLDAPDataProcessor read these two fields while executing, so
			// both are set before execute is called.
			proc.ldapResponseData = ldapRespData;
			proc.ldapTableName = ldapTableName;
			proc.execute();
		}catch(Exception ex){
			logger.log(Level.SEVERE, "Exception in loading and processing the ldap response data ",ex);
		}
	}
	
	public static DataObject getLDAPRequestMetaDO() throws DataAccessException{
		// Selects every column of every metadata row, and the caller picks the matching row in
		// memory.
		SelectQuery metaDataQuery = new SelectQueryImpl(Table.getTable("LDAPRequestMetaData"));
		metaDataQuery.addSelectColumn(new Column(null,"*"));
		DataObject ldapMetaDataDO = SyMUtil.getCachedPersistence().get(metaDataQuery);
		return ldapMetaDataDO;
	}
}
