/*
 * Registers an Azure AD domain for a customer and keeps named usage counters in the
 * AzureTrackParams table. The public entry point addOrUpdateAD writes fixed Azure values into the
 * caller's map and passes it to addOrUpdateAzureAD. That method derives the AD domain from the
 * user name, stops on a clash with an existing domain, validates the credentials, stores the
 * managed domain and then increments the counter for the network type. Counters are stored as text
 * and read back through getTrackKeyValue, and one shared instance is handed out by getInstance.
 */
package com.me.mdm.directory.service.azure;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.api.ADDBApi;
import com.me.devicemanagement.framework.server.domain.DMDomainDataHandler;
import com.me.devicemanagement.framework.server.domain.DomainDataPopulator;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;

public class AzureADdomainHandler extends DomainHandler implements ADDBApi {

    /**
     * Lazily created shared instance; getInstance is synchronized, so concurrent first calls still
     * create only one object.
     */
    private static AzureADdomainHandler aadDomainHandler = null;

    public static synchronized AzureADdomainHandler getInstance() {
        if (aadDomainHandler == null) {
            aadDomainHandler = new AzureADdomainHandler();
        }
        return aadDomainHandler;
    }

    /**
     * Returns either an error message or the string form of the validation result, which is "true"
     * whenever this point is reached because a failed validation returns earlier. Any exception is
     * logged and replaced by the message getErrorMessageForErrorID gives for 80006 and 3.
     */
    protected String addOrUpdateAzureAD(HashMap domainDetails) {
        try {
            String action = (String) domainDetails.get("ACTION");
            String domainName = (String) domainDetails.get("DOMAINNAME");
            String userName = (String) domainDetails.get("AAD_USERNAME");
            String password = (String) domainDetails.get("AAD_PASSWORD");
            Long customerID = (Long) domainDetails.get("CUSTOMER_ID");
            Integer networkType = (Integer) domainDetails.get("NETWORK_TYPE");
            int atIndex = userName.indexOf("@");
            String adDomainName = userName.substring((atIndex + 1));
            String domainNetBiosNameForAD = getDomainName(adDomainName);
            // A non-null ERROR_MESSAGE from this check ends the call before the credentials are
            // validated or anything is saved here.
            Properties existingDomainProps = checkForSameDomainExisting(customerID, domainNetBiosNameForAD, adDomainName, networkType, action);
            String errorMessage = existingDomainProps.getProperty("ERROR_MESSAGE");

            if (errorMessage != null) {
                somLogger.log(Level.INFO, errorMessage);
                return errorMessage;
            }
            // Credentials are checked before the domain is saved, so this method stores nothing
            // for a rejected user name or password.
            Properties credentialsValidationDetails = validatePassWordForDomain(customerID, null, adDomainName, null, userName, password, 3,false,0);
            boolean validPassword = (Boolean) credentialsValidationDetails.get("VALID_PASSWORD");

            if (!validPassword) {
                return (String) credentialsValidationDetails.get("ERROR_MESSAGE");
            }
            // When the caller gives no display name, the derived AD domain is used instead, for
            // example "contoso.com".
            if(domainName == null) {
                domainName = adDomainName;
            }

            Properties props = new Properties();
            props.put("NAME", domainName);
            props.put("CLIENT_ID", networkType);
            props.put("CUSTOMER_ID", customerID);
            props.put("DNS_SUFFIX", "---");
            props.put("CRD_USERNAME", userName);
            props.put("CRD_PASSWORD", password);
            props.put("AD_DOMAIN_NAME", adDomainName);
            props.put("DC_NAME", (String)domainDetails.get("DC_NAME"));
            props.put("IS_AD_DOMAIN", (String) domainDetails.get("IS_AD_DOMAIN"));
            DataObject dmDomainDO = DomainDataPopulator.getInstance().addOrUpdateDMManagedDomain(props);
            somLogger.log(Level.INFO, "Azure AD Domain details added successfully");

            // Only when the save returned a DMManagedDomain row is that domain's stored credential
            // status set from the validation result and the password-changed message refreshed.
            if (!dmDomainDO.isEmpty() && dmDomainDO.containsTable("DMManagedDomain")) {
                Long dmDomainID = (Long) dmDomainDO.getFirstValue("DMManagedDomain", "DOMAIN_ID");
                DMDomainDataHandler.getInstance().updateManagedDomainCredentialStatus(dmDomainID, validPassword);//To change the status of stored password
                DMDomainDataHandler.getInstance().hideOrShowDomainPwdChangedMsg();
            }
            // The counter is bumped once per successful registration; for network type 3 the row
            // is STANDALONE_AZURE_AD_COUNT.
            incrementTrackingKeyCount(getMETrackingParamName(networkType));
            return String.valueOf(validPassword);
        } catch (Exception ex) {
            somLogger.log(Level.SEVERE, null, ex);
            return getErrorMessageForErrorID(80006, 3);
        }
    }

