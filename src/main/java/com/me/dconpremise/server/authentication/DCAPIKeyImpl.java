/*
 * Supplies encrypted auth properties for agents and distribution servers, and creates per-resource
 * auth tokens. generateAuthToken looks up a token through a mapping table joined to AuthToken.
 * When none exists, it inserts an AuthToken row, sets its encrypted token and records the mapping.
 * It then writes a username:token line to the Tomcat .htpasswd file and adds the matching Basic
 * header value to the http_auth_token cache. The validation and license methods return false, and
 * generateCustomerAPIKey does nothing.
 */
package com.me.dconpremise.server.authentication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SecurityUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.AuthTokenAPI;
import com.me.devicemanagement.framework.server.cache.CacheAccessAPI;
import com.me.devicemanagement.onpremise.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

public class DCAPIKeyImpl implements AuthTokenAPI {

	Logger logger = Logger.getLogger("AgentServerAuthLogger");

	/**
	 * Passes 2 so the properties use the uppercase VALUE1, VALUE2 and branchID keys. customerID is
	 * not read, and any exception is logged and turned into a null result.
	 */
	@Override    
	public Properties getDSAuthProperties(Long branchID, Long customerID) {
		try {
			return getEncryptedAuthProperties(branchID, 2);
		}
		catch (Exception e) {
			logger.log(Level.INFO, "Exception in getDSAuthProperties", e);
		}
		return null;
	}


	/**
	 * Passes 1 for the agent form with Value1, Value2 and resourceId keys; like the DS method, it
	 * returns null on any exception.
	 */
	@Override
	public Properties getAgentAuthProperties(Long resourceId, Long customerID) {
		try {
			return getEncryptedAuthProperties(resourceId, 1);
		}
		catch (Exception e) {
			logger.log(Level.INFO, "Exception in getDSAuthProperties", e);
		}
		return null;
	}


	@Override
	public boolean validateDSAPIKey(Long branchIdFromrequest) {
		return false;
	}


	@Override
	public boolean validateAgentAPIKey(Long resourceIdFromrequest) {
		return false;
	}


	@Override
	public void generateCustomerAPIKey(Long customerID) throws Exception{

	}

	@Override
	public boolean validateAgentAPIKeyForResXML(String requestURI) {
		return false;
	}

	@Override
	public boolean isValidLicenseForRoamingUser() {
		return  false;
	}


	/**
	 * Fills the properties only when the web server setting enable.single.auth.verify equals true,
	 * ignoring case; otherwise an empty Properties comes back. Both values come from the stored
	 * security parameters auth_token and dynamic_key, and the id is only copied in. dsOrAgent 1
	 * picks the agent keys; any other value, such as 2, picks the DS keys.
	 */
	private Properties getEncryptedAuthProperties(Long resOrBranchId, int dsOrAgent) throws Exception {
		Properties encAuthProps = new Properties();
		Properties properties = WebServerUtil.getWebServerSettings();
		if(properties.containsKey("enable.single.auth.verify") && properties.getProperty("enable.single.auth.verify").equalsIgnoreCase("true")) {
			String encryptedAPIKey = SecurityUtil.getSecurityParameter("auth_token");
			String encryptedDynamicKey = SecurityUtil.getSecurityParameter("dynamic_key");
			if (dsOrAgent == 1) {
				encAuthProps.setProperty("Value1", encryptedAPIKey);
				encAuthProps.setProperty("Value2", encryptedDynamicKey);
				encAuthProps.setProperty("resourceId", Long.toString(resOrBranchId));
			}
			else {
				encAuthProps.setProperty("VALUE1", encryptedAPIKey);
				encAuthProps.setProperty("VALUE2", encryptedDynamicKey);
				encAuthProps.setProperty("branchID", Long.toString(resOrBranchId));
			}
		}
		return encAuthProps;
	}

