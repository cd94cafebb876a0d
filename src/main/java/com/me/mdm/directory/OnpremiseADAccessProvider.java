/*
 * Serves MDM directory lookups, password checks and syncs for an on-premises Active Directory by
 * passing them to the framework's ADAccessProvider. Membership is checked against the user's
 * memberOf text. Password checks read the domain's connection settings from DomainHandler. A bulk
 * fetch reads users, then groups, and queues each as one batch in DirectoryUtil, with flags
 * marking the first and last batch. The single instance is created lazily and carries no state of
 * its own.
 */
package com.me.mdm.directory;

import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.winaccess.ADAccessProvider;
import com.me.mdm.directory.util.DirectoryUtil;
import com.me.mdm.server.factory.MDMADAccessAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The customer's own Active Directory, reached through the framework's directory access:
 * users (type 2) and groups (type 7, stored as groups 101, members formed on memberOf).
 */
public class OnpremiseADAccessProvider implements MDMADAccessAPI {

    private static final Logger LOGGER = Logger.getLogger("DirectoryAsyncLogger");
    private static final long ATTR_MEMBER_OF = 201L;
    /**
     * Created on first use inside synchronized getInstance, so concurrent callers share one
     * object.
     */
    private static OnpremiseADAccessProvider instance;

    public static synchronized OnpremiseADAccessProvider getInstance() {
        if (instance == null) {
            instance = new OnpremiseADAccessProvider();
        }
        return instance;
    }

    /**
     * The framework provider is fetched on every call rather than kept in a field.
     */
    private static ADAccessProvider ad() {
        return ADAccessProvider.getInstance();
    }

    public Properties getThisADObjectByName(String netBIOSName, String name, int resourceType, List<String> attributes) throws SyMException {
        return ad().getThisADObjectByName(netBIOSName, name, resourceType, attributes);
    }

