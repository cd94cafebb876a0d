/*
 * Serves directory reads for a managed domain by combining the stored domain details from
 * DomainInfo, the attribute lists and LDAP filters from ADAccessUtil, and the server's
 * ADAccessAPI, which runs the native query. Each read first loads and validates the domain by
 * NetBIOS name. It then fills in the type's default attributes when none are given, builds the
 * type's filter and throws SyMException 1001 when the type has none. Finally it tags each returned
 * map with RESOURCE_TYPE. Credential checks do not use the API: validatePasswordWithErrorCode
 * binds directly over JNDI and maps the outcome to a code. One shared instance is created lazily
 * by getInstance.
 */
package com.me.devicemanagement.framework.winaccess;

import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

/**
 * Reads objects of a managed domain's directory: by name, by name prefix, or all of a type
 * under a container, with the domain's stored credential (through the server's directory
 * access); and checks a credential by binding with it.
 */
public class ADAccessProvider {

    private static final Logger LOGGER = Logger.getLogger(ADAccessProvider.class.getName());
    /**
     * Created on the first getInstance call; the synchronized method keeps two concurrent first
     * calls from building two instances.
     */
    private static ADAccessProvider instance;
    protected ADAccessUtil adAccessUtil = new ADAccessUtil();

    /**
     * Protected, so code outside the package and its subclasses gets the shared instance through
     * getInstance.
     */
    protected ADAccessProvider() {
    }

    public static synchronized ADAccessProvider getInstance() {
        if (instance == null) {
            instance = new ADAccessProvider();
        }
        return instance;
    }

    public List getAttributes(int resourceType) throws SyMException {
        return adAccessUtil.getAttributes(resourceType);
    }

    /** Adds the resource type (RESOURCE_TYPE) to each fetched object. */
    public List addResTypeKeyToProperties(List objects, int resourceType) {
        // Map entries are changed in place and also collected into a new list. Non-map entries
        // pass through untagged, and a null list gives an empty list.
        List result = new ArrayList();
        if (objects != null) {
            for (Object o : objects) {
                if (o instanceof Map) {
                    ((Map) o).put("RESOURCE_TYPE", resourceType);
                }
                result.add(o);
            }
        }
        return result;
    }

    /**
     * The objects of the type under the container with the GUID (the domain root when null), to
     * the search level given; with modifiedTime above 0 only those changed since then.
     */
    public List getADObjectsFromNative(String netBIOSName, int resourceType, String guid, List attributes, int searchLevel, long modifiedTime) throws SyMException {
        DomainInfo domain = new DomainInfo(netBIOSName);
        domain.validateDomainInfoObject();
        // A null or empty list means the type's default attributes from ADAccessUtil.
        List attrs = attributes == null || attributes.isEmpty() ? getAttributes(resourceType) : attributes;
        String filter = adAccessUtil.getADSearchFilter(resourceType);
        if (filter == null) {
            throw new SyMException(1001, "No search filter for resource type " + resourceType, null);
        }
        // A GUID roots the search at that container; otherwise the search starts at the domain
        // root.
        String path = guid != null ? domain.getLdapPathWithGUID(guid) : domain.getLdapPath();
        // modifiedTime above 0 selects the changed-since query with that time; 0 or less reads all
        // objects.
        List objects = modifiedTime > 0
                ? ApiFactoryProvider.getADAccessAPI().nativeGetModifiedADObjects(domain.strDCName, path, domain.getBindFormatUserName(), domain.strPassword, attrs, filter, searchLevel, modifiedTime, domain.isSSL, domain.portNo)
                : ApiFactoryProvider.getADAccessAPI().nativeGetADObjects(domain.strDCName, path, domain.getBindFormatUserName(), domain.strPassword, attrs, filter, searchLevel, domain.isSSL, domain.portNo);
        return addResTypeKeyToProperties(objects, resourceType);
    }

    public List getADObjects(String netBIOSName, int resourceType, String parentGUID, List attributes, int searchLevel) throws SyMException {
        // modifiedTime 0 selects the full read.
        return getADObjectsFromNative(netBIOSName, resourceType, parentGUID, attributes, searchLevel, 0);
    }

    /** As the int variant with level 2; for a sync user's read the users come with their directory-user attributes. */
    public List getADObjects(String netBIOSName, int resourceType, String parentGUID, List attributes, boolean getUserForSyncUser) throws SyMException {
        // Only for type 2 with the flag set, the caller's attributes are replaced by the
        // user-attribute list. Otherwise the passed list is kept and may still fall back to the
        // defaults.
        List attrs = getUserForSyncUser && resourceType == 2 ? adAccessUtil.getADDCUserAttributes() : attributes;
        return getADObjectsFromNative(netBIOSName, resourceType, parentGUID, attrs, 2, 0);
    }