    @Override
    public String addOrUpdateAD(HashMap domainDetails) {
        // These puts overwrite any caller-supplied values in the caller's own map, so every call
        // through here is registered as network type 3 with the fixed DC name.
        domainDetails.put("IS_AD_DOMAIN", String.valueOf(false));
        domainDetails.put("DC_NAME", "Azure AD Services");
        domainDetails.put("NETWORK_TYPE", 3);
        return addOrUpdateAzureAD(domainDetails);
    }

    /**
     * Maps a network type (3 or 4) or one of the listed error IDs to the PARAM_NAME of its counter
     * row; any other value gives null.
     */
    public String getMETrackingParamName(int param){
        if(param == 3){
            return "STANDALONE_AZURE_AD_COUNT";
        }else if(param == 4){
            return "HYBRID_AZURE_AD_COUNT";
        }else if(param == 80006){
            return "GENERIC_ERROR_COUNT";
        }else if(param == 80005){
            return "UNAUTHORIZED_APP_ERROR_COUNT";
        }else if(param == 80004){
            return "EXPIRED_CLIENT_SECRET_ERROR_COUNT";
        }else if(param == 80001){
            return "INVALID_AZURE_AD_COUNT";
        }else if(param == 80003){
            return "WRONG_PASSWORD_COUNT";
        }else if(param == 80002){
            return "NON_EXISTANT_USER_COUNT";
        }else if(param == 80007){
            return "NETWORK_ERROR_COUNT";
        }else if(param == 80008){
            return "CLIENT_ID_ERROR_COUNT";
        }else{
            return null;
        }
    }

    public void incrementTrackingKeyCount(String paramName){
        incrementTrackingKeyCountBy(paramName,1);
    }

    /**
     * Read-modify-write on the row whose PARAM_NAME matches: a missing row is created with the
     * increment as its value, otherwise the stored text is parsed, added to and written back, so
     * "4" with incrementBy 1 becomes "5". Database errors are logged to DirectoryErrorLogger and
     * not rethrown, so callers never learn that a count failed.
     */
    private void incrementTrackingKeyCountBy(String paramName, int incrementBy) {
        try {
            Column col = Column.getColumn("AzureTrackParams", "PARAM_NAME");
            Criteria criteria = new Criteria(col, paramName, QueryConstants.EQUAL, false);
            DataObject azureTrackDO = SyMUtil.getPersistence().get("AzureTrackParams",criteria);
            Row azureTrackParamRow;
            if(azureTrackDO.isEmpty()){
                azureTrackParamRow = new Row("AzureTrackParams");
                azureTrackParamRow.set("PARAM_NAME", paramName);
                azureTrackParamRow.set("PARAM_VALUE", String.valueOf(incrementBy));
                azureTrackDO.addRow(azureTrackParamRow);
                SyMUtil.getPersistence().add(azureTrackDO);
            }else{
                azureTrackParamRow = azureTrackDO.getFirstRow("AzureTrackParams");
                String paramValue = String.valueOf(azureTrackParamRow.get("PARAM_VALUE"));
                paramValue = String.valueOf(Integer.parseInt(paramValue)+incrementBy);
                azureTrackParamRow.set("PARAM_VALUE", paramValue);
                azureTrackDO.updateRow(azureTrackParamRow);
                SyMUtil.getPersistence().update(azureTrackDO);
            }
        } catch (DataAccessException e) {
            SyMLogger.log("DirectoryErrorLogger", Level.INFO, null, e);
        }
    }

    /**
     * Returns the counter's stored text value; any exception during the lookup is logged and an
     * empty string is returned instead.
     */
    public String getTrackKeyValue(String paramName) {
        try {
            return (String) DBUtil.getValueFromDB("AzureTrackParams", "PARAM_NAME", paramName, "PARAM_VALUE");
        } catch(Exception ex) {
            SyMLogger.log("DirectoryErrorLogger", Level.INFO, null, ex);
        }
        return "";
    }

}
