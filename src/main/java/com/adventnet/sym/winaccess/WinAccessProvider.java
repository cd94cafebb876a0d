/*
 * Bridges the server to Windows domain operations: directory lookups of users, computers, groups,
 * containers and Group Policy links, share-access checks, file copies to and from agents, firewall
 * and DCOM checks, and agent MSI transforms. Much of the work is done by native methods bound to
 * the library the static initializer loads. The Java methods add credential lookup, defaults,
 * filtering and error wrapping. Many detail lookups cache the domain's flat name in the inherited
 * static strCurrentDomainNetBIOSName, delegate to the ADAccessProvider singleton and wrap failures
 * as SyMException 1001. Credentials and scope sit in static fields shared through one instance,
 * which changeCredential needs getInstance to have created.
 */
package com.adventnet.sym.winaccess;

import com.adventnet.persistence.Row;
import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.winutil.DORelFun;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.winaccess.DomainInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Native and Java methods here share the static fields below, so credentials, scope and the cached
 * domain name are the same for every caller, whatever instance it holds.
 */
public class WinAccessProvider extends com.me.devicemanagement.framework.winaccess.WinAccessProvider {
    private static Logger log;
    /**
     * Public loggers for other code, assigned once in the static initializer; adLogger comes from
     * SyMLogger while the rest are looked up by name.
     */
    public static Logger nativeLogger;
    public static Logger adLogger;
    public static Logger eventLogger;
    public static Logger agentLogger;
    public static Logger remoteaccessLogger;
    /**
     * Singleton slot, filled lazily by getInstance or getInstanceWOInit; changeCredential calls
     * setPermission through it, so it must be set before credentials change.
     */
    private static WinAccessProvider winAccessProvider;
    private static final String LIBRARY_NAME = "SyMNative";
    /**
     * Cached domain user name; getUserName reads it from the stored domainUserName parameter on
     * first use outside standalone mode, and changeCredential overwrites it.
     */
    private static String name;
    /**
     * Cached password in decoded form: getKey stores the result of Encoder.convertFromBase, while
     * changeCredential stores whatever password it is given as is.
     */
    private static String key;
    /**
     * Domain controller name for standalone mode only; getInstanceWOInit replaces it on every
     * call, and getDefaultDCName returns it only when isStandAlone is set.
     */
    private static String defaultDCName;
    /**
     * Scope type and value read back by getScopeType and getScopeValue; only setScope(int, String)
     * changes them after the static initializer sets 0 and null.
     */
    private static int currentScopeType;
    private static String currentScopeValue;
    /**
     * Codes returned by the share checks. The result of nativeIsShareAccessible is passed back
     * unchanged, and the logging branches read 1, 0 and 2 the way these names do. -1 also comes
     * back when the three-argument form catches an exception or the five-argument form gets a null
     * path.
     */
    public static final int SHARE_UNKNOWN = -1;
    public static final int SHARE_ACCESS_DENIED = 0;
    public static final int SHARE_FULL_CONTROL = 1;
    public static final int SHARE_FILE_NOTEXIST = 2;
    
    /**
     * Private, so instances only come from getInstance and getInstanceWOInit.
     */
    private WinAccessProvider() {
    }
    
    /**
     * Returns the cached name and reads domainUserName from the stored parameters only while the
     * cache is null. A later change of that parameter isn't seen until changeCredential replaces
     * the cache.
     */
    public static String getUserName() {
        if (WinAccessProvider.name == null) {
            // In standalone mode no parameter is read, so the result stays null until
            // changeCredential supplies a name.
            if (System.getProperty("isStandAlone") == null) {
                WinAccessProvider.name = SyMUtil.getSyMParameter("domainUserName");
            }
        }
        return WinAccessProvider.name;
    }

    /**
     * Nothing is cached here: outside standalone mode ALTERNATE_DC is read on every call and the
     * defaultDCName field is ignored, so the value from getInstanceWOInit only matters when
     * isStandAlone is set.
     */
    public static String getDefaultDCName() {
        if (System.getProperty("isStandAlone") == null) {
            return SyMUtil.getSyMParameter("ALTERNATE_DC");
        }
        return WinAccessProvider.defaultDCName;
    }
    
    /**
     * Decodes the stored domainPassword once and caches the plain result; in standalone mode the
     * stored value is never read, so only changeCredential can fill the key.
     */
    public static String getKey() throws SyMException {
        if (WinAccessProvider.key == null) {
            if (System.getProperty("isStandAlone") == null) {
                try {
                    WinAccessProvider.key = Encoder.convertFromBase(SyMUtil.getSyMParameter("domainPassword"));
                }
                catch (final Exception ex) {
                    WinAccessProvider.log.warning("Exception while getting Password " + ex);
                    // Any decoding failure, runtime ones included, is logged and rethrown as
                    // SyMException 1002, leaving the cache null so the next call tries again.
                    throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
                }
            }
        }
        return WinAccessProvider.key;
    }
    
    /**
     * Both cached fields are replaced before setPermission runs, so if the native call fails, the
     * new name and password stay cached even though the exception reaches the caller.
     */
    public static void changeCredential(final String userName, final String password) throws SyMException {
        WinAccessProvider.name = userName;
        WinAccessProvider.key = password;
        try {
            // Needs the singleton from getInstance. A SyMException from setPermission passes
            // through unchanged, while any other exception, including one from a missing instance,
            // becomes SyMException 1002.
            WinAccessProvider.winAccessProvider.setPermission(userName, password);
        }
        catch (final SyMException ex) {
            throw ex;
        }
        catch (final Exception ex2) {
            WinAccessProvider.log.warning("Exception while setting Credential in changeCredential" + ex2);
            throw new SyMException(1002, ex2.getMessage(), ex2.fillInStackTrace());
        }
    }
    
    /**
     * Creates the single instance on first use and returns the same one afterwards; no other setup
     * runs here.
     */
    public static WinAccessProvider getInstance() {
        if (WinAccessProvider.winAccessProvider == null) {
            WinAccessProvider.winAccessProvider = new WinAccessProvider();
        }
        return WinAccessProvider.winAccessProvider;
    }
 
    /**
     * Same lazy creation as getInstance, but it also stores the given controller name for
     * standalone use, overwriting any earlier value even when the argument is null.
     */
    public static WinAccessProvider getInstanceWOInit(final String domainControllerName) {
        if (WinAccessProvider.winAccessProvider == null) {
            WinAccessProvider.winAccessProvider = new WinAccessProvider();
        }
        WinAccessProvider.defaultDCName = domainControllerName;
        return WinAccessProvider.winAccessProvider;
    }
    
    /**
     * Takes no action; the stored scope stays as it was.
     */
    public static void setScope() {
    }
    
    /**
     * Stores both values in the shared static fields, so every caller sees the last scope set by
     * anyone.
     */
    public static void setScope(final int scopeType, final String scopeValue) {
        WinAccessProvider.currentScopeType = scopeType;
        WinAccessProvider.currentScopeValue = scopeValue;
    }
    
    public static int getScopeType() {
        return WinAccessProvider.currentScopeType;
    }
    
    public static String getScopeValue() {
        return WinAccessProvider.currentScopeValue;
    }
    
    /**
     * Picks how to list network elements from objType. For objType 1 with a null or empty domain
     * name, and for any objType 2 call, the native lister runs with no DC or credentials. Every
     * other case, including objType 1 with a non-empty domain name, reads the domain's stored DC,
     * user and password through DomainInfo and passes them on.
     */
    public static List addNEChildren(final String strNetBIOSName, final String objName, final String objPath, final int objType) throws SyMException {
        System.out.println("WinAccessProvider::addNEChildren -> Entered the fn.");
        System.out.println("WinAccessProvider::addNEChildren -> Domain Name : " + strNetBIOSName);
        System.out.println("WinAccessProvider::addNEChildren -> Object Name : " + objName);
        if (objType == 1 && (strNetBIOSName == null || strNetBIOSName == "" || strNetBIOSName.length() == 0)) {
            final List nwChildren = addNEChildren(null, null, null, objName, objPath, objType, false);
            System.out.println("WinAccessProvider::addNEChildren -> Leaving the fn.");
            // Only this path drops elements whose name is an empty string; the other paths return
            // the list as the native call built it.
            return removeEmptyDomainName(nwChildren);
        }
        if (objType == 2) {
            System.out.println("WinAccessProvider::addNEChildren -> Leaving the fn.");
            return addNEChildren(null, null, null, objName, objPath, objType, false);
        }
        final DomainInfo domainObj = new DomainInfo(strNetBIOSName);
        try {
            // The result of validateDomainInfoObject is only logged: a false result still goes
            // ahead with whatever DomainInfo holds, and only an exception stops the call, as
            // SyMException 1001.
            if (domainObj.validateDomainInfoObject()) {
                System.out.println("Given domain credentials are valid.");
            }
        }
        catch (final Exception ex) {
            throw new SyMException(1001, ex);
        }
        System.out.println("WinAccessProvider::addNEChildren -> Leaving the fn.");
        // The user name is qualified with the domain the caller gave: for domain CORP and stored
        // user admin, the native call gets CORP\admin together with the stored DC name and
        // password.
        return addNEChildren(domainObj.strDCName, strNetBIOSName + "\\" + domainObj.strUserName, domainObj.strPassword, objName, objPath, objType, false);
    }
    
    /**
     * Passes the caller's credentials straight through with no DC name, no DomainInfo lookup and
     * no domain prefix added.
     */
    public static List addNEChildren(final String userName, final String password, final String objName, final String objPath, final int objType) throws SyMException {
        return addNEChildren(null, userName, password, objName, objPath, objType, false);
    }
    
    /**
     * Keeps each NetworkElementProvider whose name field is not the empty string, in input order.
     * Every element must be a NetworkElementProvider with a non-null name, because of the cast and
     * the equals call.
     */
    private static List removeEmptyDomainName(final List lisObject) throws SyMException {
        final int size = lisObject.size();
        final List retList = new ArrayList();
        for (int index = 0; index < size; ++index) {
            final NetworkElementProvider nep = (NetworkElementProvider) lisObject.get(index);
            final String nameSpaceName = nep.name;
            if (!nameSpaceName.equals("")) {
                retList.add(nep);
            }
        }
        return retList;
    }
    
    @Override
    public int checkShareAccessibility(final String netbiosName, final String objPath) {
        // The two-argument form treats the path as a share, not a file path.
        return this.checkShareAccessibility(netbiosName, objPath, false);
    }
    
