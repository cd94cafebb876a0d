/*
 * Adapts the product's directory interface to the on-premise server. Four public methods each pass
 * their arguments unchanged to one private native method. They turn a LinkageError, which includes
 * a native library that failed to load, into a SEVERE log entry and an empty result. The other two
 * methods need no native code: one hands out the fixed list of computer attributes, and the other
 * reads the managed Active Directory domains through SoMADUtil.
 */
package com.me.devicemanagement.onpremise.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.me.devicemanagement.framework.server.api.ADAccessAPI;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * On-premise directory access. Reading a domain goes through the server's native directory
 * library (the native methods below); where the library is not loaded the reads log the
 * failure and give no objects. The domains offered at login come from the managed domains.
 */
public class ADAccessImpl implements ADAccessAPI
{
    private static final Logger LOGGER = Logger.getLogger(ADAccessImpl.class.getName());
    /**
     * A fixed-size list from Arrays.asList; it is only ever handed out as a copy.
     */
    private static final List<String> COMPUTER_ATTRIBUTES = Arrays.asList("name", "dNSHostName", "distinguishedName", "objectGUID",
        "operatingSystem", "operatingSystemVersion", "operatingSystemServicePack", "description", "whenChanged", "userAccountControl");

    private native List getADObjects(String dcName, String ldapPath, String userName, String password, List attributes, String filter, int searchLevel, boolean isSSL, int portNo);

    private native List getModifiedADObjects(String dcName, String ldapPath, String userName, String password, List attributes, String filter, int searchLevel, long modifiedTime, boolean isSSL, int portNo);

    private native int fetchADObjectsInBulk(String netBIOSName, String dcName, String ldapPath, String userName, String password, int resourceType, List attributes, String filter, int searchLevel, long modifiedTime, int fetchCount, boolean isDCUser, String implClassKey, boolean isSSL, int portNo);

    private native String getGUID(String dcName, String ldapPath, String userName, String password, boolean isSSL, int portNo);

    @Override
    public List nativeGetADObjects(final String dcName, final String ldapPath, final String userName, final String password, final List attributes, final String filter, final int searchLevel, final boolean isSSL, final int portNo)
    {
        try {
            return getADObjects(dcName, ldapPath, userName, password, attributes, filter, searchLevel, isSSL, portNo);
        }
        catch (final LinkageError err) {
            LOGGER.log(Level.SEVERE, "The native directory library is not loaded", err);
            // A new mutable list on each failure, so callers may add to it without sharing state
            // between calls.
            return new ArrayList();
        }
    }

    @Override
    public List nativeGetModifiedADObjects(final String dcName, final String ldapPath, final String userName, final String password, final List attributes, final String filter, final int searchLevel, final long modifiedTime, final boolean isSSL, final int portNo)
    {
        try {
            return getModifiedADObjects(dcName, ldapPath, userName, password, attributes, filter, searchLevel, modifiedTime, isSSL, portNo);
        }
        catch (final LinkageError err) {
            LOGGER.log(Level.SEVERE, "The native directory library is not loaded", err);
            return new ArrayList();
        }
    }

    @Override
    public int fetchBulkADdata(final String netBIOSName, final String dcName, final String ldapPath, final String userName, final String password, final int resourceType, final List attributes, final String filter, final int searchLevel, final long modifiedTime, final int fetchCount, final boolean isDCUser, final String implClassKey, final boolean isSSL, final int portNo)
    {
        try {
            return fetchADObjectsInBulk(netBIOSName, dcName, ldapPath, userName, password, resourceType, attributes, filter, searchLevel, modifiedTime, fetchCount, isDCUser, implClassKey, isSSL, portNo);
        }
        catch (final LinkageError err) {
            LOGGER.log(Level.SEVERE, "The native directory library is not loaded", err);
            // The failure reaches the caller only as 0; its cause is recorded in the SEVERE log
            // entry.
            return 0;
        }
    }

    @Override
    public String getDomainGUID(final String dcName, final String ldapPath, final String userName, final String password, final boolean isSSL, final int portNo)
    {
        try {
            return getGUID(dcName, ldapPath, userName, password, isSSL, portNo);
        }
        catch (final LinkageError err) {
            LOGGER.log(Level.SEVERE, "The native directory library is not loaded", err);
            // The result is null rather than empty text, so callers must check for null before
            // using the GUID.
            return null;
        }
    }

    @Override
    public List getGeneralComputerAttrList()
    {
        // Copied so that callers can add or remove attributes without touching the constant, which
        // cannot change size anyway.
        return new ArrayList(COMPUTER_ATTRIBUTES);
    }

    /**
     * Active Directory domains managed: NetBIOS name to DNS name.
     */
    @Override
    public Map getADDomainNamesForLoginPage()
    {
        final Map domains = new HashMap();
        try {
            // Only managed domains flagged IS_AD_DOMAIN true are read, and each one comes back as
            // a Properties object.
            for (final Object domain : SoMADUtil.getInstance().getAllManagedDomains(new Criteria(Column.getColumn("ManagedDomain", "IS_AD_DOMAIN"), Boolean.TRUE, QueryConstants.EQUAL))) {
                final Properties props = (Properties) domain;
                final Object dnsName = props.get("AD_DOMAIN_NAME");
                // The key is the NetBIOS name. Without a DNS name that name is used as the value
                // too, so CORP with no AD_DOMAIN_NAME maps to CORP. A repeated NetBIOS name keeps
                // the later domain's value.
                domains.put(props.get("DOMAIN_NETBIOS_NAME"), dnsName == null ? props.get("DOMAIN_NETBIOS_NAME") : dnsName);
            }
        }
        catch (final Exception ex) {
            // A failure is logged and the domains gathered before it are still returned, so the
            // map is never null.
            LOGGER.log(Level.WARNING, "Cannot read the directory domains", ex);
        }
        return domains;
    }
}