    /** The GUID of the domain's root object, read with the given controller and credential. */
    public String getDomainGUID(String netBIOSName, String adDomainName, String dcName, String userName, String password, boolean isSSL, int portNo) throws SyMException {
        // Built from the arguments instead of the stored details, and not validated. The user is
        // sent in down-level form, so netBIOSName CORP with user admin gives CORP\admin.
        DomainInfo domain = new DomainInfo();
        domain.strNetBIOSName = netBIOSName;
        domain.strDomainName = adDomainName;
        domain.strDCName = dcName;
        domain.portNo = portNo;
        return ApiFactoryProvider.getADAccessAPI().getDomainGUID(dcName, domain.getLdapPath(), netBIOSName + "\\" + userName, password, isSSL, portNo);
    }

    /**
     * Shared by the name and prefix searches: it always searches from the domain root at search
     * level 2 with the given filter.
     */
    private List search(String netBIOSName, int resourceType, List attributes, String filter) throws SyMException {
        DomainInfo domain = new DomainInfo(netBIOSName);
        domain.validateDomainInfoObject();
        List attrs = attributes == null || attributes.isEmpty() ? getAttributes(resourceType) : attributes;
        List objects = ApiFactoryProvider.getADAccessAPI().nativeGetADObjects(domain.strDCName, domain.getLdapPath(), domain.getBindFormatUserName(),
                domain.strPassword, attrs, filter, 2, domain.isSSL, domain.portNo);
        return addResTypeKeyToProperties(objects, resourceType);
    }

    /** The object of the type with that name, or null when the directory has none. */
    public Properties getThisADObjectByName(String netBIOSName, String name, int resourceType, List attributes) throws SyMException {
        // For users and groups the name also matches sAMAccountName, and for computers it also
        // matches dNSHostName.
        String filter = adAccessUtil.getADSearchFilterWithName(resourceType, name);
        if (filter == null) {
            throw new SyMException(1001, "No search filter for resource type " + resourceType, null);
        }
        List objects = search(netBIOSName, resourceType, attributes, filter);
        if (objects == null || objects.isEmpty()) {
            return null;
        }
        // Only the first match is returned, and a map result is copied into new Properties.
        Object first = objects.get(0);
        if (first instanceof Properties) {
            return (Properties) first;
        }
        Properties props = new Properties();
        props.putAll((Map) first);
        return props;
    }

    public boolean isValidADObjectName(String netBIOSName, String name, int resourceType) throws SyMException {
        // Passes null attributes, so the type's default attributes are fetched just to test that
        // the object exists.
        return getThisADObjectByName(netBIOSName, name, resourceType, null) != null;
    }

    /** The objects of the type whose name starts with the search text. */
    public List searchAndFetchADObject(String netBIOSName, Integer resourceType, List attributes, String searchString) throws SyMException {
        // A null search text is treated as an empty prefix.
        String filter = adAccessUtil.getStartsWithADSearchFilter(resourceType, searchString == null ? "" : searchString);
        if (filter == null) {
            throw new SyMException(1001, "No search filter for resource type " + resourceType, null);
        }
        return search(netBIOSName, resourceType, attributes, filter);
    }

    /**
     * Binds to the domain controller with the credential: 0 when it binds, else the directory's
     * result code (49 invalid credentials, 81 server unreachable, 80 other).
     */
    public int validatePasswordWithErrorCode(String netBIOSName, String adDomainName, String dcName, String userName, String password, Boolean isSSL, Integer portNo) throws SyMException {
        if (dcName == null || dcName.trim().isEmpty()) {
            throw new SyMException(1001, "No domain controller known for " + netBIOSName, null);
        }
        boolean ssl = isSSL != null && isSSL;
        // A null, zero or negative port becomes 636 with SSL and 389 without.
        int port = portNo == null || portNo <= 0 ? (ssl ? 636 : 389) : portNo;
        String bindName = userName != null && !userName.contains("@") && !userName.contains("\\") && adDomainName != null
                ? userName + "@" + adDomainName : userName;
        // A null or empty password returns 49 at once, without contacting the server.
        if (password == null || password.isEmpty()) {
            return 49;
        }
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, (ssl ? "ldaps://" : "ldap://") + dcName + ":" + port);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, bindName == null ? "" : bindName);
        env.put(Context.SECURITY_CREDENTIALS, password);
        // Connect timeout in milliseconds, here 10 s.
        env.put("com.sun.jndi.ldap.connect.timeout", "10000");
        try {
            // Only the bind is tested; the context is closed at once.
            new InitialDirContext(env).close();
            return 0;
        } catch (AuthenticationException e) {
            return 49;
        } catch (CommunicationException e) {
            return 81;
        } catch (NamingException e) {
            LOGGER.log(Level.WARNING, "Bind to " + dcName + " for " + netBIOSName + " failed", e);
            return 80;
        }
    }
}