    @Override
    public int checkShareAccessibility(final String netbiosName, final String objPath, final boolean isFilepath) {
        try {
            WinAccessProvider.log.info("WinAccessProvicer::checkShareAccessibility -> Domain : " + netbiosName);
            WinAccessProvider.log.info("WinAccessProvicer::checkShareAccessibility -> Path : " + objPath);
            // Starts at 0, so a null domain or path returns 0, the same value as
            // SHARE_ACCESS_DENIED, without any native call.
            int retVal = 0;
            if (netbiosName != null && objPath != null) {
                final DomainInfo domainObj = new DomainInfo(netbiosName);
                if (domainObj.validateDomainInfoObject()) {
                    WinAccessProvider.log.fine(netbiosName + " -> details are present in DB!!");
                }
                // Qualified with the NetBIOS name held by DomainInfo, not the argument; a NetBIOS
                // name CORP with user admin gives CORP\admin. The native call here always gets
                // isLocked true.
                final String userName = domainObj.strNetBIOSName + "\\" + domainObj.strUserName;
                retVal = this.nativeIsShareAccessible(domainObj.strDCName, userName, domainObj.strPassword, objPath, true, isFilepath);
                WinAccessProvider.log.info("WinAccessProvicer::checkShareAccessibility -> Retrun value = " + retVal);
                if (1 == retVal) {
                    WinAccessProvider.log.info("WinAccessProvicer::checkShareAccessibility -> Valid path. Access is ALLOWED!!");
                }
                else if (0 == retVal) {
                    WinAccessProvider.log.info("WinAccessProvicer::checkShareAccessibility -> Access is denied for the network share.");
                }
                else if (2 == retVal) {
                    WinAccessProvider.log.info("WinAccessProvicer::checkShareAccessibility -> The shared path does not exist.");
                }
                else {
                    WinAccessProvider.log.info("WinAccessProvicer::checkShareAccessibility -> Unknown error.");
                }
            }
            return retVal;
        }
        catch (final Exception ex) {
            WinAccessProvider.log.warning("Exception occured : " + ex);
        }
        return -1;
    }
    
    /**
     * Defaults isFilepath to false.
     */
    public int checkShareAccessibility(final String userName, final String password, final String objPath, final boolean isLocked) throws Exception {
        return this.checkShareAccessibility(userName, password, objPath, isLocked, false);
    }
    
    /**
     * Checks access with caller-supplied credentials and no DC name. retVal starts at -1, so a
     * null path returns SHARE_UNKNOWN without a native call. Unlike the domain form, exceptions
     * are logged and rethrown.
     */
    public int checkShareAccessibility(final String userName, final String password, final String objPath, final boolean isLocked, final boolean isFilepath) throws Exception {
        int retVal = -1;
        try {
            if (objPath != null) {
                retVal = this.nativeIsShareAccessible(null, userName, password, objPath, isLocked, isFilepath);
                WinAccessProvider.log.info("WinAccessProvicer::checkShareAccessibility -> Retrun value = " + retVal);
                if (1 == retVal) {
                    WinAccessProvider.log.info("WinAccessProvicer::checkShareAccessibility -> Valid path. Access is ALLOWED!!");
                }
                else if (0 == retVal) {
                    WinAccessProvider.log.info("WinAccessProvicer::checkShareAccessibility -> Access is denied for the network share.");
                }
                else if (2 == retVal) {
                    WinAccessProvider.log.info("WinAccessProvicer::checkShareAccessibility -> The shared path does not exist.");
                }
                else {
                    WinAccessProvider.log.info("WinAccessProvicer::checkShareAccessibility -> Unknown error.");
                }
            }
            else {
                WinAccessProvider.log.warning("path cannot be null");
            }
        }
        catch (final Exception ex) {
            WinAccessProvider.log.warning("Exception occured in checkShareAccessibility : " + ex);
            throw ex;
        }
        return retVal;
    }
    
    /**
     * Native share check behind every checkShareAccessibility overload; its return value is what
     * those methods return.
     */
    @Override
    public native int nativeIsShareAccessible(final String dcName, final String userName, final String password, final String objPath, final boolean isLocked, final boolean isFilepath) throws SyMException;
    
    /**
     * Native lister behind the addNEChildren overloads. The Java callers here always pass false
     * for p6, and they pass a null dcName except on the DomainInfo path.
     */
    public static native List addNEChildren(final String dcName, final String userName, final String password, final String objName, final String objPath, final int objType, final boolean p6) throws SyMException;
    
    public native void deleteGPO(final String gpoDsPath) throws SyMException;
    
    @Override
    public void unlinkGpoFromContainer(final String gpoDsPath, final Vector vlVector, final String domainControllerName) throws SyMException {
        // Supplies the cached user name and decoded password; if getKey fails with SyMException
        // 1002, the native unlink is never reached.
        this.unlinkGpoFromContainer(gpoDsPath, vlVector, getUserName(), getKey(), domainControllerName);
    }
    
    public native void unlinkGpoFromContainer(final String gpoDsPath, final Vector vlVector, final String userName, final String password, final String domainControllerName) throws SyMException;
    
    public native String updateGPOType(final String gpoDsPath, final int collectionType) throws SyMException;
    
    public native List createGPO(final String gpoName, final int collectionType, final String domainControllerName) throws SyMException;
    
    public native void updateCseIdInGPO(final String gpoDsPath, final boolean isComputerConfiguration, final String cseGUID, final String toolGUID, final boolean isAdd) throws SyMException;
    
    @Override
    public void linkGpoToContainer(final String configDsPath, final Vector vlVector, final boolean gpoHighPriority, final String domainControllerName) throws SyMException {
        // Fills credentials the same way as unlinkGpoFromContainer, so the same getKey failure
        // stops the link before native code runs.
        this.linkGpoToContainer(configDsPath, vlVector, gpoHighPriority, getUserName(), getKey(), domainControllerName);
    }
    
    public native void linkGpoToContainer(final String configDsPath, final Vector vlVector, final boolean gpoHighPriority, final String userName, final String password, final String domainControllerName) throws SyMException;
    
    @Override
    public List getComputers(final int validationLogicType, final String validationLogicValue) throws SyMException {
        return this.getComputers(validationLogicType, validationLogicValue, false);
    }
    
    public native List getComputers(final int validationLogicType, final String validationLogicValue, final boolean p2) throws SyMException;
    
    @Override
    public List getComputer(final Vector vlVector) throws SyMException {
        return this.getComputer(vlVector, false);
    }
    
    public native List getComputer(final Vector vlVector, final boolean p1) throws SyMException;
    
    @Override
    public List getUsers(final int validationLogicType, final String validationLogicValue) throws SyMException {
        // Only validation type 4 with the exact, case-sensitive group name Domain Admins sets the
        // native isDomainAdminsGroup flag; any other type or spelling passes false.
        // validationLogicValue must be non-null when the type is 4, since compareTo is called on
        // it.
        if (validationLogicType == 4 && validationLogicValue.compareTo("Domain Admins") == 0) {
            return this.getUsers(validationLogicType, validationLogicValue, false, true);
        }
        return this.getUsers(validationLogicType, validationLogicValue, false, false);
    }
    
    public native List getUsers(final int validationLogicType, final String validationLogicValue, final boolean p2, final boolean isDomainAdminsGroup) throws SyMException;
    
    @Override
    public List getUser(final Vector vlVector) throws SyMException {
        return this.getUser(vlVector, false);
    }
    
    public native List getUser(final Vector vlVector, final boolean p1) throws SyMException;
    
    @Override
    public boolean isDcAdActive() throws SyMException {
        new Ping();
        // Pings the server name from getWinAccessAPI. Native isAdActive runs only when the ping
        // succeeds, so an unreachable host returns false without querying the directory.
        final boolean isDcUp = Ping.ping(this.getWinAccessAPI().getServerName());
        if (isDcUp && this.isAdActive()) {
            return true;
        }
        return false;
    }
    
    /**
     * All three arguments are ignored: every call lists sites from the default root with isGUID
     * false.
     */
    public List getSites(final int validationLogicType, final List searchRootDN, final boolean isGUID) throws SyMException {
        return this.getSites(null, false);
    }
    
    /**
     * Lists domains under each root DN in turn and merges the results through removeDuplication,
     * which keeps one entry per distinguishedName. validationLogicType is not used. An empty list
     * gives an empty result, and a null one fails on size.
     */
    public List getDomains(final int validationLogicType, final List searchRootDN, final boolean isGUID) throws SyMException {
        final int size = searchRootDN.size();
        final List list = new ArrayList();
        for (int i = 0; i < size; ++i) {
            list.addAll(this.getDomains((String) searchRootDN.get(i), isGUID));
        }
        return this.removeDuplication(list);
    }
    
    /**
     * Same merge as getDomains, for OUs; validationLogicType is again not used.
     */
    public List getOUs(final int validationLogicType, final List searchRootDN, final boolean isGUID) throws SyMException {
        final int size = searchRootDN.size();
        final List list = new ArrayList();
        for (int i = 0; i < size; ++i) {
            list.addAll(this.getOUs((String) searchRootDN.get(i), isGUID));
        }
        return this.removeDuplication(list);
    }
    
    /**
     * Ignores isAdminScope and lists OUs from the default root.
     */
    public List getOUs(final boolean isAdminScope) throws SyMException {
        return this.getOUs(null, false);
    }
    
    /**
     * Merges computers over each root DN. For validation types 2 and 4 each entry is passed to
     * DORelFun.getComputersForSite; other types use the native getComputersForRB with the given
     * isGUID. Every returned element must be a Properties with distinguishedName and name, since
     * removeDuplication casts to it.
     */
    public List getComputers(final int validationLogicType, final List searchRootDN, final boolean isGUID) throws SyMException {
        final int size = searchRootDN.size();
        final List list = new ArrayList();
        for (int i = 0; i < size; ++i) {
            if (validationLogicType != 2 && validationLogicType != 4) {
                list.addAll(this.getComputersForRB(validationLogicType, (String) searchRootDN.get(i), isGUID));
            }
            else {
                list.addAll(DORelFun.getComputersForSite((String) searchRootDN.get(i)));
            }
        }
        return this.removeDuplication(list);
    }
    
    /**
     * Ignores isAdminScope and lists computers from the default root with isGUID false.
     */
    public List getComputers(final boolean isAdminScope) throws SyMException {
        return this.getComputers(null, false);
    }
    
    /**
     * Merges users over each root DN. Types 2 and 4 ignore the root DN and isGUID and call
     * getUsersForRB(2, null, false) once per entry, so n entries repeat the same lookup n times
     * and removeDuplication collapses the copies.
     */
    public List getUsers(final int validationLogicType, final List searchRootDN, final boolean isGUID) throws SyMException {
        final int size = searchRootDN.size();
        final List list = new ArrayList();
        for (int i = 0; i < size; ++i) {
            if (validationLogicType != 2 && validationLogicType != 4) {
                list.addAll(this.getUsersForRB(validationLogicType, (String) searchRootDN.get(i), isGUID));
            }
            else {
                list.addAll(this.getUsersForRB(2, null, false));
            }
        }
        return this.removeDuplication(list);
    }
    
    @Override
    public List getUsers(final boolean isAdminScope) throws SyMException {
        // Ignores isAdminScope; users come from the default root with isGUID false.
        return this.getUsers(null, false);
    }
    
    /**
     * As in the other boolean overloads, isAdminScope is ignored here and in getSites.
     */
    public List getDomains(final boolean isAdminScope) throws SyMException {
        return this.getDomains(null, false);
    }
    
    public List getSites(final boolean isAdminScope) throws SyMException {
        return this.getSites(null, false);
    }
    