	private Properties getEncryptedAuthProperties(final String deviceAPIKeyStr, final String dynamicKey, final int dsOrAgent) throws Exception {
		final Properties encAuthProps = new Properties();
		try {
			String encryptedAPIKey = "";
			String encryptedDynamicKey = "";
			Properties properties = WebServerUtil.getWebServerSettings();
			if(properties.containsKey("enable.single.auth.verify") && properties.getProperty("enable.single.auth.verify").equalsIgnoreCase("true")) {
				encryptedAPIKey = SecurityUtil.getSecurityParameter("auth_token");
				encryptedDynamicKey = SecurityUtil.getSecurityParameter("dynamic_key");
			}
			else {
				encryptedAPIKey = ApiFactoryProvider.getCryptoAPI().encrypt(deviceAPIKeyStr, dynamicKey, null);
				encryptedDynamicKey = ApiFactoryProvider.getCryptoAPI().encrypt(dynamicKey, null, null);
			}
			if (dsOrAgent == 1) {
				encAuthProps.setProperty("Value1", encryptedAPIKey);
				encAuthProps.setProperty("Value2", encryptedDynamicKey);
			}
			else {
				encAuthProps.setProperty("VALUE1", encryptedAPIKey);
				encAuthProps.setProperty("VALUE2", encryptedDynamicKey);
			}
		}
		catch (final Exception e) {
			logger.log(Level.INFO, "Exception in getEncryptedAuthProperties", e);
		}
		return encAuthProps;
	}

