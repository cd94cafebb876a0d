/*
 * Declares the native directory reads the server relies on: full searches, searches limited by a
 * modified time, a bulk fetch, the domain GUID, the default computer attributes and the domains
 * listed at login; each directory call may throw SyMException.
 */
package com.me.devicemanagement.framework.server.api;

import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.List;
import java.util.Map;

/**
 * Reads objects of an Active Directory domain through the server's native directory
 * access, and answers the domains offered for login.
 */
public interface ADAccessAPI
{
    /**
     * Each search takes the domain controller, LDAP path, credentials, attribute list, filter,
     * search level, SSL flag and port.
     */
    List nativeGetADObjects(String dcName, String ldapPath, String userName, String password, List attributes, String filter, int searchLevel, boolean isSSL, int portNo) throws SyMException;

    List nativeGetModifiedADObjects(String dcName, String ldapPath, String userName, String password, List attributes, String filter, int searchLevel, long modifiedTime, boolean isSSL, int portNo) throws SyMException;

    int fetchBulkADdata(String netBIOSName, String dcName, String ldapPath, String userName, String password, int resourceType, List attributes, String filter, int searchLevel, long modifiedTime, int fetchCount, boolean isDCUser, String implClassKey, boolean isSSL, int portNo) throws SyMException;

    String getDomainGUID(String dcName, String ldapPath, String userName, String password, boolean isSSL, int portNo) throws SyMException;

    List getGeneralComputerAttrList();

    Map getADDomainNamesForLoginPage();
}