    /**
     * Maps each comma-separated value to the list of pairs validate builds. Values are split on
     * commas, so a value that itself contains a comma, as a DN does, becomes several keys. A
     * repeated value overwrites its earlier entry in the Hashtable.
     */
    public Hashtable getDistinguishedName(final int valueType, final String valueWithCommaSep, final int scopeVlType, final List scopeDN) throws SyMException {
        final List valueList = this.getStringList(valueWithCommaSep);
        final Hashtable valueDN = new Hashtable();
        final int valueListSize = valueList.size();
        for (int i = 0; i < valueListSize; ++i) {
            List dnList = null;
            // For value type 8 the value itself is the only DN and no native lookup runs; every
            // other type asks the native getDistinguishedName.
            if (valueType == 8) {
                dnList = new ArrayList<String>();
                dnList.add(valueList.get(i));
            }
            else {
                System.out.println("ORLAN -> Getting the Distinguished name : " + valueList.get(i) + " Type : " + valueType);
                dnList = this.getDistinguishedName(valueType, (String) valueList.get(i));
                System.out.println("ORLAN -> Returned Distinguished name List : " + dnList);
            }
            if (dnList != null) {
                final List processedList = this.validate(valueType, dnList, scopeVlType, scopeDN);
                // When validate returns null the value gets no key at all, unlike the empty list
                // stored below when the lookup itself found nothing.
                if (processedList == null) {
                    continue;
                }
                valueDN.put(valueList.get(i), processedList);
            }
            else {
                valueDN.put(valueList.get(i), new ArrayList());
            }
        }
        return valueDN;
    }
    
    /**
     * Tags each DN with whether it falls in scope, choosing a rule by type, and the first branch
     * wins when both could apply. Value type 1 with scope type 4 reaches the all-true branch, and
     * value type 1 with scope type 2 matches neither and yields null. scopeDN must be non-null
     * whenever a list is returned, since both branches call its size.
     */
    public List validate(final int valueType, final List dnList, final int scopeVlType, final List scopeDN) {
        System.out.println("HIIIIIIIII -> " + scopeDN);
        if ((valueType == 1 || valueType == 3 || valueType == 7 || valueType == 9) && (scopeVlType == 1 || scopeVlType == 3)) {
            // each entry is {inScope, distinguishedName}; inScope is set when the DN contains one of the scope DNs
            final List<Object[]> newDNList = new ArrayList<Object[]>();
            final int dnListSize = dnList.size();
            final int scopeDNSize = scopeDN.size();
            for (int i = 0; i < dnListSize; ++i) {
                final Object[] temp = new Object[2];
                temp[1] = dnList.get(i);
                temp[0] = false;
                for (int j = 0; j < scopeDNSize; ++j) {
                    // A case-insensitive substring test: CN=PC1,OU=Sales,DC=corp,DC=com is in
                    // scope for ou=sales,dc=corp,dc=com, and the inner loop stops at the first
                    // scope DN that matches.
                    if (((String) dnList.get(i)).toLowerCase().contains(((String) scopeDN.get(j)).toLowerCase())) {
                        temp[0] = true;
                        break;
                    }
                }
                newDNList.add(temp);
            }
            return newDNList;
        }
        // Every DN here is marked in scope without being compared against scopeDN.
        if (valueType == 8 || valueType == 2 || valueType == 4 || scopeVlType == 4) {
            final List<Object[]> newDNList = new ArrayList<Object[]>();
            final int dnListSize = dnList.size();
            scopeDN.size();
            for (int i = 0; i < dnListSize; ++i) {
                final Object[] temp = new Object[2];
                temp[1] = dnList.get(i);
                temp[0] = true;
                newDNList.add(temp);
            }
            return newDNList;
        }
        // No rule covers this combination, so getDistinguishedName leaves the value out.
        return null;
    }
    
    /**
     * Splits on commas and trims each token. StringTokenizer skips empty tokens, so a,,b gives a
     * and b, but a whitespace-only token survives as an empty string, so a, ,b gives a, an empty
     * string and b. An empty input gives an empty list.
     */
    public List getStringList(final String valueWithCommaSep) {
        final List valueList = new ArrayList();
        final StringTokenizer strTok = new StringTokenizer(valueWithCommaSep, ",");
        while (strTok.hasMoreTokens()) {
            valueList.add(strTok.nextToken().trim());
        }
        return valueList;
    }
    
    @Override
    public List getDeletedResources(final long lastUpdateTime) throws SyMException {
        // Converts the long time with getGMTString before the private native lookup.
        return this.getDeletedResources(getGMTString(lastUpdateTime));
    }
    
    private native List getDeletedResources(final String lastUpdateTime) throws SyMException;
    
