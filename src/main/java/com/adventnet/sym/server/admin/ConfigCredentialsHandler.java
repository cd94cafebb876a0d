/*
 * Stores and reads named login credentials per customer in the DCConfigCredentials table through
 * one lazily created shared instance. Lookups build a criteria on customer ID, narrowed by
 * credential ID or name when one is given. The getCredential overloads turn the first matching row
 * into Properties holding the user name, ENC_TYPE and a decoded password. Writes go through
 * addModifyCredentials: the Properties variants normalize the customer ID and name, optionally
 * invent a name, and look up the existing credential by name. They then hand over to the
 * DataObject variant, which inserts or updates the row with the password encrypted as type 8.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigCredentialsHandler {
    
    private static Logger logger = Logger.getLogger(ConfigCredentialsHandler.class.getName());
    private static ConfigCredentialsHandler credentialHandler = null;
    
    public static final String CUSTOMER_ID = "customerId";
    public static final String USERNAME = "userName";
    public static final String PASSWORD = "password";
    public static final String CREDENTIAL_NAME = "credentialName";
    public static final String CREDENTIAL_DESCRIPTION = "credentialDescription";
    public static final String CREDENTIAL_ID = "credentialId";
    
    private ConfigCredentialsHandler() { }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized ConfigCredentialsHandler getInstance() {
        if (credentialHandler == null) {
            credentialHandler = new ConfigCredentialsHandler();
        }
        return credentialHandler;
    }
    
    public DataObject getCredentialDataObject(Long customerId, Long credentialId) {
        // With a null credentialId the criteria holds only the customer, so every credential of
        // that customer matches; a literal null as the second argument needs a cast, since it fits
        // both this Long overload and the String one.
        Criteria criteria = new Criteria(Column.getColumn("DCConfigCredentials", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        if (credentialId != null && !credentialId.equals("")) {
            criteria = criteria.and(new Criteria(Column.getColumn("DCConfigCredentials", "CREDENTIAL_ID"), credentialId, QueryConstants.EQUAL));
        }
        return getCredentialDataObject(criteria);
    }

    public DataObject getCredentialDataObject(Long customerId, String credentialName) {
        Criteria criteria = new Criteria(Column.getColumn("DCConfigCredentials", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        // A null or empty name likewise leaves the criteria on the customer alone.
        if (credentialName != null && !credentialName.equals("")) {
            criteria = criteria.and(new Criteria(Column.getColumn("DCConfigCredentials", "CREDENTIAL_NAME"), credentialName, QueryConstants.EQUAL));
        }
        return getCredentialDataObject(criteria);
    }

    /**
     * Returns null when the query throws, after logging, so callers test for null as well as for
     * an empty result.
     */
    public DataObject getCredentialDataObject(Criteria criteria) {
        DataObject credentialDO = null;
        try {
            credentialDO = SyMUtil.getPersistence().get("DCConfigCredentials", criteria);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting credentilas for : " + criteria, e);
        }
        return credentialDO;
    }
    
    /**
     * 
     * @param customerId
     * @param credentialName
     * @return properties for configuration credential
     * 
     * props.get("userName") for getting user name
     * props.get("password") for getting password
     * 
     * ENC_TYPE values : AES-256 - 8, any other value is base encoded
     */
    public Properties getCredential(Long customerId, String credentialName) {
        // Stays null when nothing matches or any step throws, so a null return does not tell the
        // two cases apart.
        Properties props = null;
        try {
            DataObject credentialObj = getCredentialDataObject(customerId, credentialName);
            if (credentialObj != null && !credentialObj.isEmpty()) {
                // getFirstValue reads one row only; when the criteria matched several credentials
                // the others are ignored.
                String userName = (String) credentialObj.getFirstValue("DCConfigCredentials", "USERNAME");
                String password = (String) credentialObj.getFirstValue("DCConfigCredentials", "PASSWORD");
                Integer encType = (Integer) credentialObj.getFirstValue("DCConfigCredentials", "ENC_TYPE");
                props = new Properties();
                // ENC_TYPE selects the decoding; rows written by addModifyCredentials always carry
                // 8, so the base decoding applies only to rows stored with another type.
                if (encType.intValue() != 8) {
                    password = Encoder.convertFromBase(password);
                } else {
                    password = ApiFactoryProvider.getCryptoAPI().decrypt(password, Integer.valueOf(8));
                }
                props.put("userName", userName);
                // encType is stored as its Integer, so props.get returns an Integer here while the
                // user name and password are Strings.
                props.put("encType", encType);
                props.put("password", password);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in getCredential", e);
        }
        return props;
    }
    
    /**
     * 
     * @param customerId
     * @param credentialID
     * @return properties for configuration credential
     * 
     * props.get("userName") for getting user name
     * props.get("password") for getting password
     * 
     * ENC_TYPE values : AES-256 - 8, any other value is base encoded
     */
    public Properties getCredential(Long customerId, Long credentialID) {
        Properties props = null;
        try {
            // Same steps as the name-based overload with the lookup by credential ID; a null ID
            // reads the first row among all of that customer's credentials.
            DataObject credentialObj = getCredentialDataObject(customerId, credentialID);
            if (credentialObj != null && !credentialObj.isEmpty()) {
                String userName = (String) credentialObj.getFirstValue("DCConfigCredentials", "USERNAME");
                String password = (String) credentialObj.getFirstValue("DCConfigCredentials", "PASSWORD");
                Integer encType = (Integer) credentialObj.getFirstValue("DCConfigCredentials", "ENC_TYPE");
                props = new Properties();
                if (encType.intValue() != 8) {
                    password = Encoder.convertFromBase(password);
                } else {
                    password = ApiFactoryProvider.getCryptoAPI().decrypt(password, Integer.valueOf(8));
                }
                props.put("userName", userName);
                props.put("encType", encType);
                props.put("password", password);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in getCredential", e);
        }
        return props;
    }


    /**
     * Add Credentials to db
     * @param credentialProps
     * @throws Exception
     * @return DataObject DCConfigCredentials
     */
    public DataObject addModifyCredentials(Properties credentialProps) throws Exception {
        // Lets exceptions reach the caller and never invents a name, so a missing credentialName
        // ends with no write.
        return addModifyCredentialsOrThrow(credentialProps, false);
    }
    
    /**
     * Add Credentials
     * @param credentialProps
     * @param autogenerateName - if credential name is not provided then it will generate a unique name based on the current time
     * @return Dataobject
     */
    public DataObject addModifyCredentials(Properties credentialProps, boolean autogenerateName) {
        try {
            // Every failure becomes a null return, the same value a rejected input gives, so
            // callers cannot tell them apart.
            return addModifyCredentialsOrThrow(credentialProps, autogenerateName);
        } catch (Exception e) {
            // Already logged by addModifyCredentialsOrThrow.
            return null;
        }
    }

    private DataObject addModifyCredentialsOrThrow(Properties credentialProps, boolean autogenerateName) throws Exception {
        Long customerId = null;
        DataObject returnObj = null;
        try {
    		// customerId may be a String, decoded with Long.decode so both "42" and "0x2A" give
    		// 42, or a Long; any other type leaves it null.
    		Object obj_customerId = credentialProps.get("customerId");
    		String credentialName = (String) credentialProps.get("credentialName");
    		if (obj_customerId instanceof String) {
    			customerId = Long.decode((String) obj_customerId);
    		} else if (obj_customerId instanceof Long) {
    			customerId = (Long) obj_customerId;
    		}
    		if ((credentialName == null || credentialName.equals(""))) {
    			// The generated name is "auto_" plus the current milliseconds, so two calls for
    			// the same customer in the same millisecond get the same name and the second
    			// updates the first's row.
    			if (autogenerateName) {
    				credentialName = "auto_" + System.currentTimeMillis();
    			}
    		}
    		// Writes the normalized values back into the caller's Properties, which the DataObject
    		// overload then reads with a Long cast.
    		credentialProps.put("customerId", customerId);
    		credentialProps.put("credentialName", credentialName);
    		if (customerId != null && credentialName != null) {
    			// Looking up by name first makes the name the upsert key, so an existing
    			// credential of that name is overwritten rather than duplicated.
    			DataObject dataObject = getCredentialDataObject(customerId, credentialName);
    			returnObj = addModifyCredentials(credentialProps, dataObject);
    		} else {
    			logger.log(Level.WARNING, "customerId/credentialName cannot be null - customerId:{0} and credentialName:{1}", new Object[]{customerId, credentialName});
    		}
        } catch (Exception e) {
           logger.log(Level.WARNING,"Exception in addModifyCredentials : 1",e);
           throw e;
        }
        return returnObj;
    }
    
    /**
     * Add Credentials
     * @param credentialProps
     * @param existingCredentialObj
     * @return the updated DataObject, or null if required values are missing
     * @throws Exception
     */
    public DataObject addModifyCredentials(Properties credentialProps, DataObject existingCredentialObj) throws Exception {
        DataObject returnObject = null;
        try {
            // Casts customerId to Long, so a caller passing a String straight to this overload
            // gets a ClassCastException, which is logged and rethrown below.
            Long customerId = (Long) credentialProps.get(CUSTOMER_ID);
            String userName = (String) credentialProps.get(USERNAME);
            String password = (String) credentialProps.get(PASSWORD);
            String credentialName = (String) credentialProps.get(CREDENTIAL_NAME);
            String credentialDescription = (String) credentialProps.get(CREDENTIAL_DESCRIPTION);
            // userName must be non-null and the name non-empty; otherwise only a warning is logged
            // and null is returned.
            if (customerId != null && userName != null && credentialName != null && !credentialName.equals("")) {
                logger.log(Level.FINE, "customerId : {0} , userName : {1} , credentialName : {2}", new Object[] { customerId, userName,
                        credentialName });
                Row credentialRow = null;
                boolean isAdded = true;
                // An empty DataObject gets a new row added to it and a null one is replaced by a
                // new WritableDataObject, while a non-empty one has its DCConfigCredentials row
                // changed in place.
                if (existingCredentialObj == null || existingCredentialObj.isEmpty()) {
                    credentialRow = new Row("DCConfigCredentials");
                    if (existingCredentialObj == null) {
                        existingCredentialObj = new WritableDataObject();
                    }
                } else {
                    credentialRow = existingCredentialObj.getRow("DCConfigCredentials");
                    isAdded = false;
                }
                credentialRow.set("CUSTOMER_ID", customerId);
                credentialRow.set("USERNAME", userName);
                // A null password is stored as the encryption of an empty string, and ENC_TYPE is
                // always set to 8 so getCredential takes the decrypt branch.
                password = (password == null) ? "" : password; 
                password = ApiFactoryProvider.getCryptoAPI().encrypt(password, Integer.valueOf(8));
                credentialRow.set("PASSWORD", password);
                credentialRow.set("ENC_TYPE", Integer.valueOf(8));
                credentialRow.set("CREDENTIAL_NAME", credentialName);
                // On update a missing description leaves the stored one unchanged.
                if(credentialDescription != null){
                	credentialRow.set("CREDENTIAL_DESCRIPTION", credentialDescription);
                }
                if (isAdded) {
                    existingCredentialObj.addRow(credentialRow);
                } else {
                    existingCredentialObj.updateRow(credentialRow);
                }
                // The persistence update writes the added or changed row, and its result is what
                // callers receive.
                returnObject = SyMUtil.getPersistence().update(existingCredentialObj);
            } else {
                logger.log(Level.WARNING, "check customerId : {0} , userName : {1} , credentialName : {2}", new Object[] { customerId,
                        userName, credentialName });
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while adding credentials...", e);
            throw e;
        }
        return returnObject;
    }
    
}