    /** True when the user's memberOf holds one of the given group distinguished names. */
    @Override
    public boolean isUserMemberOfAnyGroup(String netBIOSName, String userName, String emailAddress, String password, List<String> distinguishedNames,
            List<String> guids, Long customerID) throws Exception {
        // Only memberOf is requested. The email, password, GUID list and customer ID take no part
        // in the check.
        List<String> attributes = new ArrayList<>();
        attributes.add("memberOf");
        Properties user = ad().getThisADObjectByName(netBIOSName, userName, 2, attributes);
        String memberOf = user == null ? null : user.getProperty("memberOf");
        // An unknown user, a user without memberOf, or a null group list gives false.
        if (memberOf == null || distinguishedNames == null) {
            return false;
        }
        for (String dn : distinguishedNames) {
            // The match is a case-insensitive substring test on the whole memberOf text, so a DN
            // found anywhere in it counts.
            if (memberOf.toLowerCase().contains(dn.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List getAvailableADObjectList(String netBIOSName, int resourceType, List listAttributes, String filter, Long customerID) throws Exception {
        // customerID is not used. The filter is passed to the directory search as given.
        return ad().searchAndFetchADObject(netBIOSName, resourceType, listAttributes, filter);
    }

    @Override
    public Properties getThisADObjectProperties(String netBIOSName, int resourceType, List listAttributes, String name, Long customerID) throws Exception {
        return ad().getThisADObjectByName(netBIOSName, name, resourceType, listAttributes);
    }

    /** True when the directory accepts the user's password. */
    @Override
    public boolean validatePassword(String netBIOSName, String userName, String password, Long customerID) {
        try {
            Properties domain = DomainHandler.getInstance().getDomainInfo(netBIOSName);
            // A missing or unreadable USE_SSL becomes false, and a missing PORT_NO becomes 389.
            // Only error code 0 means the password was accepted.
            return ad().validatePasswordWithErrorCode(netBIOSName, domain.getProperty("AD_DOMAIN_NAME"), domain.getProperty("DC_NAME"), userName, password,
                    Boolean.valueOf(String.valueOf(domain.get("USE_SSL"))), domain.get("PORT_NO") == null ? 389 : Integer.valueOf(String.valueOf(domain.get("PORT_NO")))) == 0;
        } catch (Exception ex) {
            // Any failure, including a netBIOS name with no stored domain, is logged and reported
            // as a rejected password.
            LOGGER.log(Level.WARNING, "Cannot validate the password of " + userName, ex);
            return false;
        }
    }

    /** Fetches the domain's users and groups (changed since the last sync unless full) and hands them to the sync. */
    @Override
    public void fetchBulkADData(Properties dmDomainProps, boolean doFullSync) throws Exception {
        String netBIOSName = dmDomainProps.getProperty("NAME");
        // Zero asks for all objects. It is used for a full sync or when no successful sync time is
        // stored; otherwise the stored value is parsed as a long.
        long since = doFullSync || dmDomainProps.get("LAST_SUCCESSFUL_SYNC") == null ? 0L : Long.parseLong(String.valueOf(dmDomainProps.get("LAST_SUCCESSFUL_SYNC")));
        int[] types = {2, 7};
        for (int i = 0; i < types.length; i++) {
            // Native fetch of the type's attributes. The 2 passed before "since" is sent as is.
            List objects = ad().getADObjectsFromNative(netBIOSName, types[i], null, ad().getAttributes(types[i]), 2, since);
            JSONArray batch = new JSONArray();
            // A null result becomes an empty batch, which is still queued so the first and last
            // flags reach the sync.
            for (Object o : objects == null ? new ArrayList() : objects) {
                JSONObject object = new JSONObject();
                object.putAll((Map) o);
                batch.add(object);
            }
            // For the users batch, i is 0, so the first flag is true and the last flag false. The
            // groups batch has the reverse.
            DirectoryUtil.getInstance().queueDirectoryObjects(dmDomainProps, types[i], batch, i == 0, i == types.length - 1, doFullSync);
        }
    }

    @Override
    public Properties getThisADUserProperties(String netBIOSName, String userName, String password, List listAttributes, Long customerID) {
        try {
            // The object is read only after the password validates. Otherwise, or on any error, an
            // empty Properties is returned, never null.
            return validatePassword(netBIOSName, userName, password, customerID) ? ad().getThisADObjectByName(netBIOSName, userName, 2, listAttributes) : new Properties();
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read user " + userName, ex);
            return new Properties();
        }
    }

    /** True when the domain controller answers with the stored credentials (CRD_USERNAME / CRD_PASSWORD). */
    @Override
    public boolean isADDomainReachable(Properties props) {
        try {
            // Reachable means a non-null domain GUID was read with the stored credentials. SSL and
            // port defaults are the same as in validatePassword.
            return ad().getDomainGUID(props.getProperty("NAME"), props.getProperty("AD_DOMAIN_NAME"), props.getProperty("DC_NAME"), props.getProperty("CRD_USERNAME"),
                    props.getProperty("CRD_PASSWORD"), Boolean.parseBoolean(String.valueOf(props.get("USE_SSL"))),
                    props.get("PORT_NO") == null ? 389 : Integer.parseInt(String.valueOf(props.get("PORT_NO")))) != null;
        } catch (Exception ex) {
            // Failures count as unreachable and are not logged.
            return false;
        }
    }

    @Override
    public void postSyncOperations(JSONObject dmDomainProperties, Boolean isFullSync) {
        LOGGER.log(Level.INFO, "Directory sync of {0} done (full: {1})", new Object[]{dmDomainProperties.get("NAME"), isFullSync});
    }

    @Override
    public int getResourceType(int resType) {
        // Only type 7 changes, to 101. Type 2 and any other value pass through unchanged.
        return resType == 7 ? 101 : resType;
    }

    /** Groups are formed on the memberOf attribute. */
    @Override
    public JSONArray getGroupOnProps() {
        JSONArray props = new JSONArray();
        // The single entry is the Long 201, not a string.
        props.add(ATTR_MEMBER_OF);
        return props;
    }

    @Override
    public boolean isCollateRequired() {
        return false;
    }

    /** The objects as they are, with the batch's first / last flags. */
    @Override
    public Properties preSyncOperations(JSONObject dmDomainProps, int resType, JSONArray directoryData, boolean isFirstList, boolean isLastList) {
        // The data is passed on unchanged. dmDomainProps and resType are not used.
        Properties props = new Properties();
        props.put("DirectoryResourceRel", directoryData);
        props.put("FIRST_COUNT", isFirstList);
        props.put("LAST_COUNT", isLastList);
        return props;
    }
}