    /**
     * First of many lookups with the same shape: fill the shared domain-name cache if empty,
     * delegate to the ADAccessProvider singleton, and wrap any failure as SyMException 1001. The
     * domain GUID passed on is always null.
     */
    public List getDCUserDetails(final String dcName) throws SyMException {
        System.out.println("WinAccessProvider : getDCUserDetails called!!");
        List val = new ArrayList();
        try {
            final String strDomainGUID = null;
            // Cached in the inherited static field and shared by every lookup below; once set it
            // is reused, so a later change in the domain's flat name is not seen here.
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            val = ADAccessProvider.getInstance().getDCUserDetails(WinAccessProvider.strCurrentDomainNetBIOSName, dcName, strDomainGUID);
            System.out.println("WinAccessProvider : getDCUserDetails ended!!");
            return val;
        }
        catch (final Exception ex) {
            // val is only replaced when the delegate returns, so after a failure inside it these
            // lines print an empty list and a count of 0.
            System.out.println("Error in getting DC User details");
            System.out.println("No. of DC users : " + val.size());
            System.out.println("DC users : " + val);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Same shape as getDCUserDetails, with nModifiedTime passed through unchanged to the delegate.
     */
    public List getModifiedDCUserDetails(final String dcName, final Long nModifiedTime) throws SyMException {
        System.out.println("WinAccessProvider : getModifiedDCUserDetails called!!");
        List val = new ArrayList();
        try {
            final String strDomainGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            val = ADAccessProvider.getInstance().getModifiedDCUserDetails(WinAccessProvider.strCurrentDomainNetBIOSName, dcName, strDomainGUID, nModifiedTime);
            System.out.println("WinAccessProvider : getModifiedDCUserDetails ended!!");
            return val;
        }
        catch (final Exception ex) {
            System.out.println("Error in getting modified DC User details");
            System.out.println("No. of modified DC users : " + val.size());
            System.out.println("Modified DC users : " + val);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Requires the systemroot variable to be set and longer than three characters. The
     * three-character cut assumes a prefix such as "C:\". For example, "C:\WINDOWS" gives
     * "WINDOWS", which selects the NTDS folder, in any case (such as "Windows"). Any other name
     * leaves ntdsPath null, so the files resolve under "null" and report length 0.
     */
    public List getADDBInfo() throws SyMException {
        final String sysroot = System.getenv("systemroot");
        final String tempstr = sysroot.substring(3, sysroot.length());
        String ntdsPath = null;
        final int val1 = tempstr.compareToIgnoreCase("WINDOWS");
        final int val2 = tempstr.compareToIgnoreCase("WINNT");
        if (val1 == 0) {
            ntdsPath = System.getenv("systemroot") + File.separator + "NTDS";
        }
        else if (val2 == 0) {
            // For WINNT the files are looked up under the ntfrs\jet\log folder of systemroot
            // rather than NTDS, and that folder becomes LOCATION.
            ntdsPath = System.getenv("systemroot") + File.separator + "ntfrs" + File.separator + "jet" + File.separator + "log";
        }
        final List info = new ArrayList();
        final File temp = new File(ntdsPath + File.separator + "ntds.dit");
        final File temp2 = new File(ntdsPath + File.separator + "res1.log");
        final File temp3 = new File(ntdsPath + File.separator + "res2.log");
        final File temp4 = new File(ntdsPath + File.separator + "edb.log");
        // File.length returns 0 for a missing file, so an absent file reads the same as an empty
        // one in the checks below.
        final long ntdsSize = temp.length();
        final long res1Size = temp2.length();
        final long res2Size = temp3.length();
        final long edbSize = temp4.length();
        final Row adInfo = new Row("ADInfoTree");
        // AD_NAME comes from the server name that getWinAccessAPI reports.
        adInfo.set("AD_NAME", this.getWinAccessAPI().getServerName());
        // AD_DB_SIZE is NA unless ntds.dit has a non-zero length.
        if (ntdsSize > 0L) {
            adInfo.set("AD_DB_SIZE", WmiAccessProvider.getRoundedString(ntdsSize, 0));
        }
        else {
            adInfo.set("AD_DB_SIZE", "NA");
        }
        // LOG_FILES is NA only when all three logs are zero; if any one has a length, all three
        // are listed, and the missing ones are rounded from 0.
        if (res1Size > 0L || res2Size > 0L || edbSize > 0L) {
            adInfo.set("LOG_FILES", "res1:" + WmiAccessProvider.getRoundedString(res1Size, 0) + ", res2:" + WmiAccessProvider.getRoundedString(res2Size, 0) + ", edb:" + WmiAccessProvider.getRoundedString(edbSize, 0));
        }
        else {
            adInfo.set("LOG_FILES", "NA");
        }
        // LOCATION is left unset when systemroot matched neither name.
        if (ntdsPath != null) {
            adInfo.set("LOCATION", ntdsPath);
        }
        info.add(adInfo);
        return info;
    }
    
    /**
     * Goes through getUsers(4, Domain Admins), the one case that sets the native
     * isDomainAdminsGroup flag.
     */
    public List getAdminUsers() throws SyMException {
        return this.getUsersListOfThisGroup("Domain Admins");
    }
    
    /**
     * This group name doesn't match the Domain Admins check in getUsers, so the native lookup runs
     * with isDomainAdminsGroup false.
     */
    public List getGPCOUsers() throws SyMException {
        return this.getUsersListOfThisGroup("Group Policy Creator Owners");
    }
    
    /**
     * Collects the NAME column of each Row the two-argument getUsers returns, in order; every
     * element must be a Row.
     */
    public List getUsersListOfThisGroup(final String groupName) throws SyMException {
        final List resourceList = this.getUsers(4, groupName);
        final int resourceListSize = resourceList.size();
        final List userList = new ArrayList();
        int i = 0;
        while (i < resourceListSize) {
            userList.add(((Row)resourceList.get(i)).get("NAME"));
            ++i;
        }
        return userList;
    }
    
    /**
     * Compares the given name, ignoring case, with FLAT\member for each member of Domain Admins.
     * With flat name CORP and member admin1, CORP\ADMIN1 or corp\admin1 match, but a bare admin1
     * doesn't. userName must be non-null.
     */
    public boolean validateAdminUser(final String userName) throws SyMException {
        final boolean returnVal = false;
        final String domainFlatName = this.getWinAccessAPI().getDomainFlatName();
        final List adminUsers = this.getAdminUsers();
        System.out.println("Domain Admin Users :" + adminUsers);
        System.out.println("domain FLat name : " + domainFlatName);
        for (int adminUsersSize = adminUsers.size(), i = 0; i < adminUsersSize; ++i) {
            if (userName.equalsIgnoreCase(domainFlatName + "\\" + adminUsers.get(i))) {
                return true;
            }
        }
        return returnVal;
    }
    
    /**
     * Runs the same test as validateAdminUser against the members of Group Policy Creator Owners.
     */
    public boolean validateGPCOUser(final String userName) throws SyMException {
        final boolean returnVal = false;
        final String domainFlatName = this.getWinAccessAPI().getDomainFlatName();
        final List adminUsers = this.getGPCOUsers();
        System.out.println("GPCO Users :" + adminUsers);
        System.out.println("domain FLat name : " + domainFlatName);
        for (int adminUsersSize = adminUsers.size(), i = 0; i < adminUsersSize; ++i) {
            if (userName.equalsIgnoreCase(domainFlatName + "\\" + adminUsers.get(i))) {
                return true;
            }
        }
        return returnVal;
    }
    
    /**
     * Drops everything up to the first backslash and asks the native getDN with value type 7; any
     * non-null DN counts as valid. CORP\admin looks up admin, and a name with no backslash is
     * looked up whole because indexOf's -1 plus one is 0.
     */
    public boolean validateUser(final String userName) throws SyMException {
        boolean returnVal = false;
        final String distinguishedName = this.getDN(7, userName.substring(userName.indexOf("\\") + 1));
        if (null != distinguishedName) {
            returnVal = true;
        }
        return returnVal;
    }
    
    /**
     * Checks the user first and the password second, throwing SyMException 1113 or 1114; it never
     * returns false. The first check passes for any name getDN resolves, so group membership isn't
     * tested here.
     */
    public boolean validateUserNameAndPassword(final String userName, final String password) throws SyMException {
        boolean flag = false;
        flag = this.validateUser(userName);
        if (!flag) {
            throw new SyMException(1113, "UserName is not a valid Domain Administrator", null);
        }
        flag = this.validatePassword(userName, password);
        if (!flag) {
            throw new SyMException(1114, "Password is not Valid", null);
        }
        return true;
    }
    
    public native List getSharedPrinters() throws SyMException;
    
    /**
     * Same cached-domain delegation as getDCUserDetails; the ADAccessProvider table is returned as
     * is.
     */
    public Hashtable getDCRoles() throws SyMException {
        System.out.println("WinAccessProvider : getDCRoles Called!!");
        Hashtable hashVal = new Hashtable();
        try {
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            hashVal = ADAccessProvider.getInstance().getDCRoles(WinAccessProvider.strCurrentDomainNetBIOSName);
            System.out.println("WinAccessProvider : getDCRoles Ended!!");
            return hashVal;
        }
        catch (final Exception ex) {
            System.out.println("Error while getting DC roles");
            System.out.println("DCs roles : " + hashVal);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Same delegation; the list comes straight from ADAccessProvider.getDCDetails.
     */
    public List getDCDetails() throws SyMException {
        System.out.println("WinAccessProvider : getDCDetails Called!!");
        List lisDCDetails = new ArrayList();
        try {
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            lisDCDetails = ADAccessProvider.getInstance().getDCDetails(WinAccessProvider.strCurrentDomainNetBIOSName);
            System.out.println("WinAccessProvider : getDCDetails Ended!!");
            return lisDCDetails;
        }
        catch (final Exception ex) {
            System.out.println("Error while getting DC details");
            System.out.println("DCs details : " + lisDCDetails);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Same delegation for SRV records; after a delegate failure the catch prints an empty list, as
     * in getDCUserDetails.
     */
    public List getSRVRecords() throws SyMException {
        System.out.println("WinAccessProvider : getSRVRecords called!!");
        List val = new ArrayList();
        try {
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            val = ADAccessProvider.getInstance().getSRVRecords(WinAccessProvider.strCurrentDomainNetBIOSName);
            System.out.println("WinAccessProvider : getSRVRecords ended!!");
            return val;
        }
        catch (final Exception ex) {
            System.out.println("Error in getting SRV Records");
            System.out.println("No. of SRV records : " + val.size());
            System.out.println("SRV Records : " + val);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * searchDN and GUID are not used: the lookup always covers the current domain with object type
     * 2 and a null GUID.
     */
    public List getUserDetails(final String searchDN, final String GUID) throws SyMException {
        System.out.println("WinAccessProvider : getUserDetails called!!");
        List val = new ArrayList();
        try {
            final String strGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            val = ADAccessProvider.getInstance().getADObjectDetails(WinAccessProvider.strCurrentDomainNetBIOSName, 2, strGUID);
            System.out.println("WinAccessProvider : getUserDetails ended!!");
            return val;
        }
        catch (final Exception ex) {
            System.out.println("Error in getting AD User details");
            System.out.println("No. of AD users : " + val.size());
            System.out.println("AD users : " + val);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Changed-since lookup for object type 2, the type getUserDetails uses, with lastUpdateTime
     * passed through.
     */
    public List getModifiedUserDetails(final long lastUpdateTime) throws SyMException {
        System.out.println("WinAccessProvider : getModifiedUserDetails Called!!");
        List val = new ArrayList();
        try {
            final String strGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            val = ADAccessProvider.getInstance().getModifiedADObjectDetails(WinAccessProvider.strCurrentDomainNetBIOSName, 2, strGUID, lastUpdateTime);
            System.out.println("WinAccessProvider : getModifiedUserDetails Ended!!");
            return val;
        }
        catch (final Exception ex) {
            System.out.println("Error in getting modified AD user details");
            System.out.println("No. of modified AD users = " + val.size());
            System.out.println("Modified AD users = " + val);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Looks up objects of type 2 by name and unwraps the first match. More than one match is
     * logged as a warning and the first is kept; no match returns the empty list from the delegate
     * itself.
     */
    public List getThisUserInfo(final String strName) throws SyMException {
        System.out.println("WinAccessProvider : getThisUserInfo Called!!");
        List val = new ArrayList();
        try {
            final String strGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            val = ADAccessProvider.getInstance().getThisADObjectDetails(WinAccessProvider.strCurrentDomainNetBIOSName, 2, strGUID, strName);
            System.out.println("This User : " + val);
            final int size = val.size();
            if (size > 0) {
                if (size > 1) {
                    WinAccessProvider.log.warning("More Than One User Found With the Specified Name ");
                }
                System.out.println("WinAccessProvider : getThisUserInfo Ended!!");
                // Each entry must be a List; any other element type fails this cast, and the
                // failure is wrapped as SyMException 1001.
                return (List) val.get(0);
            }
            System.out.println("WinAccessProvider : getThisUserInfo() - Size is not greater than zero so returning list : " + val);
            System.out.println("WinAccessProvider : getThisUserInfo Ended!!");
            return val;
        }
        catch (final Exception ex) {
            System.out.println("Error in getting AD This User Info..");
            System.out.println("No. of This user : " + val.size());
            System.out.println("This users : " + val);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Same as getUserDetails but for object type 1; searchDN and GUID are again unused.
     */
    public List getComputerDetails(final String searchDN, final String GUID) throws SyMException {
        System.out.println("WinAccessProvider : getComputerDetails Called!!");
        List val = new ArrayList();
        try {
            final String strGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            val = ADAccessProvider.getInstance().getADObjectDetails(WinAccessProvider.strCurrentDomainNetBIOSName, 1, strGUID);
            System.out.println("WinAccessProvider : getComputerDetails Ended!!");
            return val;
        }
        catch (final Exception ex) {
            System.out.println("Error in getting AD Computer details");
            System.out.println("No. of AD Computers : " + val.size());
            System.out.println("AD Computers : " + val);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Changed-since lookup for type 1, matching getComputerDetails.
     */
    public List getModifiedComputerDetails(final long lastUpdateTime) throws SyMException {
        System.out.println("WinAccessProvider : getModifiedComputerDetails Called!!");
        List val = new ArrayList();
        try {
            final String strGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            val = ADAccessProvider.getInstance().getModifiedADObjectDetails(WinAccessProvider.strCurrentDomainNetBIOSName, 1, strGUID, lastUpdateTime);
            System.out.println("getModifiedComputerDetails Ended!!");
            return val;
        }
        catch (final Exception ex) {
            System.out.println("Error in sample code for getting AD Computer details dynamically in WinAccess..");
            System.out.println("No. of modified AD Computers : " + val.size());
            System.out.println("Modified AD Computers : " + val);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Unwraps the first type 1 match the same way getThisUserInfo does: several matches log a
     * warning, and none returns the empty list.
     */
    public List getThisComputerInfo(final String strName) throws SyMException {
        System.out.println("WinAccessProvider : getThisComputerInfo Called!!");
        List val = new ArrayList();
        try {
            final String strGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            val = ADAccessProvider.getInstance().getThisADObjectDetails(WinAccessProvider.strCurrentDomainNetBIOSName, 1, strGUID, strName);
            System.out.println("No. of This computers : " + val.size());
            System.out.println("This computers : " + val);
            final int size = val.size();
            if (size > 0) {
                if (size > 1) {
                    WinAccessProvider.log.warning("More Than One Computer Found With the Specified Name ");
                }
                System.out.println("WinAccessProvider : getThisComputerInfo Ended!!");
                return (List) val.get(0);
            }
            System.out.println("WinAccessProvider : getThisComputerInfo() - Size is not greater than zero so returning list : " + val);
            System.out.println("WinAccessProvider : getThisComputerInfo Ended!!");
            return val;
        }
        catch (final Exception ex) {
            System.out.println("Error in getting AD This Computer Info..");
            System.out.println("No. of This computer : " + val.size());
            System.out.println("This computers : " + val);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Type 11 lookup for the current domain; searchDN is unused.
     */
    public List getForeignSecurityPrincipalDetails(final String searchDN) throws SyMException {
        System.out.println("WinAccessProvider : getForeignSecurityPrincipalDetails Called!!");
        List val = new ArrayList();
        try {
            final String strGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            val = ADAccessProvider.getInstance().getADObjectDetails(WinAccessProvider.strCurrentDomainNetBIOSName, 11, strGUID);
            System.out.println("WinAccessProvider : getForeignSecurityPrincipalDetails Ended!!");
            return val;
        }
        catch (final Exception ex) {
            System.out.println("Error in getting AD FSP details");
            System.out.println("No. of AD FSP : " + val.size());
            System.out.println("AD FSP : " + val);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Type 8 lookup for the current domain; searchDN is unused.
     */
    public List getPrinterDetails(final String searchDN) throws SyMException {
        System.out.println("WinAccessProvider : getPrinterDetails Called!!");
        List val = new ArrayList();
        try {
            final String strGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            val = ADAccessProvider.getInstance().getADObjectDetails(WinAccessProvider.strCurrentDomainNetBIOSName, 8, strGUID);
            System.out.println("WinAccessProvider : getPrinterDetails Ended!!");
            return val;
        }
        catch (final Exception ex) {
            System.out.println("Error in getting AD Printer details");
            System.out.println("No. of AD Printers : " + val.size());
            System.out.println("AD Printers : " + val);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Changed-since lookup for type 8, matching getPrinterDetails.
     */
    public List getModifiedPrinterDetails(final long lastUpdateTime) throws SyMException {
        System.out.println("WinAccessProvider : getModifiedPrinterDetails Called!!");
        List val = new ArrayList();
        try {
            final String strGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            val = ADAccessProvider.getInstance().getModifiedADObjectDetails(WinAccessProvider.strCurrentDomainNetBIOSName, 8, strGUID, lastUpdateTime);
            System.out.println("getModifiedPrinterDetails Ended!!");
            return val;
        }
        catch (final Exception ex) {
            System.out.println("Error in sample code for getting AD Printer details dynamically in WinAccess..");
            System.out.println("No. of modified AD Printers : " + val.size());
            System.out.println("Modified AD Printers : " + val);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Type 10 lookup for the current domain; searchDN is unused.
     */
    public List getSubnetDetails(final String searchDN) throws SyMException {
        System.out.println("WinAccessProvider : getSubnetDetails Called!!");
        List val = new ArrayList();
        try {
            final String strGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            val = ADAccessProvider.getInstance().getADObjectDetails(WinAccessProvider.strCurrentDomainNetBIOSName, 10, strGUID);
            System.out.println("WinAccessProvider : getSubnetDetails Ended!!");
            return val;
        }
        catch (final Exception ex) {
            System.out.println("Error in getting AD Subnet details");
            System.out.println("No. of AD Subnets : " + val.size());
            System.out.println("AD Subnets : " + val);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Changed-since lookup for type 10, matching getSubnetDetails.
     */
    public List getModifiedSubnetDetails(final long lastUpdateTime) throws SyMException {
        System.out.println("WinAccessProvider : getModifiedSubnetDetails Called!!");
        List val = new ArrayList();
        try {
            final String strGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            val = ADAccessProvider.getInstance().getModifiedADObjectDetails(WinAccessProvider.strCurrentDomainNetBIOSName, 10, strGUID, lastUpdateTime);
            System.out.println("getModifiedSubnetDetails Ended!!");
            return val;
        }
        catch (final Exception ex) {
            System.out.println("Error in sample code for getting AD subnet details dynamically in WinAccess..");
            System.out.println("No. of modified AD Subnets : " + val.size());
            System.out.println("Modified AD Subnets : " + val);
            throw new SyMException(1001, ex);
        }
    }
    
    public native List getModifiedSubnetDetails(final String p0, final String p1) throws SyMException;
    
    /**
     * The caller's container type goes straight to the delegate; searchDN and GUID are unused.
     */
    public List getContainerDetails(final String searchDN, final String GUID, final int nContainerType) throws SyMException {
        System.out.println("WinAccessProvider : getContainerDetails Called!!");
        List val = new ArrayList();
        try {
            final String strGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            val = ADAccessProvider.getInstance().getADObjectDetails(WinAccessProvider.strCurrentDomainNetBIOSName, nContainerType, strGUID);
            System.out.println("WinAccessProvider : getContainerDetails Ended!!");
            return val;
        }
        catch (final Exception ex) {
            System.out.println("Error in getting AD Container details");
            System.out.println("No. of AD Containers : " + val.size());
            System.out.println("AD Containers : " + val);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Changed-since lookup for the caller's container type.
     */
    public List getModifiedContainerDetails(final long lastUpdateTime, final int nContainerType) throws SyMException {
        System.out.println("WinAccessProvider : getModifiedContainerDetails Called!!");
        List val = new ArrayList();
        try {
            final String strGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            val = ADAccessProvider.getInstance().getModifiedADObjectDetails(WinAccessProvider.strCurrentDomainNetBIOSName, nContainerType, strGUID, lastUpdateTime);
            System.out.println("WinAccessProvider : getModifiedContainerDetails Ended!!");
            return val;
        }
        catch (final Exception ex) {
            System.out.println("Error in getting Modified AD Container details");
            System.out.println("No. of Modified AD Containers : " + val.size());
            System.out.println("Modified AD Containers : " + val);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Name lookup for the given container type, unwrapped to the first match as in
     * getThisUserInfo.
     */
    public List getContainerDetails(final int nContainerType, final String strContainerName) throws SyMException {
        System.out.println("WinAccessProvider : getContainerDetails for getting This containers is Called!!");
        List val = new ArrayList();
        try {
            final String strGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            val = ADAccessProvider.getInstance().getThisADObjectDetails(WinAccessProvider.strCurrentDomainNetBIOSName, nContainerType, strGUID, strContainerName);
            final int size = val.size();
            if (size > 0) {
                if (size > 1) {
                    WinAccessProvider.log.warning("More Than One Container Found With the Specified Name ");
                }
                System.out.println("WinAccessProvider : getContainerDetails() for getting This containers Ended!!");
                return (List) val.get(0);
            }
            System.out.println("WinAccessProvider : getContainerDetails() - Size is not greater than zero so returning list : " + val);
            System.out.println("WinAccessProvider : getContainerDetails Ended!!");
            return val;
        }
        catch (final Exception ex) {
            System.out.println("Error in getting This AD Container details");
            System.out.println("No. of This AD Containers : " + val.size());
            System.out.println("This AD Containers : " + val);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Reads one container by exact DN with its own LDAP query instead of going through
     * ADAccessProvider. The container type picks both the attribute list from ADAccessUtil and the
     * filter; types other than 5, 4, 6, 9 and 7 end in SyMException 1001. The result is unwrapped
     * to the first match as in getThisUserInfo.
     */
    public List getThisContainerDetails(final int containerType, final String containerDN) throws SyMException {
        System.out.println("WinAccessProvider : getThisContainerDetails() for getting given DN's information is Called!!");
        List val = new ArrayList();
        try {
            System.out.println("Container DN --> " + containerDN);
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            final DomainInfo domainObj = new DomainInfo(WinAccessProvider.strCurrentDomainNetBIOSName);
            final String strGUID = null;
            final List lisAttributes = new ADAccessUtil().getAttributes(containerType);
            if (domainObj.validateDomainInfoObject()) {
                System.out.println("Given domain info object contains required data for AD binding!!");
            }
            String filter = null;
            // The DN goes through replaceSpcCharForFilter before it is placed in the filter. For
            // type 6 the filter reads
            // (&(objectClass=organizationalUnit)(distinguishedName=<escaped DN>)), and type 9
            // accepts either a container or a builtindomain with that DN.
            if (containerType == 5) {
                filter = "(&(objectCategory=domain)(distinguishedName=" + replaceSpcCharForFilter(containerDN) + "))";
            }
            else if (containerType == 4) {
                filter = "(&(objectClass=site)(distinguishedName=" + replaceSpcCharForFilter(containerDN) + "))";
            }
            else if (containerType == 6) {
                filter = "(&(objectClass=organizationalUnit)(distinguishedName=" + replaceSpcCharForFilter(containerDN) + "))";
            }
            else if (containerType == 9) {
                filter = "(|(&(objectcategory=container)(distinguishedName=" + replaceSpcCharForFilter(containerDN) + "))(&(objectcategory=builtindomain)(distinguishedName=" + replaceSpcCharForFilter(containerDN) + ")))";
            }
            else if (containerType == 7) {
                filter = "(&(objectcategory=group)(distinguishedName=" + replaceSpcCharForFilter(containerDN) + "))";
            }
            if (filter == null) {
                // Thrown inside the try, so the catch wraps it again: the caller gets SyMException
                // 1001 whose cause is this SyMException.
                throw new SyMException(1001, "getThisContainerDetails() for getting This containers : " + "Filter is null", null);
            }
            System.out.println("WinAccessProvider : getThisContainerDetails() for getting given DN's information - Calling native using " + filter);
            String strLdapPath = null;
            // strGUID is fixed at null, so the plain domain LDAP path is always used.
            if (strGUID != null) {
                strLdapPath = domainObj.getLdapPathWithGUID(strGUID);
            }
            else {
                strLdapPath = domainObj.getLdapPath();
            }
            // Binds with the bind-format name from DomainInfo plus its stored password, DC name,
            // SSL flag and port.
            final String strBindUserName = domainObj.getBindFormatUserName();
            System.out.println("WinAccessProvider : getThisContainerDetails --> Calling native function!!");
            // The native result is assigned to val.
            val = ApiFactoryProvider.getADAccessAPI().nativeGetADObjects(domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, lisAttributes, filter, 2, domainObj.isSSL, domainObj.portNo);
            System.out.println("WinAccessProvider : getThisContainerDetails --> Returned from native function!!");
            System.out.println("No. of This AD Containers : " + val.size());
            System.out.println("This container Details : " + val);
            final int size = val.size();
            if (size > 0) {
                if (size > 1) {
                    WinAccessProvider.log.warning("More Than One Container Found With the Specified Name ");
                }
                System.out.println("WinAccessProvider : getThisContainerDetails() for getting given DN's information Ended!!");
                return (List) val.get(0);
            }
            System.out.println("WinAccessProvider : getThisContainerDetails() - Size is not greater than zero so returning list : " + val);
            System.out.println("WinAccessProvider : getThisContainerDetails Ended!!");
            return val;
        }
        catch (final Exception ex) {
            System.out.println("WinAccessProvider : getThisContainerDetails() - Error in getting This AD Container details");
            System.out.println("No. of This AD Containers : " + val.size());
            System.out.println("WinAccessProvider : getThisContainerDetails() - This AD Containers : " + val);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Type 7 lookup; searchDN and GUID are unused.
     */
    public List getGroupDetails(final String searchDN, final String GUID) throws SyMException {
        System.out.println("WinAccessProvider : getGroupDetails Called!!");
        List val = new ArrayList();
        try {
            final String strGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            val = ADAccessProvider.getInstance().getADObjectDetails(WinAccessProvider.strCurrentDomainNetBIOSName, 7, strGUID);
            System.out.println("WinAccessProvider : getGroupDetails Ended!!");
            return val;
        }
        catch (final Exception ex) {
            System.out.println("Error in getting AD Group details");
            System.out.println("No. of AD Groups : " + val.size());
            System.out.println("AD Groups : " + val);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Changed-since lookup for type 7, matching getGroupDetails.
     */
    public List getModifiedGroupDetails(final long lastUpdateTime) throws SyMException {
        System.out.println("WinAccessProvider : getModifiedGroupDetails Called!!");
        List val = new ArrayList();
        try {
            final String strGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            val = ADAccessProvider.getInstance().getModifiedADObjectDetails(WinAccessProvider.strCurrentDomainNetBIOSName, 7, strGUID, lastUpdateTime);
            System.out.println("WinAccessProvider : getModifiedGroupDetails Ended!!");
            return val;
        }
        catch (final Exception ex) {
            System.out.println("Error in getting Modified AD Group details");
            System.out.println("No. of Modified AD Groups : " + val.size());
            System.out.println("Modified AD Groups : " + val);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Type 12 lookup; searchDN and GUID are unused.
     */
    public List getGPObjectsDetails(final String searchDN, final String GUID) throws SyMException {
        System.out.println("WinAccessProvider : getGPObjectsDetails Called!!");
        List val = new ArrayList();
        try {
            final String strGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            val = ADAccessProvider.getInstance().getADObjectDetails(WinAccessProvider.strCurrentDomainNetBIOSName, 12, strGUID);
            System.out.println("WinAccessProvider : getGPObjectsDetails Ended!!");
            return val;
        }
        catch (final Exception ex) {
            System.out.println("Error in getting GPObject details");
            System.out.println("No. of Group Policy Objects : " + val.size());
            System.out.println("Group Policy Objects : " + val);
            throw new SyMException(1001, ex);
        }
    }
    
    public List getModifiedGPObjectsDetails(final long lastUpdateTime) throws SyMException {
        System.out.println("WinAccessProvider : getModifiedGPObjectsDetails Called!!");
        List val = new ArrayList();
        try {
            final String strGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            // This passes object type 12, the same value getGPObjectsDetails uses.
            val = ADAccessProvider.getInstance().getModifiedADObjectDetails(WinAccessProvider.strCurrentDomainNetBIOSName, 12, strGUID, lastUpdateTime);
            System.out.println("WinAccessProvider : getModifiedGPObjectsDetails Ended!!");
            return val;
        }
        catch (final Exception ex) {
            System.out.println("Error in getting Modified GPObject details");
            System.out.println("No. of Modified Group Policy Objects : " + val.size());
            System.out.println("The Modified Group Policy Objects : " + val);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Runs its own LDAP query for person-user objects, then converts the native result into rows.
     * Any failure, including one in the conversion, is wrapped as SyMException 1001.
     */
    public List getInActiveUsers(final long lastUpdateTime) throws SyMException {
        System.out.println("WinAccessProvider : getInActiveUsers Called!!");
        List val = new ArrayList();
        try {
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            final DomainInfo domainObj = new DomainInfo(WinAccessProvider.strCurrentDomainNetBIOSName);
            final String strGUID = null;
            final List lisAttributes = new ADAccessUtil().getAttributes(2);
            // The validation result is only logged; binding goes ahead with what DomainInfo holds.
            if (domainObj.validateDomainInfoObject()) {
                System.out.println("Given domain info object contains required data for AD binding!!");
            }
            // The lastlogon clause keeps a literal %s, and only whenChanged receives the
            // getGMTString form of lastUpdateTime, while the raw lastUpdateTime also goes to the
            // native call. A user matches when either clause holds.
            final String strFilter = "(&(objectCategory=person)(objectClass=user)(|(lastlogon<=%s)(whenChanged<=" + getGMTString(lastUpdateTime) + ")))";
            String strLdapPath = null;
            if (strGUID != null) {
                strLdapPath = domainObj.getLdapPathWithGUID(strGUID);
            }
            else {
                strLdapPath = domainObj.getLdapPath();
            }
            final String strBindUserName = domainObj.getBindFormatUserName();
            System.out.println("WinAccessProvider : getInActiveUsers --> Calling native function!!");
            final List lisADObjects = ApiFactoryProvider.getADAccessAPI().nativeGetModifiedADObjects(domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, lisAttributes, strFilter, 2, lastUpdateTime, domainObj.isSSL, domainObj.portNo);
            System.out.println("WinAccessProvider : getInActiveUsers --> Returned from native function!!");
            System.out.println("No. of InActive AD Users : " + lisADObjects.size());
            System.out.println("WinAccessProvider : getInActiveUsers Ended!!");
            // The native result is counted in a log line and returned as rows, one list per user
            // with its ADResource row first.
            val = new ADObjectsConvertor().convertToListOfRows(WinAccessProvider.strCurrentDomainNetBIOSName, 2, lisADObjects);
            return val;
        }
        catch (final Exception ex) {
            System.out.println("Error in getting InActive AD User details");
            System.out.println("No. of InActive AD Users : " + val.size());
            System.out.println("InActive AD Users : " + val);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Same cached-domain delegation; returns the password-strength table from ADAccessProvider.
     */
    public Hashtable getPwdStrength() throws SyMException {
        System.out.println("WinAccessProvider : getPwdStrength Called!!");
        Hashtable hashPwdStrength = new Hashtable();
        try {
            final String strGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            hashPwdStrength = ADAccessProvider.getInstance().getPwdStrength(WinAccessProvider.strCurrentDomainNetBIOSName);
            System.out.println("WinAccessProvider : getPwdStrength Ended!!");
            return hashPwdStrength;
        }
        catch (final Exception ex) {
            System.out.println("Error while getting password strength");
            System.out.println("Password strength info : " + hashPwdStrength);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Turns the gPLink text of each container into rows of {container GUID, linked DN, flag,
     * flag}. The link list and the status list are parsed separately and must have the same
     * length.
     */
    public List getContainerGPOs(final int type) throws SyMException {
        System.out.println("((((((((((((((((((((())))))))))))))))))))))");
        // These two calls sit outside the try, so their failures reach the caller without the 1001
        // wrapping used below.
        if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
            WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
        }
        final Hashtable nativehash = ADAccessProvider.getInstance().getGPLinks(WinAccessProvider.strCurrentDomainNetBIOSName, type);
        final List containerGPLinks = new ArrayList();
        try {
            if (nativehash.isEmpty()) {
                System.out.println("Hashtable is empty!!");
            }
            else {
                System.out.println("Dorian : The Container GPOs are " + nativehash);
                final List guidList = new ArrayList();
                final int hashsize = nativehash.size();
                // Keys are copied into a list first and walked by index, in whatever order the
                // Hashtable enumeration gives.
                final Enumeration enume = nativehash.keys();
                while (enume.hasMoreElements()) {
                    guidList.add((String) enume.nextElement());
                }
                for (int i = 0; i < hashsize; ++i) {
                    final String guid = (String) guidList.get(i);
                    final String strGPLinks = (String) nativehash.get(guid);
                    List listGPLinks = new ArrayList();
                    List listGPLinksStatus = new ArrayList();
                    if (strGPLinks != null) {
                        listGPLinks = this.splitGPLinks(strGPLinks);
                        listGPLinksStatus = this.splitGPLinksStatus(strGPLinks);
                        final int size1 = listGPLinks.size();
                        final int size2 = listGPLinksStatus.size();
                        // Unequal counts mean the two parsers disagreed about the text, so the
                        // whole call fails as SyMException 1001 rather than pairing the wrong
                        // entries.
                        if (size1 != size2) {
                            throw new Exception("Exception in getContainerGPOs()");
                        }
                        if (size1 > 0 && size2 > 0) {
                            for (int j = 0; j < size1; ++j) {
                                final Object[] arr = new Object[4];
                                arr[0] = guid;
                                arr[1] = listGPLinks.get(j);
                                // A status that isn't a decimal integer throws
                                // NumberFormatException, which ends up as SyMException 1001.
                                final int val = new Integer((String) listGPLinksStatus.get(j));
                                // The third slot is true for status 0 or 2, and the fourth for 2
                                // or 3. A status outside 0 to 3 leaves both null but still adds
                                // the row.
                                if (val == 0) {
                                    arr[2] = new Boolean(true);
                                    arr[3] = new Boolean(false);
                                }
                                if (val == 1) {
                                    arr[2] = new Boolean(false);
                                    arr[3] = new Boolean(false);
                                }
                                if (val == 2) {
                                    arr[2] = new Boolean(true);
                                    arr[3] = new Boolean(true);
                                }
                                if (val == 3) {
                                    arr[2] = new Boolean(false);
                                    arr[3] = new Boolean(true);
                                }
                                containerGPLinks.add(arr);
                            }
                        }
                    }
                }
            }
            System.out.println("((((((((((((((((((((())))))))))))))))))))))");
        }
        catch (final Exception ex) {
            System.out.println("Error : " + ex);
            System.out.println("List to be returned : " + containerGPLinks);
            System.out.println("List size : " + containerGPLinks.size());
            throw new SyMException(1001, ex);
        }
        System.out.println(containerGPLinks);
        return containerGPLinks;
    }
    
    public List splitGPLinks(final String gplinks) throws Exception {
        final List list = new ArrayList();
        try {
            int start = 0;
            int end = 0;
            boolean bool = false;
            String temp;
            // Each step skips three characters from the semicolon, which assumes a one-digit
            // status followed by ]; a longer status would make the next pass start inside the old
            // entry.
            for (temp = gplinks; !bool && temp != null; temp = temp.substring(end + 3, temp.length())) {
                start = temp.indexOf("[");
                end = temp.indexOf(";");
                // When no semicolon is left, parsing ends with whatever was found; an entry that
                // starts with its semicolon ends it too.
                if (end <= 0) {
                    break;
                }
                final String gplink1 = temp.substring(start + 8, end);
                list.add(gplink1);
                // Ends when the ;digit] of the entry closes the string.
                if (end + 3 == temp.length()) {
                    bool = true;
                    break;
                }
                // Also ends when fewer than ten characters remain from the semicolon on, too few
                // for another full entry.
                if (end + 10 > temp.length()) {
                    bool = true;
                    break;
                }
            }
        }
        catch (final Exception ex) {
            System.out.println("Error inside parsing : " + ex);
            // Parsing failures, such as an out-of-range substring, come back as a plain Exception
            // carrying the cause's text, which getContainerGPOs wraps as SyMException 1001.
            throw new Exception("Error occured while parsing values in splitGPLinks() " + ex);
        }
        return list;
    }
    
    /**
     * Extracts the text between each semicolon and the next ]. The example in splitGPLinks gives 0
     * and then 2, one status per link as long as neither DN contains ; or ].
     */
    public List splitGPLinksStatus(final String gplinks) throws Exception {
        final List list = new ArrayList();
        try {
            int start = 0;
            int end = 0;
            boolean bool = false;
            String temp;
            for (temp = gplinks; !bool && temp != null; temp = temp.substring(end + 1, temp.length())) {
                start = temp.indexOf(";");
                end = temp.indexOf("]");
                // Stops when no ] is left.
                if (end <= 0) {
                    break;
                }
                final String gplink1 = temp.substring(start + 1, end);
                list.add(gplink1);
                // Ends when the ] is the last character; otherwise parsing resumes right after it.
                if (end + 1 == temp.length()) {
                    bool = true;
                    break;
                }
                if (end + 1 > temp.length()) {
                    bool = true;
                    break;
                }
            }
        }
        catch (final Exception ex) {
            System.out.println("Error inside parsing : " + ex);
            throw new Exception("Error occured while parsing values in splitGPLinksStatus() " + ex);
        }
        return list;
    }
    
    /**
     * Same delegation for the members of one group, passing the fixed value 111 as the last
     * argument.
     */
    public List getGroupMemberDetails(final String strGroupName) throws SyMException {
        System.out.println("WinAccessProvider : getGroupMemberDetails Called!!");
        List lisGroupMembers = new ArrayList();
        try {
            final String strGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            lisGroupMembers = ADAccessProvider.getInstance().getGroupMemberDetails(WinAccessProvider.strCurrentDomainNetBIOSName, strGroupName, 111);
            System.out.println("WinAccessProvider : getGroupMemberDetails Ended!!");
            return lisGroupMembers;
        }
        catch (final Exception ex) {
            System.out.println("Error while getting group members");
            System.out.println("Group members : " + lisGroupMembers);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Asks ADAccessProvider.getADObjectsInSite for type 10, the type getSubnetDetails uses.
     */
    public Hashtable getSubnetToSite() throws SyMException {
        System.out.println("WinAccessProvider : getSubnetToSite Called!!");
        Hashtable hashVal = new Hashtable();
        try {
            final String strGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            hashVal = ADAccessProvider.getInstance().getADObjectsInSite(WinAccessProvider.strCurrentDomainNetBIOSName, 10);
            System.out.println("WinAccessProvider : getSubnetToSite Ended!!");
            return hashVal;
        }
        catch (final Exception ex) {
            System.out.println("Error while getting Subnet to Site");
            System.out.println("Subnets to Site : " + hashVal);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Same call as getSubnetToSite with type 3.
     */
    public Hashtable getDCToSite() throws SyMException {
        System.out.println("WinAccessProvider : getDCToSite Called!!");
        Hashtable hashVal = new Hashtable();
        try {
            final String strGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            hashVal = ADAccessProvider.getInstance().getADObjectsInSite(WinAccessProvider.strCurrentDomainNetBIOSName, 3);
            System.out.println("WinAccessProvider : getDCToSite Ended!!");
            return hashVal;
        }
        catch (final Exception ex) {
            System.out.println("Error while getting DC to Site");
            System.out.println("DCs to Site : " + hashVal);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Delegates the parent GUID and resource type to ADAccessProvider.getChildren for the cached
     * domain.
     */
    public List getChildren(final String strParentGUID, final int nResType) throws SyMException {
        System.out.println("WinAccessProvider : getChildren Called!!");
        List lisChildren = new ArrayList();
        try {
            final String strGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            lisChildren = ADAccessProvider.getInstance().getChildren(WinAccessProvider.strCurrentDomainNetBIOSName, nResType, strParentGUID);
            System.out.println("WinAccessProvider : getChildren Ended!!");
            return lisChildren;
        }
        catch (final Exception ex) {
            System.out.println("Error while getting children");
            System.out.println("Retrieved children : " + lisChildren);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * searchDN is unused; the lookup passes the cached domain and a null domain GUID, and any
     * failure becomes SyMException 1001.
     */
    public Long getMaxPwdAge(final String searchDN) throws SyMException {
        System.out.println("WinAccessProvider : getMaxPwdAge Called!!");
        try {
            final String strDomainGUID = null;
            if (WinAccessProvider.strCurrentDomainNetBIOSName == null) {
                WinAccessProvider.strCurrentDomainNetBIOSName = this.getWinAccessAPI().getDomainFlatName();
            }
            final Long objPwdAge = ADAccessProvider.getInstance().getMaxPwdAge(WinAccessProvider.strCurrentDomainNetBIOSName, strDomainGUID);
            System.out.println("WinAccessProvider : getMaxPwdAge Ended!!");
            return objPwdAge;
        }
        catch (final Exception ex) {
            System.out.println("Error while getting Max Pwd Age");
            throw new SyMException(1001, ex);
        }
    }
    
    @Override
    public boolean isAgentInstallationGPOPresent() throws SyMException {
        // True when the native prefix lookup for AdvAgentInstall returns at least one GPO.
        final List temp = this.getGPOs("AdvAgentInstall");
        return !temp.isEmpty();
    }
    
    @Override
    public native boolean isValidValue(final int valueType, final String value) throws SyMException;
    
    @Override
    public native Row getValidationInfo(final int valueType, final String value) throws SyMException;
    
    @Override
    public native boolean isGUIDExists(final String guid) throws SyMException;
    
    @Override
    public native boolean isAdActive() throws SyMException;
    
    /**
     * Native credential check that validateUserNameAndPassword calls after the user lookup.
     */
    public native boolean validatePassword(final String userName, final String password) throws SyMException;
    
    public native List getGPOs() throws SyMException;
    
    public native int getGPOCount() throws SyMException;
    
    public native int getPrinterCount() throws SyMException;
    
    public native int getGroupCount() throws SyMException;
    
    public native List getGPOs(final String gpoNamePrefix) throws SyMException;
    
    public native void changeGPOName(final String p0, final String p1) throws SyMException;
    
    @Override
    public native List getSites(final String searchRootDN, final boolean isGUID) throws SyMException;
    
    @Override
    public native List getDomains(final String searchRootDN, final boolean isGUID) throws SyMException;
    
    @Override
    public native List getOUs(final String searchRootDN, final boolean isGUID) throws SyMException;
    
    @Override
    public native List getComputers(final String searchRootDN, final boolean isGUID) throws SyMException;
    
    @Override
    public native List getUsers(final String searchRootDN, final boolean isGUID) throws SyMException;
    
    public native List getGroups() throws SyMException;
    
    @Override
    public native List getServices(final String computerName) throws SyMException;
    
    public native int getUserCount() throws SyMException;
    
    public native int getUserCount(final int validationLogicType, final String validationLogicValue) throws SyMException;
    
    public native int getComputerCount() throws SyMException;
    
    public native int getComputerCount(final int validationLogicType, final String validationLogicValue) throws SyMException;
    
    public native void addAgentRegEntries(final List p0) throws SyMException;
    
    public native List getAttributesValue(final String p0) throws SyMException;

    /**
     * Native DN lookup; validateUser treats any non-null result as a valid user.
     */
    public native String getDN(final int valueType, final String value) throws SyMException;
    
    /**
     * Native credential switch called by changeCredential after the cached fields change.
     */
    public native void setPermission(final String userName, final String password) throws SyMException;
    
    public native List getDomainsInSite(final String p0) throws SyMException;
    
    public native void logADInfo() throws SyMException;
    
    public native void logEvents() throws SyMException;
    
    public native List getExchangeServers() throws SyMException;
    
    public native void copyFile(final String source, final String destination, final boolean failIfFileExist) throws SyMException;
    
    public native void copyFolder(final String source, final String destination) throws SyMException;
    
    public native List getDistinguishedName(final int valueType, final String value) throws SyMException;
    
    /**
     * Native per-root lookups that the list-taking getComputers and getUsers call for each root
     * DN.
     */
    public native List getComputersForRB(final int validationLogicType, final String searchRootDN, final boolean isGUID) throws SyMException;
    
    public native List getUsersForRB(final int validationLogicType, final String searchRootDN, final boolean isGUID) throws SyMException;
    
    public native boolean isDNSAvailable() throws SyMException;
    
    public native String getPDCName() throws SyMException;
    
    public native boolean isPrimaryDomainControllerActive() throws SyMException;
    
    public native boolean isThisDomainControllerActive(final String domainControllerName) throws SyMException;
    
    public native void restartService(final String serviceName) throws SyMException;
    
    public native String getServerLocale() throws SyMException;
    
    public native void logCompEvents(final String remoteCompName, final String logName, final String filePath) throws SyMException;
    
    /**
     * Creates the parent folders of filePath before the native call writes the log there. filePath
     * must have a parent part, otherwise getParent is null and new File fails. The result of
     * mkdirs isn't checked, so folders that already exist are fine.
     */
    public void logComputerEvents(final String remoteCompName, final String logName, final String filePath) throws SyMException {
        final String parent = new File(filePath).getParent();
        new File(parent).mkdirs();
        this.logCompEvents(remoteCompName, logName, filePath);
    }
    
    public native String getAgentDirectory(final String p0);
    
    /**
     * Keeps one entry per distinguishedName, and when a DN repeats, the last name seen wins.
     * Output order follows Properties enumeration, not input order, and each result is a new
     * Properties holding only distinguishedName and name. For A/x, A/y, B/z the result holds A/y
     * and B/z. A null DN or name fails setProperty.
     */
    public List removeDuplication(final List resource) {
        final Properties unique = new Properties();
        final int listSize = resource.size();
        for (int i = 0; i < listSize; ++i) {
            final Properties temp = (Properties) resource.get(i);
            unique.setProperty((String)temp.get("distinguishedName"), (String)temp.get("name"));
        }
        final List result = new ArrayList();
        final Enumeration tempEnum = unique.keys();
        while (tempEnum.hasMoreElements()) {
            final String distName = (String) tempEnum.nextElement();
            final String name = unique.getProperty(distName);
            final Properties temp = new Properties();
            temp.setProperty("distinguishedName", distName);
            temp.setProperty("name", name);
            result.add(temp);
        }
        return result;
    }
    
    public native List checkDNSRecords(final String p0, final boolean p1);
    
    public native Row getParentByDN(final String distinguishedName) throws SyMException;
    
    public native Row getParentByGUID(final String guid) throws SyMException;
    
    public native static List getGroupsByGUID(final String p0, final int p1) throws SyMException;
    
    public native boolean InstallSymAgent(final String p0, final String p1, final String p2, final String p3, final int p4, final String p5, final String p6, final String p7);
    
    public native int getAllLevelOUsCount(final String distinguishedName) throws SyMException;
    
    /**
     * Returns one less than the native count: 5 gives 4, and 0 gives -1.
     */
    public int getAllLevelOUsCountInThisOU(final String distinguishedName) throws SyMException {
        final int totalCount = this.getAllLevelOUsCount(distinguishedName);
        return totalCount - 1;
    }
    
    public native Hashtable getBridgeheadServers();
    
    public native Hashtable getADObjectDetails(final List p0, final String p1, final String p2, final long p3, final String p4, final boolean p5) throws SyMException;
    
    public native String getServerRole(final String dcName);
    
    public native boolean validatePassword(final String p0, final String p1, final String p2) throws SyMException;
    
    public native boolean validateWorkGroupCredentials(final String p0, final String p1, final String p2, final String p3) throws SyMException;
    
    /**
     * Builds the agent transform and returns true only for native code 0. Every exception is
     * printed and turned into false, so the declared SyMException never reaches the caller from
     * here.
     */
    public boolean ModifyMSIProperty(final Properties properties, final String orgMsiPath, final String tempMsiPath, final String mstPath) throws SyMException {
        try {
            // Goes through the getInstance() singleton rather than this instance.
            final long agentErrorCode = getInstance().dcModifyMSIProperty(properties, orgMsiPath, tempMsiPath, mstPath);
            // The log names the branch from REMOTEOFFICEID and shows 0 when that property is
            // absent.
            Logger.getLogger("MSTCreationLogger").info("Code returned from Agent MST creation for branchId " + properties.getProperty("REMOTEOFFICEID", "0") + ": " + agentErrorCode);
            if (agentErrorCode != 0L) {
                return false;
            }
            Logger.getLogger("MSTCreationLogger").info("MST Creation successful");
        }
        catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * Copies the property names into a list in keySet iteration order, passes both to the native
     * MSTProperty and returns its code unchanged.
     */
    public long dcModifyMSIProperty(final Properties properties, final String orgMsiPath, final String tempMsiPath, final String mstPath) throws SyMException {
        final ArrayList keyNameList = new ArrayList();
        for (final Object keyName : properties.keySet()) {
            keyNameList.add(keyName);
        }
        final long agentErrorCode = this.MSTProperty(orgMsiPath, tempMsiPath, mstPath, properties, keyNameList);
        return agentErrorCode;
    }
    
    /**
     * Native transform builder; ModifyMSIProperty treats a return of 0 as success and any other
     * value as failure.
     */
    public native long MSTProperty(final String orgMsiPath, final String tempMsiPath, final String mstPath, final Properties properties, final ArrayList keyNameList) throws SyMException;
    
    public native int ManageAgent(final boolean isADDomain, final boolean install, final int msiType, final String computerName, final String userName, final String nameSpace, final String password, final String systemDirectory, final String msiDir, final String mstDir, final String serverFQDN, final String ipAddress, final int serverPort, final String version, final String serverName, final String protocol, final int httpsPort, final long branchId, final String jsonPropDir) throws SyMException;
    
    public native long ChangeDCServiceLogonType(final String userName, final String password) throws SyMException;
    
    /**
     * Returns what ADAccessProvider.getDomainGUID gives for the caller's domain and credentials,
     * with SSL and port taken from the stored DomainInfo. When validateDomainInfoObject returns
     * false, it returns an empty string without any lookup.
     */
    public String getDomainDN(final String strNetBIOSName, final String strDomainName, final String strDCName, final String strUserName, final String strPasswd) throws SyMException {
        final DomainInfo domainInfo = new DomainInfo(strNetBIOSName);
        if (domainInfo.validateDomainInfoObject()) {
            final String strDomainGUID = ADAccessProvider.getInstance().getDomainGUID(strNetBIOSName, strDomainName, strDCName, strUserName, strPasswd, domainInfo.isSSL, domainInfo.portNo);
            return strDomainGUID;
        }
        return "";
    }
    
    /**
     * Copies a file from an agent computer with the credentials stored for the domain. Unlike
     * checkShareAccessibility, the user name goes to native code without a domain prefix, and the
     * domain is passed separately.
     */
    public void copyFileFromAgent(final String computer, final String domain, final String source, final String destination, final boolean failIfFileExist) throws SyMException {
        final DomainInfo domainObj = new DomainInfo(domain);
        try {
            // The validation result is only logged; the copy runs with whatever DomainInfo holds.
            if (domainObj.validateDomainInfoObject()) {
                System.out.println("WinAccessProvider::copyFileFromAgent -> Credentials present in DB!!");
            }
        }
        catch (final SyMException ex) {
            throw ex;
        }
        try {
            this.nativeCopyFile(computer, domain, domainObj.strUserName, domainObj.strPassword, source, destination, failIfFileExist);
        }
        catch (final SyMException ex) {
            throw ex;
        }
    }
    
    private native void nativeCopyFile(final String computer, final String domain, final String userName, final String password, final String source, final String destination, final boolean failIfFileExist) throws SyMException;
    
    /**
     * Handles credentials the same way as copyFileFromAgent, for a whole log directory.
     */
    public void copyAgentLogDirectory(final String computer, final String domain, final String source, final String destination) throws SyMException {
        final DomainInfo domainObj = new DomainInfo(domain);
        try {
            if (domainObj.validateDomainInfoObject()) {
                System.out.println("WinAccessProvider::copyFileFromAgent -> Credentials present in DB!!");
            }
        }
        catch (final SyMException ex) {
            throw ex;
        }
        try {
            this.nativeCopyAgentLogDirectory(computer, domain, domainObj.strUserName, domainObj.strPassword, source, destination);
        }
        catch (final SyMException ex) {
            throw ex;
        }
    }
    
    private native void nativeCopyAgentLogDirectory(final String computer, final String domain, final String userName, final String password, final String source, final String destination) throws SyMException;
    
    /**
     * Combines the inherited firewall check and the DCOM check into one code: both true gives 1,
     * firewall true and DCOM false gives 2, firewall false and DCOM true gives -1, and both false
     * gives 0.
     */
    public int checkFirewallAndDCOMSettings(final long nPortNo) throws SyMException {
        final String strFunction = "WinAccessProvider::checkFirewallAndDCOMSettings --> ";
        System.out.println(strFunction + "Checking firewall for port : " + nPortNo);
        try {
            final boolean bFirewallResult = this.isFirewallEnabledInDCServer(nPortNo);
            System.out.println(strFunction + "isFirewallEnabledInDCServer result : " + bFirewallResult);
            // isDCOMEnabledInDCServer returns true on any error, so a failed DCOM check makes this
            // method return 1 or -1.
            final boolean bDCOMResult = this.isDCOMEnabledInDCServer();
            System.out.println(strFunction + "isDCOMEnabledInDCServer result : " + bDCOMResult);
            if (bFirewallResult && bDCOMResult) {
                System.out.println(strFunction + "Firewall PORT is not opened and DCOM is configured properly.");
                return 1;
            }
            if (bFirewallResult && !bDCOMResult) {
                System.out.println(strFunction + "Firewall PORT is not opened and DCOM has PROBLEM");
                return 2;
            }
            if (!bFirewallResult && bDCOMResult) {
                System.out.println(strFunction + "Firewall is properly configured and DCOM is enabled properly");
                return -1;
            }
            System.out.println(strFunction + "Firewall is properly configured and DCOM has PROBLEM");
            return 0;
        }
        catch (final SyMException ex) {
            System.out.println(strFunction + "Caught SyMException : " + ex);
            throw ex;
        }
    }
    
    /**
     * Applies settings by enableValue: 0 enables DCOM, 1 opens the firewall port, and 2 does both,
     * port first. Each step's boolean is only logged, so the method returns true for 0, 1 and 2
     * whatever the steps report; any other value throws SyMException 1001.
     */
    public boolean configureFirewallAndDCOMSettings(final int nPortNo, final int enableValue) throws SyMException {
        final String strFunction = "WinAccessProvider::configureFirewallAndDCOMSettings --> ";
        System.out.println(strFunction + "Recevied firewall for port : " + nPortNo);
        System.out.println(strFunction + "Recevied enableValue : " + enableValue);
        if (enableValue == 0) {
            if (this.enableDCOMSettingsInDCServer()) {
                System.out.println(strFunction + "DCOM settings enabled successfully!!");
            }
            else {
                System.out.println(strFunction + "Problem while enabling DCOM settings!!");
            }
            return true;
        }
        if (enableValue == 1) {
            if (this.openFirewallPort(nPortNo)) {
                System.out.println(strFunction + "Firewall PORT opened successfully!!");
            }
            else {
                System.out.println(strFunction + "Problem while opening Firewall port!!");
            }
            return true;
        }
        if (enableValue == 2) {
            if (this.openFirewallPort(nPortNo)) {
                System.out.println(strFunction + "Firewall PORT opened successfully!!");
            }
            else {
                System.out.println(strFunction + "Problem while opening Firewall port!!");
            }
            if (this.enableDCOMSettingsInDCServer()) {
                System.out.println(strFunction + "DCOM settings enabled successfully!!");
            }
            else {
                System.out.println(strFunction + "Problem while enabling DCOM settings!!");
            }
            return true;
        }
        System.out.println(strFunction + "Enable value should be 0 or 1 or 2. Wrong enable value : " + enableValue);
        throw new SyMException(1001, new Exception("Enable value should be 0 or 1 or 2. Wrong enable value received."));
    }
    
    /**
     * Any exception, a SyMException included, is logged and read as true.
     */
    public boolean isDCOMEnabledInDCServer() throws SyMException {
        try {
            return this.nativeIsDCOMEnabledInDCServer();
        }
        catch (final Exception ex) {
            System.out.println("Exception occured in isDCOMEnabledInDCServer : " + ex);
            System.out.println("WinAccessProvider::isDCOMEnabledInDCServer : returning true becoz of exception.");
            return true;
        }
    }
    
    private native boolean nativeIsDCOMEnabledInDCServer() throws SyMException;
    
    /**
     * Unlike the DCOM check, any failure here, a SyMException included, is rethrown wrapped as
     * SyMException 1001.
     */
    public boolean enableDCOMSettingsInDCServer() throws SyMException {
        try {
            return this.nativeEnableDCOMSettingsInDCServer();
        }
        catch (final Exception ex) {
            System.out.println("Exception occured in enableDCOMSettingsInDCServer : " + ex);
            throw new SyMException(1001, ex);
        }
    }
    
    public native boolean nativeEnableDCOMSettingsInDCServer() throws SyMException;
    
    
    /**
     * Reads USER_NAME and PASSWORD from the inherited getCredentialsForDomain for the domain and
     * passes them to the native remote registry handler; any exception becomes SyMException 1001.
     */
    public boolean enableAgentInstallationEnv(final String strComputer, final String strNetBIOSName) throws SyMException {
        try {
            final Properties credProps = getCredentialsForDomain(strNetBIOSName);
            final String strUserName = credProps.getProperty("USER_NAME");
            final String strPasswd = credProps.getProperty("PASSWORD");
            return this.nativeRemoteRegistryHandler(strComputer, strUserName, strPasswd, strNetBIOSName);
        }
        catch (final Exception ex) {
            System.out.println("Exception occured in isFirewallEnabledInDCServer : " + ex);
            throw new SyMException(1001, ex);
        }
    }
    
    private native boolean nativeRemoteRegistryHandler(final String computerName, final String userName, final String password, final String netBIOSName) throws SyMException;
    
    public native boolean nativeRemComCreateProcess(final String remcomCommand) throws SyMException;
    
    public native boolean nativeOpenNetworkConnection(final String resourceName, final String userName, final String password, final String domainNetbiosName) throws SyMException;
    
    /**
     * Uses the same credential lookup as enableAgentInstallationEnv to feed the native
     * reachability test; failures become SyMException 1001.
     */
    public boolean isComputerReachable(final String strComputer, final String strNetBIOSName) throws SyMException {
        System.out.println("isComputerReachable called for Computer : " + strComputer + " in Domain : " + strNetBIOSName);
        try {
            final Properties credProps = getCredentialsForDomain(strNetBIOSName);
            final String strUserName = credProps.getProperty("USER_NAME");
            final String strPasswd = credProps.getProperty("PASSWORD");
            return this.nativeIsComputerReachable(strComputer, strNetBIOSName, strUserName, strPasswd);
        }
        catch (final Exception ex) {
            System.out.println("Exception occured in isFirewallEnabledInDCServer : " + ex);
            throw new SyMException(1001, ex);
        }
    }
    
    
    public native int nativeCreateNetworkShare(String p0, String p1, String shareName, String sharePath, boolean isLocked, String userName, String password) throws SyMException;
    
    public native int nativeDeleteNetworkShare(String p0, String p1, String shareName, String sharePath, boolean isLocked, String userName, String password) throws SyMException;
    
    public native String EncodeString(String p0) throws SyMException;
    
    public native String DecodeString(String p0) throws SyMException;
    
    private native boolean nativeIsComputerReachable(String computerName, String netBIOSName, String userName, String password) throws SyMException;
    
    public native Hashtable nativeGetFolderDetails(final String p0, final String userName, final String password, final String path) throws SyMException;

    
    static {
        // Runs once when the class loads: looks up the loggers, sets the cached state to its
        // starting values and binds the native library.
        WinAccessProvider.log = Logger.getLogger(WinAccessProvider.class.getName());
        WinAccessProvider.nativeLogger = Logger.getLogger("NativeLogger");
        WinAccessProvider.adLogger = SyMLogger.getADLogger();
        WinAccessProvider.eventLogger = Logger.getLogger("EventLogger");
        WinAccessProvider.agentLogger = Logger.getLogger("AgentInstallerLogger");
        WinAccessProvider.remoteaccessLogger = Logger.getLogger("RemoteAccessLog");
        // Starts the singleton, cached credentials, controller name and scope at null or 0.
        WinAccessProvider.winAccessProvider = null;
        WinAccessProvider.name = null;
        WinAccessProvider.key = null;
        WinAccessProvider.defaultDCName = null;
        WinAccessProvider.currentScopeType = 0;
        WinAccessProvider.currentScopeValue = null;
        // When CustomerInfoUtil.isSAS is true, nothing is loaded here.
        if (!CustomerInfoUtil.isSAS) {
            // The updatemanager system property, when set, names the library to load instead of
            // SyMNative. If System.loadLibrary can't find the library, its UnsatisfiedLinkError
            // fails class initialization.
            final String updateMgrDLLName = System.getProperty("updatemanager");
            if (updateMgrDLLName == null) {
                System.loadLibrary("SyMNative");
            }
            else {
                System.out.println(updateMgrDLLName + " Loaded");
                System.loadLibrary(updateMgrDLLName);
            }
        }
    }
}
