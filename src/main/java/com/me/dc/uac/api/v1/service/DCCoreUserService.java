/*
 * Builds a DCUser from a user's login records, found either by login ID or by user name and
 * domain. Both lookups fetch a login DataObject through DCCoreUserHandler and pass it to
 * constructDCUserObject. That method fills in identity, scope, authentication type, contact
 * details, roles grouped by name suffix and an API token. Getting the token can create an API key
 * and reload the login data. A missing or empty login record gives null.
 */
package com.me.dc.uac.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.glassfish.jersey.internal.util.Base64;

/**
 * Provides the DCUser details, looked up either by LoginID or by user name and domain name.
 */
public class DCCoreUserService {

    private static Logger logger = Logger.getLogger(DCCoreUserService.class.getName());

    /**
     * Returns a new instance on every call; the class holds no state apart from the static logger.
     */
    public static DCCoreUserService getInstance() {
        return new DCCoreUserService();
    }

    public DCUser getLoginDataForUser(Long loginID) {
        Criteria criteria = new Criteria(new Column("AaaLogin", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
        DataObject loginDO = DCCoreUserHandler.getLoginDO(criteria);
        return constructDCUserObject(loginDO);
    }

    public DCUser getLoginDataForUser(String userName, String domainName) {
        DataObject loginDO = DCCoreUserHandler.getLoginDO(userName, domainName);
        return constructDCUserObject(loginDO);
    }

    /**
     * Returns null when loginDO is null or empty, and also when a DataAccessException is raised
     * while reading it.
     */
    public DCUser constructDCUserObject(DataObject loginDO) {
        DCUser dcUser = null;
        Row loginRow, loginExtnRow, contactInfoRow;
        if ((loginDO != null) && (!loginDO.isEmpty())) {
            dcUser = new DCUser();
            try {
                loginRow = loginDO.getRow("AaaLogin");
                String userName = (String) loginRow.get("NAME");
                String domainName = (String) loginRow.get("DOMAINNAME");
                dcUser.setUserID((Long) loginRow.get("USER_ID"));
                dcUser.setLoginID((Long) loginRow.get("LOGIN_ID"));
                dcUser.setName(userName);

                // Users without a DCLoginExtn row get scope 0.
                loginExtnRow = loginDO.getRow("DCLoginExtn");
                if (loginExtnRow != null) {
                    dcUser.setScope((Long) loginExtnRow.get("SCOPE"));
                } else {
                    dcUser.setScope(0L);
                }
                // A null, empty or "-" domain counts as local authentication and is stored as a
                // null domain name. For example, "-" gives domainName null and authType "Local
                // Authentication".
                boolean isLocalAuth = domainName == null || domainName.isEmpty() || domainName.equalsIgnoreCase("-");
                dcUser.setDomainName(isLocalAuth ? null : domainName);
                dcUser.setAuthType(isLocalAuth ? "Local Authentication" : "AD Authentication");
                // Missing contact info sets email and phone to empty strings, not null.
                contactInfoRow = loginDO.getRow("AaaContactInfo");
                if (contactInfoRow != null) {
                    dcUser.setEmail((String) contactInfoRow.get("EMAILID"));
                    dcUser.setPhoneNumber((String) contactInfoRow.get("MOBILE"));
                } else {
                    dcUser.setEmail("");
                    dcUser.setPhoneNumber("");
                }

                HashMap permissionMap = new HashMap();
                Row accRow = loginDO.getRow("AaaAccount");
                Long accId = (Long) accRow.get("ACCOUNT_ID");
                Map<String, Long> authorizedRoleMap = DMUserHandler.getAuthorizedRolesForAccId(accId);
                List readPriv = new ArrayList();
                List writePriv = new ArrayList();
                List adminPriv = new ArrayList();
                List generalPriv = new ArrayList();
                // Suffixes are checked in the order Read, Write, Admin. A role such as
                // "ReportRead" goes to read, and a name with none of the three suffixes goes to
                // general.
                for (Map.Entry<String, Long> roleEntry : authorizedRoleMap.entrySet()) {
                    String roleName = roleEntry.getKey();
                    if (roleName.endsWith("Read")) {
                        readPriv.add(roleName);
                    } else if (roleName.endsWith("Write")) {
                        writePriv.add(roleName);
                    } else if (roleName.endsWith("Admin")) {
                        adminPriv.add(roleName);
                    } else {
                        generalPriv.add(roleName);
                    }
                }
                permissionMap.put("read", readPriv);
                permissionMap.put("write", writePriv);
                permissionMap.put("admin", adminPriv);
                permissionMap.put("general", generalPriv);
                dcUser.setRoles(permissionMap);

                // Create the API key for this login when none exists yet, then reload the login data
                Row apiKeyDefnRow = loginDO.getRow("APIKeyDetails", new Criteria(new Column("APIKeyDetails", "SERVICE_TYPE"), "301", QueryConstants.EQUAL));
                // When no APIKeyDetails row of service type "301" exists, a key is created for
                // this login ID. The login data is then reloaded by the user name and domain
                // exactly as stored, not by the normalized null domain.
                if (apiKeyDefnRow == null) {
                    DMUserHandler.addOrUpdateAPIKeyForLoginId(Long.parseLong(loginRow.get("LOGIN_ID") + ""));
                    loginDO = DMUserHandler.getLoginDO(userName, domainName);
                    apiKeyDefnRow = loginDO.getRow("APIKeyDetails", new Criteria(new Column("APIKeyDetails", "SERVICE_TYPE"), "301", QueryConstants.EQUAL));
                }
                // The stored APIKEY value is Base64-decoded, and the resulting text becomes the
                // user's auth token.
                dcUser.setAuthToken(Base64.decodeAsString(apiKeyDefnRow.get("APIKEY") + ""));
            } catch (DataAccessException ex) {
                dcUser = null;
                logger.log(Level.SEVERE, "Exception in getting the login data for user.", ex);
            }
        }
        return dcUser;
    }

}