	/**
	 * Inner-joins the given mapping table to AuthToken on AUTH_TOKEN_ID and keeps rows whose
	 * columnName equals resourceId, so an empty result means no token is mapped yet.
	 */
	private DataObject getAuthTokenDO(Long resourceId, String tableName, String columnName) throws Exception {

		SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
		query.addJoin(new Join(tableName, "AuthToken", new String[] { "AUTH_TOKEN_ID" },new String[] { "AUTH_TOKEN_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(Column.getColumn(tableName, columnName), resourceId, QueryConstants.EQUAL));
		query.addSelectColumn(Column.getColumn("AuthToken", "*"));
		query.addSelectColumn(Column.getColumn(tableName, "*"));

		DataObject dataObject = SyMUtil.getPersistence().get(query);

		return dataObject;
	}

	/**
	 * Returns an existing mapped token with its stored KEY, or creates one. On any exception it
	 * only logs, so the returned JSON may be empty or hold only some keys.
	 */
	public JSONObject generateAuthToken(Long resourceId, String tableName, String columnName, Boolean isDSRequest) {

		JSONObject authTokenJSON = new JSONObject();

		logger.log(Level.INFO, "Generating Auth tokens");

		try {

			final DataObject dataObject = getAuthTokenDO(resourceId, tableName, columnName);

			if(dataObject.isEmpty()) {

				DataObject tokenDO = SyMUtil.getPersistence().constructDataObject();
				Row authTokenRow = new Row("AuthToken");
				// This key is stored as the row's KEY and returned as dynamicKey; the token itself
				// is encrypted from a second random key made in updateAuthTokenRow.
				String dynamicKey = generateDynamicKey();

				// The AuthToken row is inserted first so the mapping row can copy its
				// AUTH_TOKEN_ID. The token must be set before addAuthPropsInConf reads it from the
				// JSON. The id this call returns is not used.
				getAuthTokenID(tokenDO, authTokenRow, dynamicKey); 
				String uniqueID = String.valueOf(resourceId);
				updateAuthTokenRow(uniqueID, authTokenRow, tokenDO);
				updateAuthTokenMappingTable(resourceId, tableName, columnName, authTokenRow);

				authTokenJSON.put("authToken", (String) authTokenRow.get("TOKEN"));
				authTokenJSON.put("dynamicKey", dynamicKey);
				addAuthPropsInConf(resourceId,authTokenJSON,isDSRequest);	

			}
			else {
				final Row row = dataObject.getRow("AuthToken");
				authTokenJSON.put("authToken", (String) row.get("TOKEN"));
				authTokenJSON.put("dynamicKey",  ((String) row.get("KEY")));			  
			}

		} catch(Exception ex) {

			logger.log(Level.INFO, "Exception in generateAuthToken",ex);
		}
		return authTokenJSON;
	}
	/**
	 * Inserts a new row in the mapping table linking resourceId to the AuthToken row's id; it runs
	 * only when getAuthTokenDO found no mapping.
	 */
	private void updateAuthTokenMappingTable(Long resourceId, String tableName, String columnName, Row authTokenRow) throws Exception {
		DataObject tokenDO = SyMUtil.getPersistence().constructDataObject();
		Row authTokenMappingRow = new Row(tableName);  
		authTokenMappingRow.set(columnName, resourceId);
		authTokenMappingRow.set("AUTH_TOKEN_ID", authTokenRow.get("AUTH_TOKEN_ID"));
		tokenDO.addRow(authTokenMappingRow);
		SyMUtil.getPersistence().add(tokenDO);
	}
	/**
	 * Replaces the placeholder TOKEN with a value encrypted from a fresh random key, using the
	 * resource id as uniqueID. It then saves the row through the same data object it was inserted
	 * with.
	 */
	private void updateAuthTokenRow(String uniqueID, Row authTokenRow, DataObject tokenDO) throws Exception {
		String encryptedKey = generateDynamicKey();
		String authToken = ApiFactoryProvider.getCryptoAPI().encrypt(encryptedKey, uniqueID, null); 
		authTokenRow.set("TOKEN", authToken); 
		tokenDO.updateRow(authTokenRow); 
		SyMUtil.getPersistence().update(tokenDO);

	}

	/**
	 * TOKEN is set to the placeholder -- so the row can be inserted before the real token exists;
	 * updateAuthTokenRow overwrites it.
	 */
	private String getAuthTokenID(DataObject tokenDO, Row authTokenRow, String dynamicKey) throws Exception {
		authTokenRow.set("TOKEN", "--");  
		authTokenRow.set("KEY", dynamicKey);
		tokenDO.addRow(authTokenRow);
		SyMUtil.getPersistence().add(tokenDO);
		authTokenRow = tokenDO.getFirstRow("AuthToken");  
		String authTokenID = String.valueOf(authTokenRow.get("AUTH_TOKEN_ID"));
		return authTokenID;
	}

	/**
	 * BigInteger(128, random) lies in 0 to 2^128-1, so the hex string has 1 to 32 digits with no
	 * leading zeros, e.g. 255 gives "ff".
	 */
	private String generateDynamicKey() {
		SecureRandom random = new SecureRandom();
		return new BigInteger(128, random).toString(16);	
	}

	/**
	 * Builds the entry as id:token, with ds prefixed for DS requests. For example, resource 42
	 * gives ds42:<token> for a DS and 42:<token> otherwise.
	 */
	private void addAuthPropsInConf(final Long resourceId, JSONObject authTokenJSON, Boolean isDSRequest) throws Exception {
		String username = Long.toString(resourceId);
		if (isDSRequest) {
			username = "ds"+ username;
		}
		final String password = authTokenJSON.getString("authToken");
		final String entryString = username + ":" + password;
		writePassword(entryString);
		addTokenToCache(entryString);
	}

	/**
	 * Same as addAuthPropsInConf but with the fixed username 1, so token abc gives the entry
	 * 1:abc.
	 */
	public void addAuthProps(String token) throws IOException {
		String username = "1";
		final String password = token;
		final String entryString = username + ":" + password;
		writePassword(entryString);
		addTokenToCache(entryString);
	}

	private void addTokenToCache(final String authToken)
			throws UnsupportedEncodingException {
		// Turns the entry into an HTTP Basic header value, e.g. 1:abc becomes Basic MTphYmM=. The
		// set is read from the cache or started empty, then the value is added and the whole set
		// put back; a value already present leaves it unchanged.
		String resultToken = Base64.encodeBase64String(authToken.getBytes("UTF-8"));
		final String authCacheName = "http_auth_token";
		resultToken = "Basic " + resultToken;
		Set<String> authTokenSet;
		final CacheAccessAPI cacheApi = ApiFactoryProvider.getCacheAccessAPI();
		if (cacheApi.getCache(authCacheName) == null) {
			authTokenSet = new HashSet<>();
		}
		else {
			authTokenSet = (Set<String>) cacheApi.getCache(authCacheName);
		}
		authTokenSet.add(resultToken);
		cacheApi.putCache(authCacheName, authTokenSet);
	}

	private void writePassword(final String token) throws IOException {
		final String tomcatPath = System.getProperty("server.home")
				+ File.separator + "conf" + File.separator
				+ "Tomcat" + File.separator;
		// Opened with append false, so each call replaces the whole .htpasswd file under
		// server.home/conf/Tomcat with just this one entry, while the cache keeps every earlier
		// entry.
		final BufferedWriter out = new BufferedWriter(
				new FileWriter(tomcatPath + ".htpasswd", false));
		out.write(token + "\n");
		out.close();
	}

}
