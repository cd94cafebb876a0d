/*
 * Connects Java callers to native directory (LDAP) code for managed domains. Most public methods
 * load the domain's stored connection settings through DomainInfo and build an LDAP path: the
 * domain root, a DN, a GUID entry or the Configuration partition. They then pass the DC name, bind
 * user, password, SSL flag and port to a JNI method or to the factory's ADAccessAPI. Raw results,
 * as Lists of Properties or Hashtables, are either returned as they are or turned into persistence
 * Rows through ADObjectsConvertor, sometimes with extra rows for domain counts, DC status or
 * resource type. The static block must load the native library before any native method runs.
 * Failures surface as SyMException with code 1001 or 1002.
 */
package com.adventnet.sym.winaccess;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.factory.DCADAccessAPI;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.winaccess.DomainInfo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * Members such as adAccessUtil, getADObjectsFromNative, getThisADObjectByName,
 * addResTypeKeyToProperties, searchAndFetchADObject and the seven-argument getDomainGUID are used
 * without a local declaration, so they come from the superclass or the DCADAccessAPI interface.
 */
public class ADAccessProvider extends com.me.devicemanagement.framework.winaccess.ADAccessProvider implements DCADAccessAPI 
{
	/**
	 * One shared directory logger for every method; each method passes its own sourceMethod text
	 * so log lines can be told apart.
	 */
	private static Logger	logger 	=	SyMLogger.getADLogger();
	/**
	 * Lazily created by getInstance; it stays null until the first call and is never reset
	 * afterwards.
	 */
	private static ADAccessProvider	adAccessProvider	=	null;
	
	/**
	 * Class label passed to every SyMLogger call in place of a class object.
	 */
	private static String	sourceClass = "ADAccessProvider";
	
	static {
		// Native methods in this class only link once a library is loaded. When
		// CustomerInfoUtil.isSAS is true nothing is loaded here, and a native call would then fail
		// with UnsatisfiedLinkError unless the library was loaded some other way. The system
		// property "updatemanager", when set, names the library to load instead of SyMNative.
		if(!CustomerInfoUtil.isSAS){
			String 	updateMgrDLLName	= System.getProperty("updatemanager");
			if (updateMgrDLLName == null) {
				System.out.println("Loading the library!!");
				System.loadLibrary("SyMNative");
			}
			else {
				System.out.println(updateMgrDLLName+" Loaded");
				System.loadLibrary(updateMgrDLLName);
			}
		}	
	}
	
	/**
	 * Synchronized so that two threads asking at once cannot build two instances; later calls only
	 * read the field under the same lock.
	 */
	public static synchronized ADAccessProvider getInstance() 
	{
		if(adAccessProvider == null) {
			adAccessProvider	= new ADAccessProvider();
		}
		return adAccessProvider;
	}
	
	/**
	 * This function accepts netBIOS name and the DN of an AD object and returns
	 * the GUID of that object.
	 * Throws SyMException with error code 1002 if the DN is null.
	 *
	 * @param netBIOSName
	 * @param strDN
	 * @return strGUID
	 */
	public String getGUIDByDN(String netBIOSName, String strDN) throws SyMException
	{
		String sourceMethod	=	"getGUIDByDN";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		// The DN check runs before any DomainInfo lookup, so a null DN fails with code 1002
		// without touching stored domain data.
		if (strDN == null) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "DN to retrieve GUID is null!!");
			throw new SyMException(1002, new Exception("DN to retrieve GUID cannot be null"));
		}
		
		DomainInfo	domainObj	= new DomainInfo(netBIOSName);
		// Only a SyMException thrown by validateDomainInfoObject stops the call. A false return is
		// not checked, so execution carries on with whatever DomainInfo holds; the same pattern
		// repeats in most methods below.
		if(domainObj.validateDomainInfoObject()) {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Given NetBIOSName details are present in DB!!");
		}
		// The search base is the entry named by the DN, so the GUID returned is that entry's, not
		// the domain's.
		String 		strLdapPath = domainObj.getLdapPathWithDN(strDN);
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Ldap Path : " + strLdapPath);
		
		// The bind user here is built as NetBIOS name, backslash, user name, for example
		// CORP\admin, instead of through getBindFormatUserName. The lookup goes through the
		// factory's ADAccessAPI rather than a native method of this class.
		String strGUID = ApiFactoryProvider.getADAccessAPI().getDomainGUID(domainObj.strDCName, strLdapPath, domainObj.strNetBIOSName+"\\"+domainObj.strUserName, domainObj.strPassword, domainObj.isSSL, domainObj.portNo);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Retrieved GUID : " + strGUID);
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		
		return strGUID;
	}
	
	/**
	 * This function is to retrieve the GUID of a Domain which is accessed by its DC.
	 *
	 * @param strNetBIOSName
	 * @return
	 * @throws SyMException
	 */
	public String getDomainGUIDForNetBIOSName(String strNetBIOSName) throws SyMException
	{
		String sourceMethod	=	"getDomainGUIDForNetBIOSName";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		DomainInfo	domainObj	= new DomainInfo(strNetBIOSName);
		// Check credentials
		try {
			// Validation and the GUID lookup sit in separate try blocks so each failure gets its
			// own error log line. Both blocks rethrow the same SyMException unchanged.
			if(domainObj.validateDomainInfoObject()) {
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain info object contains required data for AD binding!!");
			}
		} catch (SyMException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
			throw ex;
		}
		
		try {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "NetBIOS name : "+strNetBIOSName);
			
			// The domain root path is used here, unlike getGUIDByDN which builds a DN path, so the
			// GUID returned belongs to the domain object itself.
			String strLdapPath = domainObj.getLdapPath();
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Ldap Path : "+strLdapPath);
			
			// The backslash user is built from the caller's strNetBIOSName argument, whereas
			// getGUIDByDN uses the name DomainInfo resolved.
			String strGUID = ApiFactoryProvider.getADAccessAPI().getDomainGUID(domainObj.strDCName, strLdapPath, strNetBIOSName+"\\"+domainObj.strUserName, domainObj.strPassword, domainObj.isSSL, domainObj.portNo);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Retrieved GUID : "+strGUID);
			
			return strGUID;
		} catch (SyMException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while accessing native to verify whether Domain Exists or not!!", ex);
			throw ex;
		}
	}
	
	/**
	 * Public native method that, unlike the wrappers below, expects the caller to supply a ready
	 * LDAP path and bind user in the same forms the wrappers build.
	 */
	public native boolean isDomainExists(String strDCName, String strLdapPath, String strBindUserName, String strPassword, boolean isSSL, int portNo) throws SyMException;
	/**
	 * 
	 *>@param netBIOSName : Domain Name which we are trying to bind
	 *>@return boolean false if username and password not matching
	 */
	public boolean isValidCredential(String netBIOSName) throws SyMException {
		
		String sourceMethod	=	"isValidCredential";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		// Each call builds a fresh DomainInfo from the NetBIOS name, so credential changes saved
		// between calls are picked up without any cache to clear.
		DomainInfo	domainObj	= new DomainInfo(netBIOSName);
		// Check credentials
		try {
			if(domainObj.validateDomainInfoObject()) {
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain info object contains required data for AD binding!!");
			}
		} catch (SyMException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
			throw ex;
		}
		
		try {
			// Path building sits inside the try as well, so a SyMException from getLdapPath or
			// getBindFormatUserName is logged as a credential failure and rethrown.
			String 		strLdapPath = domainObj.getLdapPath();
			String		strBindUserName		= domainObj.getBindFormatUserName();
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling native function!!");
			// This check passes no SSL flag or port, unlike most native calls here. A true result
			// returns at once, a false one falls through to the final return false, and exceptions
			// are never turned into false.
			boolean result = nativeIsValidADCredential(domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Native function returned!!");
			
			if(result) {
				SyMLogger.info(logger, sourceClass, sourceMethod, "Given credentials are vaild");
				return result;
			}
		}catch (SyMException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while validating the credentials.", ex);
			throw ex;
		}
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		return false;
	}
	
	/**
	 * Backing call for isValidCredential; it receives only DC, path, bind user and password.
	 */
	private native boolean nativeIsValidADCredential(String strDCName, String strLdapPath, String strBindUserName, String strPassword) throws SyMException;
	
	/**
	 * This function checks whether given DN present in AD or not.
	 *
	 * @param netBIOSName
	 * @param strDN
	 * @return boolean
	 * @throws SyMException
	 */
	public boolean isValidADObjectDN(String netBIOSName, String strDN) throws SyMException {
		String sourceMethod	=	"isValidADObjectDN";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		DomainInfo	domainObj	= new DomainInfo(netBIOSName);
		// Check credentials
		if(domainObj.validateDomainInfoObject()) {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain info object contains required data for AD binding!!");
		}
		
		try {
			// The DN becomes the search base, so the native call reports on that entry. A null DN
			// reaches getLdapPathWithDN unchecked, unlike in getGUIDByDN.
			String 		strLdapPath			= domainObj.getLdapPathWithDN(strDN);
			String		strBindUserName		= domainObj.getBindFormatUserName();
			
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling native function!!");
			boolean result = nativeIsValidADObjectDN(domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, domainObj.isSSL, domainObj.portNo);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Native function returned!!");
			
			// True returns at once; false is logged at info level and reaches the shared return
			// false at the end.
			if(result) {
				SyMLogger.info(logger, sourceClass, sourceMethod, "Given DN : "+strDN+" is present in AD.");
				return result;
			}
			SyMLogger.info(logger, sourceClass, sourceMethod, "Given DN "+strDN+" is NOT in AD");
		}catch (SyMException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while validating the credentials.", ex);
			throw ex;
		}
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		return false;
	}
	
	private native boolean nativeIsValidADObjectDN(String strDCName, String strLdapPath, String strBindUserName, String strPassword, boolean isSSL, int portNo) throws SyMException;
	
	/**
	 * 
	 * @param netBIOSName
	 * @param lastUpdateTime
	 * @param nResType
	 * @return List containing details of deleted objects in the range : lastUpdateTime -> CurrentTime
	 * @throws SyMException
	 */
	public List getDeletedADObjects(String netBIOSName, long lastUpdateTime, int nResType) throws SyMException {
		
		String sourceMethod	=	"getDeletedADObjects";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		DomainInfo	domainObj	= new DomainInfo(netBIOSName);
		// Check credentials
		try {
			// Validation failures are logged as a warning with the exception text only, not as an
			// error with a stack trace, and are then rethrown.
			if(domainObj.validateDomainInfoObject()) {
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain info object contains required data for AD binding!!");
			}
		} catch (SyMException ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception occured while validating domain info object : "+ex);
			throw ex;
		}
		
		String 		strLdapPath			= domainObj.getLdapPath();
		String		strBindUserName		= domainObj.getBindFormatUserName();
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling native function!!");
		// lastUpdateTime is a long time value converted by WinAccessProvider.getGMTString to the
		// text form the native search receives. Both strDomainName and the DC name are passed,
		// along with nResType, so the native side picks the object kind.
		List lisDeletedObjects = nativeGetDeletedADObjects(domainObj.strDomainName, domainObj.strDCName, strLdapPath, 
					strBindUserName, domainObj.strPassword, nResType, WinAccessProvider.getInstance().getGMTString(lastUpdateTime), domainObj.isSSL, domainObj.portNo);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Native function returned!!");
		
		// The native list is returned as is, with no conversion to Rows, so callers get whatever
		// element type the native side builds.
		SyMLogger.info(logger, sourceClass, sourceMethod, "No. Deleted AD objects : "+lisDeletedObjects.size());
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		
		return lisDeletedObjects;
	}
	
	private native List nativeGetDeletedADObjects(String strDomainName, String strDCName, String strLdapPath, String strBindUserName, String strPassword, 
												  int nResType, String strModifiedTime, boolean isSSL, int portNo) throws SyMException;
	
	/**
	 * 
	 * @param netBIOSName 
	 * @param lastUpdateTime
	 * @return Hashtable containing name and GUID of all deleted computers
	 * @throws SyMException
	 */
	public Hashtable getDeletedComputerObjects(String netBIOSName, long lastUpdateTime) throws SyMException {
		String sourceMethod	=	"getDeletedComputerObjects";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		
		DomainInfo	domainObj	= new DomainInfo(netBIOSName);
		// Check credentials
		try {
			if(domainObj.validateDomainInfoObject()) {
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain info object contains required data for AD binding!!");
			}
		} catch (SyMException ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception occured while validating domain info object : "+ex);
			throw ex;
		}
		
		String 		strLdapPath			= domainObj.getLdapPath();
		String		strBindUserName		= domainObj.getBindFormatUserName();
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling native function!!");
		// Same inputs as getDeletedADObjects minus the resource type. The result is a Hashtable
		// rather than a List and is returned without conversion.
		Hashtable deletedHash = nativeGetComputerDeletedADObjects(domainObj.strDomainName, domainObj.strDCName, strLdapPath, 
				strBindUserName, domainObj.strPassword, WinAccessProvider.getInstance().getGMTString(lastUpdateTime), domainObj.isSSL, domainObj.portNo);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Native function returned!!");
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "No of hash returned is " + deletedHash.size());
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		return deletedHash;
	}
	
	private native Hashtable nativeGetComputerDeletedADObjects(String strDomainName, String strDCName, String strLdapPath, String strBindUserName, String strPassword, 
			  String strModifiedTime, boolean isSSL, int portNo) throws SyMException;
	
	/**
	 * 
	 * @param netBIOSName
	 * @param nResType
	 * @param strGUID
	 * @param strName
	 * @return
	 * @throws SyMException
	 */
	public List getThisADObjectDetails(String netBIOSName, int nResType, String strGUID, String strName) throws SyMException {
		String sourceMethod	=	"getThisADObjectDetails";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		// The four values are passed as an Object array so the logger fills the {0}..{3}
		// placeholders; nResType is autoboxed.
		SyMLogger.debug(logger, sourceClass, sourceMethod, "NetBiosName : {0} \t Type : {1} \t GUID : {2} \t Name : {3}", new Object[]{netBIOSName, nResType, strGUID, strName});
		
		DomainInfo	domainObj	= new DomainInfo(netBIOSName);
		// Check credentials
		if(domainObj.validateDomainInfoObject()) {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain info object contains required data for AD binding!!");
		}
		
		// The filter combines type and name. An unknown type gives a null filter and throws 1001
		// before any directory call is made.
		String strFilter	= adAccessUtil.getADSearchFilterWithName(nResType, strName);

		if(strFilter == null) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "AD object filter not present for given resource type : "+nResType);
			throw new SyMException(1001, new Exception("AD Object Search Filter is null"));
		}
		
		String strLdapPath = null;
		// With a null GUID the path stays null and is handed to the native search as null.
		// Otherwise the search starts at the entry with that GUID.
		if(strGUID != null) {
			strLdapPath	=	domainObj.getLdapPathWithGUID(strGUID);
		}
		String strBindUserName = domainObj.getBindFormatUserName();
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "LdapPath : "+strLdapPath);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "UserName : "+strBindUserName);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Filter used : "+strFilter);
		List lisAttributes	=	adAccessUtil.getAttributes(nResType);			
		
		// Search level 2 is used for every type except 4, which gets 3. The same rule is repeated
		// in getADObjectDetails, getModifiedADObjectDetails, getThisADObjectByGUID and
		// fetchADObjectsAndAddToQueue, so a change must be made in all of them.
		int		nSearchLevel	=	2;
		
		if(nResType == 4) {
			nSearchLevel	=	3;
		}
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Native function called!!");
		
		List lisFetchedData = new ArrayList();
		
		try {
			lisFetchedData = ApiFactoryProvider.getADAccessAPI().nativeGetADObjects(domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, lisAttributes, strFilter, nSearchLevel, domainObj.isSSL, domainObj.portNo);
		} catch (SyMException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching data from native!!", ex);
			throw ex;
		}
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Native function returned!!");
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Resource Type  : "+nResType);
		SyMLogger.info(logger, sourceClass, sourceMethod, "No. of fetched Objects : "+lisFetchedData.size());
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Fetched AD Object details : {0} ", new Object[]{lisFetchedData});
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling convertor method!!");
		ADObjectsConvertor obj = new ADObjectsConvertor();
		// The converter is given domainObj.strNetBIOSName, the name DomainInfo resolved, rather
		// than the argument. It returns one inner list of Rows per fetched object, and
		// getDomainControllerDetails reads the first of these.
		List lisADObjects = obj.convertToListOfRows(domainObj.strNetBIOSName, nResType, lisFetchedData);
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "No. of converted Objects : "+lisADObjects.size());
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Converted AD Object details : {0} ", new Object[]{lisADObjects});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from convertor method!!");
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		return lisADObjects;
	}
	
	/**
	 * Reports whether at least one entry matches the fixed name filter below, searched at level 3
	 * under CN=System Management,CN=System of the domain. For a managed domain the DC, credentials
	 * and domain name come from stored DomainInfo and override the domainName argument. Otherwise
	 * the given domainController is used with a null bind user and password, no SSL and port 0. A
	 * null netBIOSName throws 1001 in both cases.
	 */
	public boolean isSCCMInstlled(String netBIOSName, String domainName, String domainController,boolean isManagedDomain) throws SyMException 
	{
		
		String sourceMethod	=	"isSCCMInstlled";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		String		strLdapPath				=	"";
		String		strBindUserName			=	null;
		String 		strPassword				=	null;
		String		dcName					=	""; 
		 
		DomainInfo	domainObj = null;
		int			nSearchLevel			=	3;
				
		if (netBIOSName == null) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "NetBIOS name sent is null");
			throw new SyMException(1001, new Exception("NetBIOS name cannot be null"));
		}
 
		if(isManagedDomain)
		{
			domainObj	= new DomainInfo(netBIOSName);
			if(domainObj.validateDomainInfoObject()) {
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain info object contains required data for AD binding!!");
			}
			strBindUserName	=	domainObj.getBindFormatUserName();
			dcName	=	domainObj.strDCName;
			strPassword	=	domainObj.strPassword;
			domainName	=	domainObj.strDomainName;
		}
		else
		{
			dcName	=	domainController;
		}
		
		String temp = domainName.replace(".",", DC=");
		temp = "DC="+temp;
		
		strLdapPath	=	"LDAP://";
		strLdapPath	=	strLdapPath.concat(dcName);
		strLdapPath	=	strLdapPath.concat("/");
		strLdapPath	=	strLdapPath.concat("CN=System Management,CN=System,");
		strLdapPath	=	strLdapPath.concat(temp);
		
 
		List	lisAttributes	=	new ArrayList();
		lisAttributes.add("name");
		
		String		strFilter		=	"(&(objectClass=mSSMSManagementPoint)(name=SMS-MP-*))";
		 
		SyMLogger.info(logger, sourceClass, sourceMethod, "Native function called!!");
		List lisFetchedData	=	new ArrayList();
		
		try {
			// domainObj is set only on the managed branch, so only that branch uses the stored SSL
			// flag and port.
			if(domainObj!=null){
				lisFetchedData	=	ApiFactoryProvider.getADAccessAPI().nativeGetADObjects(dcName, strLdapPath, strBindUserName, strPassword, lisAttributes, strFilter, nSearchLevel, domainObj.isSSL, domainObj.portNo);
			}else{
				lisFetchedData	=	ApiFactoryProvider.getADAccessAPI().nativeGetADObjects(dcName, strLdapPath, strBindUserName, strPassword, lisAttributes, strFilter, nSearchLevel, false, 0);
			}
		} catch (SyMException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching data from native!!", ex);
			throw ex;
		}
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Native function returned!!");
		SyMLogger.debug(logger, sourceClass, sourceMethod, "List of fetched computer data  : {0}", new Object[]{lisFetchedData});
		
		// An empty result gives false. A search error is rethrown rather than reported as false,
		// so callers must handle both outcomes.
		if(lisFetchedData.size() <= 0) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Required data not present in AD!!");
			return false;
		}
	return true;
	}
	
	/**
	 * This function fetched details of given resource type in a domain from AD and converts to rows and returns it.
	 * Does not get modified details. Use getModifiedADDetails() for that purpose.
	 * @param netBIOSName
	 * @param nResType		Resource Type
	 * @param strGUID		GUID of AD object under which the resource should be retrieved.
	 * @return List
	 * @throws SyMException
	 */
	public List getADObjectDetails(String netBIOSName, int nResType, String strGUID) throws SyMException {
		String sourceMethod	=	"getADObjectDetails";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		int		nSearchLevel	=	2;
		if(nResType == 4) {
			nSearchLevel	=	3;
		}
		List lisFetchedData	=	new ArrayList();
		// Types 10 and 3 bypass the generic search. Type 10 goes to getOtherADObjectDetails with
		// time 0, which is a full fetch, and type 3 builds per-DC rows through
		// getDomainControllerDetails. Both return without the converter call below.
		if (nResType == 10) {
			lisFetchedData = getOtherADObjectDetails(netBIOSName, nResType, strGUID,0);
			return(lisFetchedData);
		}
		if(nResType == 3) {
			lisFetchedData	=	getDomainControllerDetails(netBIOSName);
			return lisFetchedData;
		}
		else if ((nResType == 2) || (nResType == 1) || (nResType == 5) || (nResType == 4) || (nResType == 6) || (nResType == 9) || (nResType == 7) || (nResType == 12) || (nResType == 11) || (nResType == 8)) {
			// Fetch using generic method
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling the generic function!!");
			// Modified time 0 is passed, so this path is for full loads;
			// getModifiedADObjectDetails passes a real time for incremental loads.
			lisFetchedData = getADObjectsFromNative(netBIOSName, nResType, strGUID, null, nSearchLevel, 0);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from generic function!!");
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "Resource type : "+nResType);
			SyMLogger.info(logger, sourceClass, sourceMethod, "No. of fetched AD Objects : "+lisFetchedData.size());
			
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling convertor method!!");
			ADObjectsConvertor obj = new ADObjectsConvertor();
			// The converter is given the caller's netBIOSName here, while getThisADObjectDetails
			// passes the name DomainInfo resolved.
			List lisADObjects = obj.convertToListOfRows(netBIOSName,nResType,lisFetchedData);
		  	// Only type 5 gets the ADDomainInfo row appended to every object's row list, so each
		  	// converted object of that type also carries the domain-wide counts and the PDC name.
		  	if(nResType == 5){
		  		lisADObjects	=	addADDomainInfoRow(netBIOSName, lisADObjects);
		  	}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "No. of converted modified Objects : {0}", new Object[]{lisADObjects.size()});
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from convertor method!!");
			
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
			return lisADObjects;
		}else{
			// Any type outside the listed ten and the special cases 3 and 10 ends here with code
			// 1001.
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Data cannot be fetched for given resource type : "+nResType);
			throw new SyMException(1001, new Exception("Data cannot be fetched for given resource type : "+nResType));
		}
	}
	
	/**
	 * Appends one ADDomainInfo row, holding object counts from nativeGetAllADObjectsCount and the
	 * PDC name from getPDCName, to every inner row list of lisADObjects. The same Row instance is
	 * added to each list, and the inner lists themselves are modified, so the caller's input
	 * changes too. A null count table returns the input unchanged; any failure while building the
	 * row is wrapped as SyMException 1001.
	 */
	public List addADDomainInfoRow(String netBIOSName, List lisADObjects) throws SyMException
	{
		String sourceMethod	=	"addADDomainInfoRow";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		DomainInfo	domainObj	= new DomainInfo(netBIOSName);
		try {
			if(domainObj.validateDomainInfoObject()){
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain information is present in DB");
			}
		}catch (SyMException ex) {
			throw ex;
		}
		
		Hashtable hash	=	new Hashtable();
		try {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling native function!!");
			// The counts come back as a Hashtable keyed by Integer type values; the domain root
			// path is the search base.
			hash	=	nativeGetAllADObjectsCount(domainObj.strDCName, domainObj.getLdapPath(), domainObj.getBindFormatUserName(), domainObj.strPassword, domainObj.isSSL, domainObj.portNo);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Native function returned!!");
			
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Summary of counts of all AD objects : {0} ", new Object[]{hash});
		} catch (SyMException ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception occured : "+ex);
			throw ex;
		}
		if(hash != null) {
			try{
				List		lisRet		=	new ArrayList();
				// getPDCName returns null on any failure or when no DC reports the matching role,
				// and PDC_NAME is then left unset.
				String 		strPDC		=	getPDCName(netBIOSName);
				Row 		row 		= 	new Row("ADDomainInfo");
				if(strPDC != null) {
					row.set("PDC_NAME", strPDC);
				}
				// Counts are read by the Integer keys 6, 1, 2, 7, 8 and 12 and stored under the
				// column written beside each. A missing key stores null in that column, and a
				// value of another class fails the cast and becomes code 1001.
				row.set("OU_COUNT", (Integer)hash.get(new Integer(6)));
				row.set("COMPUTER_COUNT", (Integer)hash.get(new Integer(1)));
				row.set("USER_COUNT", (Integer)hash.get(new Integer(2)));
				row.set("GROUP_COUNT", (Integer)hash.get(new Integer(7)));
				row.set("PRINTER_COUNT", (Integer)hash.get(new Integer(8)));
				row.set("GPO_COUNT", (Integer)hash.get(new Integer(12)));
				int		size	=	lisADObjects.size();
				// Each element must itself be a List of Rows, or the cast throws and the generic
				// catch turns it into code 1001.
				for(int i=0 ; i<size ; i++){
					List perList	=	(List)lisADObjects.get(i);
					perList.add(row);
					lisRet.add(perList);
				}
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
				return lisRet;
			}catch (Exception ex) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured!!", ex);
				throw new SyMException(1001 , ex);
			}
		}
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		return	lisADObjects;
	}
	
	/**
	 * Walks the DC list from getDCDetails in order and asks WinAccessProvider for each
	 * COMPUTER_NAME's role; the first DC reporting PrimaryDomainController wins. A SyMException
	 * from the listing or the role lookup is logged and swallowed, so null means either failure or
	 * no match.
	 */
	private String getPDCName(String netBIOSName){
		String sourceMethod	=	"getPDCName";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		try {
			List 	lisDCs	=	getDCDetails(netBIOSName);
			if(lisDCs != null) {
				int 	size	=	lisDCs.size();
				
				for(int i=0 ; i<size ; i++) {
					Properties props	=	(Properties)lisDCs.get(i);
					SyMLogger.debug(logger, sourceClass, sourceMethod, "DC Props : {0}", new Object[]{props});
					if(props != null) {
						String dcName	=	props.getProperty("COMPUTER_NAME");
						if(dcName != null) {
							String		role	=	WinAccessProvider.getInstance().getServerRole(dcName);
							
							if(role != null) {
								SyMLogger.debug(logger, sourceClass, sourceMethod, "DC Role : {0}", new Object[]{role});
								// An exact, case-sensitive comparison; a role string differing
								// only in case does not match.
								if(role.compareTo("PrimaryDomainController") == 0) {
									SyMLogger.debug(logger, sourceClass, sourceMethod, "Domain : {0} \t --> PDC : {1}", new Object[]{netBIOSName, dcName});
									return dcName;
								}
							} else {
								SyMLogger.debug(logger, sourceClass, sourceMethod, "Fetching Role failed for : "+dcName);
							}
						}
					}
				}
			}
		} catch (SyMException ex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured : ", ex);
		}
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		return null;
	}
	
	/**
	 * This function fetches modified AD objects i.e. objects modified after nModifiedTime.
	 * 
	 * @param netBIOSName		Domain NetBIOS Name
	 * @param nResType			Resource Type
	 * @param strGUID			GUID of the AD object on which to search for modified data.
	 * @param nModifiedTime		Time represented in java format (long). 
	 * 
	 * @return List of Rows of required representation of AD Object containing all required details
	 * 			which can be persisted to DB.
	 * @throws SyMException
	 */
	public List getModifiedADObjectDetails(String netBIOSName, int nResType, String strGUID, long nModifiedTime) throws SyMException {
		
		String sourceMethod	=	"getModifiedADObjectDetails";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		// Same level rule as getADObjectDetails: 3 for type 4 and 2 for the rest.
		int		nSearchLevel	=	2;
		if(nResType == 4) {
			nSearchLevel	=	3;
		}
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling the generic function!!");
		List lisFetchedData	=	new ArrayList();
		// Types 8, 11 and 10 go to getOtherADObjectDetails. With a nonzero time type 11 reaches
		// that method's unsupported branch and throws 1001, while time 0 gives a full fetch for
		// all three. In getADObjectDetails, types 8 and 11 take the generic path instead.
		if ((nResType == 8) || (nResType == 11) || (nResType == 10)) {
			lisFetchedData	=	getOtherADObjectDetails(netBIOSName, nResType, strGUID, nModifiedTime);
			return(lisFetchedData);
		} 			
		else if ((nResType == 2) || (nResType == 1) || (nResType == 5) || (nResType == 4) || (nResType == 6) || (nResType == 9) || (nResType == 7) || (nResType == 12)){
			// The modified time is forwarded so the generic fetch can restrict results to objects
			// changed after it.
			lisFetchedData = getADObjectsFromNative(netBIOSName, nResType, strGUID, null, nSearchLevel, nModifiedTime);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from generic function!!");
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "Resource Type : "+nResType);
			SyMLogger.info(logger, sourceClass, sourceMethod, "No. of fetched modified Objects : "+lisFetchedData.size());
			
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling convertor method!!");
			ADObjectsConvertor obj = new ADObjectsConvertor();
			// Unlike getADObjectDetails, no ADDomainInfo row is appended for type 5 on this path.
			List lisADObjects = obj.convertToListOfRows(netBIOSName,nResType,lisFetchedData);
			
			SyMLogger.debug(logger, sourceClass, sourceMethod, "No. of converted modified Objects : {0}", new Object[]{lisADObjects.size()});
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Converted modified Objects : {0}", new Object[]{lisADObjects.size()});
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from convertor method!!");
			
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
			return lisADObjects;
		} else {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Data cannot be fetched for given resource type : "+nResType);
			throw new SyMException(1001, new Exception("Data cannot be fetched for given resource type : "+nResType));
		}
	}
	
	/**
	 * Returns raw native results, with no row conversion, for the same eight types
	 * getModifiedADObjectDetails handles generically. It goes through getSoMADObjectsFromNative
	 * with the caller's attribute list, and the search level is fixed at 2, type 4 included. Other
	 * types throw 1001.
	 */
	public List getModifiedADDetails(String netBIOSName, int nResType, List attributeList, String strGUID, long nModifiedTime) throws SyMException {

		String 	sourceMethod	=	"getModifiedADDetails";
		List	lisFetchedData	=	new ArrayList();
		if ((nResType == 2) || (nResType == 1) || (nResType == 5) || (nResType == 4) || (nResType == 6) || (nResType == 9) || (nResType == 7) || (nResType == 12)) {
			lisFetchedData	= getSoMADObjectsFromNative(netBIOSName, nResType, strGUID, attributeList, 2, nModifiedTime);
		} else {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Data cannot be fetched for given resource type : "+nResType);
			throw new SyMException(1001, new Exception("Data cannot be fetched for given resource type : "+nResType));
		}
		return lisFetchedData;
	}
	
	/**
	 * This function returns all the child objects of the given AD type resource.
	 * 
	 * @param netBIOSName
	 * @param childrenResType
	 * @param strParentGUID
	 * @return List containing all required details of search result with it's 
	 * 			required AD attributes inside a DTO.
	 * 
	 * @throws SyMException
	 */
	public List getADObjects(String netBIOSName, int childrenResType, String strParentGUID) throws SyMException {
		
		// Only the NetBIOS name is checked here. A null strParentGUID is passed on to the
		// five-argument getADObjects with every attribute of the child type and search level 2.
		if (netBIOSName == null) {
			SyMLogger.warning(logger, sourceClass, "getADObjects", "NetBIOS name sent is null");
			throw new SyMException(1001, new Exception("NetBIOS name cannot be null"));
		}
		List lisAttributes	= 	adAccessUtil.getAttributes(childrenResType);
		
		return getADObjects(netBIOSName, childrenResType, strParentGUID, lisAttributes, 2);
	}
	
	/**
	 * This function retrieves the specific object details from AD using GUID. 
	 * If no attributes-list is sent, all attributes of the given resource type are fetched.
	 * 
	 * @param netBIOSName
	 * 
	 * @param strADObjectGUID		AD Object GUID
	 * @param nGUIDResourceType		To which type of object does the above GUID belong.
	 * @param lisAttributes	AD atributes required from the above GUID
	 * 
	 * @return Properties containing required details of the object.
	 * @throws SyMException
	 */
	@Override
	public Properties getThisADObjectByGUID(String netBIOSName, String strADObjectGUID, int nGUIDResourceType, List lisAttributes) throws SyMException {
		String sourceMethod	=	"getThisADObjectByGUID";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		if (netBIOSName == null) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "NetBIOS name sent is null");
			throw new SyMException(1001, new Exception("NetBIOS name cannot be null"));
		}
		
		DomainInfo	domainObj	= new DomainInfo(netBIOSName);
		// Check credentials
		try {
			if(domainObj.validateDomainInfoObject()) {
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain info object contains required data for AD binding!!");
			}
		} catch (SyMException ex) {
			throw ex;
		}
		
		// The filter depends only on the type; the GUID-based search base is what picks out the
		// entry.
		String strFilter	= adAccessUtil.getADSearchFilter(nGUIDResourceType);

		if(strFilter == null) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "AD object filter not present for given resource type : "+nGUIDResourceType);
			throw new SyMException(1001, new Exception("AD Object Search Filter is null"));
		}

		String strLdapPath = domainObj.getLdapPathWithGUID(strADObjectGUID);
		String strBindUserName = domainObj.getBindFormatUserName();
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "LdapPath : {0}", new Object[]{strLdapPath});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "UserName : {0}", new Object[]{strBindUserName});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Filter used : {0}", new Object[]{strFilter});
		
		// A null or empty attribute list is replaced with every attribute of the type, so callers
		// may pass either to mean "all".
		if((lisAttributes == null) || (lisAttributes.size() == 0)){
			lisAttributes	=	adAccessUtil.getAttributes(nGUIDResourceType);			
		}	
		
		int		nSearchLevel	=	2;
		
		if(nGUIDResourceType == 4) {
			nSearchLevel	=	3;
		}
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Native function called!!");
		
		List lisFetchedData = new ArrayList();
		
		try {
			lisFetchedData = ApiFactoryProvider.getADAccessAPI().nativeGetADObjects(domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, lisAttributes, strFilter, nSearchLevel, domainObj.isSSL, domainObj.portNo);
		} catch (SyMException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching data from native!!", ex);
			throw ex;
		}
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Native function returned!!");
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Resource Type : {0}", new Object[]{nGUIDResourceType});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "List of fetched This data  : {0}", new Object[]{lisFetchedData});
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		
		// Only the first hit is returned. Extra hits are ignored, and no hit gives null rather
		// than an exception; getScopeDNs relies on that null to skip GUIDs.
		if(lisFetchedData.size() > 0) {
			return (Properties)lisFetchedData.get(0);
		}
		SyMLogger.warning(logger, sourceClass, sourceMethod, "Required data not present in AD!!");
		return null;
	}
	
	/**
	 * To get required details of a computer's Properties by giving its dns name.
	 * 
	 * @param netBIOSName
	 * @param compDNSName
	 * @param lisAttributes
	 * 
	 * @return Properties of the computer
	 * @throws SyMException
	 */
	public Properties getComputerByDNSName(String netBIOSName, String compDNSName, List lisAttributes) throws SyMException {
		// Passes a null customerID, so DomainInfo is resolved from the NetBIOS name alone.
		return getComputerByDNSName(netBIOSName, compDNSName, lisAttributes, null);
	}
	
	
	/**
	 * To get required details of a computer's Properties by giving its dns name.
	 * 
	 * @param netBIOSName
	 * @param compDNSName
	 * @param lisAttributes
	 * @param customerID
	 * 
	 * @return Properties of the computer
	 * @throws SyMException
	 */
	public Properties getComputerByDNSName(String netBIOSName, String compDNSName, List lisAttributes, Long customerID) throws SyMException {
		
		String sourceMethod	=	"getComputerByDNSName";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		if (netBIOSName == null) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "NetBIOS name sent is null");
			throw new SyMException(1001, new Exception("NetBIOS name cannot be null"));
		}
		
		// The customerID is handed to DomainInfo, so the same NetBIOS name can resolve to
		// different stored domains for different customers.
		DomainInfo	domainObj	= new DomainInfo(netBIOSName, customerID);
		// Check credentials
		if(domainObj.validateDomainInfoObject()) {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain info object contains required data for AD binding!!");
		}
	
		// The DNS name is escaped before it goes into the filter, so characters such as * or (
		// match literally instead of changing the filter: pc*1 becomes dnsHostName=pc\2a1. A null
		// name yields the text null in the filter, because escapeLdapFilterValue returns null and
		// string concatenation prints it.
		String strFilter		=	"(&(objectCategory=computer)(dnsHostName="+escapeLdapFilterValue(compDNSName)+"))";
	
		String strLdapPath		=	domainObj.getLdapPath();
		String strBindUserName	=	domainObj.getBindFormatUserName();
		
		
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "LdapPath : {0}", new Object[]{strLdapPath});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "UserName : {0}", new Object[]{strBindUserName});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Filter used : {0}", new Object[]{strFilter});
		
		if((lisAttributes == null) || (lisAttributes.size() == 0)){
			// Attributes of type 1 are the default, matching the computer objectCategory in the
			// filter.
			lisAttributes	=	adAccessUtil.getAttributes(1);			
		}	
		
		int		nSearchLevel	=	2;
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Native function called!!");
		List lisFetchedData = new ArrayList();
		try {
			lisFetchedData = ApiFactoryProvider.getADAccessAPI().nativeGetADObjects(domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, lisAttributes, strFilter, nSearchLevel, domainObj.isSSL, domainObj.portNo);
		} catch (SyMException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching data from native!!", ex);
			throw ex;
		}
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Native function returned!!");
		SyMLogger.debug(logger, sourceClass, sourceMethod, "List of fetched computer data  : {0}", new Object[]{lisFetchedData});
		
		// No match gives null, which getDNList treats as "not found" and getDNForComputerDNS uses
		// to trigger its short-name retry.
		if(lisFetchedData.size() <= 0) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Required data not present in AD!!");
			return null;
		}
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		Properties propRet	=	(Properties)lisFetchedData.get(0);
		return propRet;
	}	
	
	// Escapes characters that have a special meaning inside an LDAP search filter value.
	private static String escapeLdapFilterValue(String value) {
		if(value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for(int i=0 ; i<value.length() ; i++) {
			char ch = value.charAt(i);
			// Each special character becomes a backslash plus its two-digit hex code, and every
			// other character is copied unchanged. The input is scanned once with no check for
			// earlier escaping, so a(b) becomes a\28b\29 and x\y becomes x\5cy.
			switch(ch) {
				case '\\':
					sb.append("\\5c");
					break;
				case '*':
					sb.append("\\2a");
					break;
				case '(':
					sb.append("\\28");
					break;
				case ')':
					sb.append("\\29");
					break;
				case '\0':
					sb.append("\\00");
					break;
				default:
					sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Fetches raw native results with a search base chosen in this order: the GUID's entry, the
	 * Configuration partition for type 4 when no GUID is given, or the domain root. An empty
	 * attribute list is filled with every attribute of the type. A zero time selects the type
	 * filter and nativeGetADObjects; any other time selects a time-based filter and
	 * nativeGetModifiedADObjects, which also receives the raw time.
	 */
	private List getSoMADObjectsFromNative(String netBIOSName, int nResType, String strGUID, List lisAttributes, int nSearchAllLevel, long nModifiedTime) throws SyMException {
		
		String sourceMethod	=	"getADObjectsFromNative";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		DomainInfo	domainObj	= new DomainInfo(netBIOSName);
		// Check credentials
		if(domainObj.validateDomainInfoObject()) {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain info object contains required data for AD binding!!");
		}
		
		if((lisAttributes == null) || (lisAttributes.size() == 0)){
				//-- Fill it out with all the attrribs
			SyMLogger.warning(logger, sourceClass, sourceMethod, "AD Attribute list is empty. So filling with all attributes of resource type : "+nResType);	
			try {
				lisAttributes	= adAccessUtil.getAttributes(nResType);
			}
			catch(SyMException ex) {
				throw ex;
			}
		}
		String strFilter	=	null;
		// Zero means "no time"; any other value, negative ones included, selects the time-based
		// filter.
		if(nModifiedTime == 0) {
			//If Modified Time is empty, ignore it
			strFilter	=	adAccessUtil.getADSearchFilter(nResType);
		}else{
			// The time filter is built from the time alone, using a fresh ADAccessUtil, without
			// nResType.
			strFilter	=	(new ADAccessUtil()).getSoMADSearchFilterWithTime(nModifiedTime);
		}
	
		String strLdapPath;
		if(strGUID != null) {
			strLdapPath		=	domainObj.getLdapPathWithGUID(strGUID);
		}
		else{
			// Without a GUID, resource type 4 is searched under the Configuration partition
			if(nResType == 4 && domainObj.strDomainName!=null){
				if(domainObj.strDCName != null){
					strLdapPath = "LDAP://"+domainObj.strDCName+"/CN=Configuration,DC=";
				}else{
					strLdapPath = "LDAP://CN=Configuration,DC=";
				}
				strLdapPath = strLdapPath+domainObj.strDomainName.replace(".", ",DC=");
			}else{
				strLdapPath		=	domainObj.getLdapPath();
			}
		}
		String strBindUserName	=	domainObj.getBindFormatUserName();
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "LdapPath : {0}", new Object[]{strLdapPath});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "UserName : {0}", new Object[]{strBindUserName});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Filter used : {0}", new Object[]{strFilter});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "AD Attributes list : {0}", new Object[]{lisAttributes});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling native function!!");
		
		List lisADObjects = new ArrayList();
		if(nModifiedTime == 0) {
			// Exceptions from either native fetch are not caught here and reach the caller
			// unchanged.
			lisADObjects = ApiFactoryProvider.getADAccessAPI().nativeGetADObjects(domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, lisAttributes, strFilter, nSearchAllLevel, domainObj.isSSL, domainObj.portNo);
		} else {
			lisADObjects = ApiFactoryProvider.getADAccessAPI().nativeGetModifiedADObjects(domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, lisAttributes, strFilter, nSearchAllLevel, nModifiedTime, domainObj.isSSL, domainObj.portNo);
		}
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from native function!!");
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Fetched data : {0}", new Object[]{lisADObjects});
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Resource Type  : "+nResType);
		SyMLogger.info(logger, sourceClass, sourceMethod, "No. of retrieved AD objects : "+lisADObjects.size());
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		
		return lisADObjects;
	}
	
	
	/**
	 * 
	 * @param netBIOSName : Domain name to get Maximum password age of the domain.
	 * @param strDomainGUID
	 * @return Maximum password age
	 * @throws SyMException 
	 */
	public Long getMaxPwdAge(String netBIOSName, String strDomainGUID) throws SyMException{
		String sourceMethod	=	"getMaxPwdAge";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		DomainInfo	domainObj	= new DomainInfo(netBIOSName);
		if(domainObj.validateDomainInfoObject()) {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain credentials are valid.");
		}
		String strLdapPath = null;
		// A given GUID makes that entry the search base; otherwise the domain root is used.
		if(strDomainGUID != null) {
			strLdapPath	=	domainObj.getLdapPathWithGUID(strDomainGUID);
		}
		else{
			strLdapPath		=	domainObj.getLdapPath();
		}
		String strBindUserName	=	domainObj.getBindFormatUserName();
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Ldap Path : {0}", new Object[]{strLdapPath});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "User name : {0}", new Object[]{strBindUserName});
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling the native function!!");
		// This native method declares no exception, and its Long result is returned exactly as
		// received.
		Long objMaxPwdAge	=	nativeGetMaxPwdAge(domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, domainObj.isSSL, domainObj.portNo);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Returning from the native function!!");
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "NetBIOS Name : {0}", new Object[]{domainObj.strNetBIOSName});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Maximum password age : {0}", new Object[]{objMaxPwdAge});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		return objMaxPwdAge;
	}
	private native Long nativeGetMaxPwdAge(String strDCName, String strLdapPath, String strBindUserName, String strPassword, boolean isSSL, int portNo);
	
	/*******************************************  SUBNET, PRINTER and FSP methods ************************************************/
	
	private List getOtherADObjectDetails(String netBIOSName, int nResType, String strParentGUID, long nModifiedTime) throws SyMException {
		
		String sourceMethod	=	"getOtherADObjectDetails";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		DomainInfo	domainObj	= new DomainInfo(netBIOSName);
		if(domainObj.validateDomainInfoObject()) {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain credentials are valid.");
		}
			
		String strLdapPath;
		// Without a parent GUID the whole domain root is searched.
		if(strParentGUID != null) {
			strLdapPath		=	domainObj.getLdapPathWithGUID(strParentGUID);
		}
		else {
			strLdapPath		=	domainObj.getLdapPath();
		}
		
		String strBindUserName	=	domainObj.getBindFormatUserName();
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Ldap Path : {0}", new Object[]{strLdapPath});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "User Name : {0}", new Object[]{strBindUserName});
		
		List lisADObjects = new ArrayList();
		if(nModifiedTime == 0) {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Getting ALL the object details for resource type : {0}", new Object[]{nResType});
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling the native function!!");
			if(nResType == 8) { 
				lisADObjects	=	nativeGetPrinterDetails(domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, domainObj.isSSL, domainObj.portNo);
			} else if(nResType == 11) {		
				lisADObjects	=	nativeGetFSPDetails(domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, domainObj.isSSL, domainObj.portNo);
			} else if(nResType == 10) {			
				lisADObjects	=	nativeGetSubnetDetails(domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, domainObj.isSSL, domainObj.portNo);
			} else {
				SyMLogger.warning(logger, sourceClass, sourceMethod, "API not present for given resource type : "+nResType);
				throw new SyMException(1001, new Exception("API not present for given resource type : "+nResType));
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from native function!!");
		} else {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Getting the MODIFIED object details for resource type : {0}", new Object[]{nResType});
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling the native function!!");
			
			// The time is converted once, before the type check, so an unsupported type still
			// costs one conversion before throwing.
			String	strModifiedTime	=	WinAccessProvider.getInstance().getGMTString(nModifiedTime);
			
			if(nResType == 8) { 
				lisADObjects	=	nativeGetModifiedPrinterDetails(domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, strModifiedTime, domainObj.isSSL, domainObj.portNo);
			} else if(nResType == 10) {			
				lisADObjects	=	nativeGetModifiedSubnetDetails(domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, strModifiedTime, domainObj.isSSL, domainObj.portNo);
			} else {
				SyMLogger.warning(logger, sourceClass, sourceMethod, "API not present for given resource type : "+nResType);
				throw new SyMException(1001, new Exception("API not present for given resource type : "+nResType));
			}
			
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from native function!!");
		}
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Fetched data : {0}", new Object[]{lisADObjects});
		SyMLogger.info(logger, sourceClass, sourceMethod, "Resource type : "+nResType); 
		SyMLogger.info(logger, sourceClass, sourceMethod, "No. of retrieved AD objects : "+lisADObjects.size());
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Adding Resource row to the list");

		// A null or empty result skips addResourceRow and is returned as it is.
		if((lisADObjects != null) && (lisADObjects.size() > 0)) {
			lisADObjects	=	addResourceRow(netBIOSName, lisADObjects, nResType);
		}
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "ADObjects with resource row : {0}", new Object[]{lisADObjects});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		return lisADObjects;
	}
	
	/**
	 * Full-fetch and modified-fetch natives chosen by getOtherADObjectDetails; the modified ones
	 * take the getGMTString text rather than the raw long.
	 */
	private	native List nativeGetPrinterDetails(String strDCName, String strLdapPath, String strBindUserName, String strPassword, boolean isSSL, int portNo) throws SyMException;	
	private	native List nativeGetModifiedPrinterDetails(String strDCName, String strLdapPath, String strBindUserName, String strPassword, String strModifiedTime, boolean isSSL, int portNo) throws SyMException;
	private	native List nativeGetFSPDetails(String strDCName, String strLdapPath, String strBindUserName, String strPassword, boolean isSSL, int portNo) throws SyMException;
	private	native List nativeGetSubnetDetails(String strDCName, String strLdapPath, String strBindUserName, String strPassword, boolean isSSL, int portNo) throws SyMException;
	private native List nativeGetModifiedSubnetDetails(String strDCName, String strLdapPath, String strBindUserName, String strPassword, String strModifiedTime, boolean isSSL, int portNo) throws SyMException;
	
	
	/**
	 * Sets DOMAIN_NETBIOS_NAME and RESOURCE_TYPE on the first Row of every inner list, in place,
	 * and copies the inner lists into a new outer list in the same order. Each inner list must
	 * hold at least one element, or get(0) throws; a null first element is logged and that list is
	 * kept unchanged.
	 */
	private List addResourceRow(String strNetBIOSName, List lisADObjects, int nResType) throws SyMException {
		String	sourceMethod	=	"addResourceRow";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		List lisRetObjects = new ArrayList();

		int size = lisADObjects.size();
		
		for(int index = 0; index < size; index++) {
			List    innerList = (List)lisADObjects.get(index);

			Row resRow = (Row)innerList.get(0);
			if(resRow != null) {
				resRow.set("DOMAIN_NETBIOS_NAME", strNetBIOSName);
				resRow.set("RESOURCE_TYPE", nResType);
			}
			else
			{
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Resource row not present for list index : "+index);
			}
			
			lisRetObjects.add(innerList);
		}
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		return lisRetObjects;
	}

	// SUBNET,PRINTER and FSP --- END ----
	
	public List getChildren(String netBIOSName, int nResType, String strParentGUID) throws SyMException{
		String sourceMethod	=	"getChildren";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		DomainInfo	domainObj	= new DomainInfo(netBIOSName);
		if(domainObj.validateDomainInfoObject()) {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain credentials are valid.");
		}
		
		// The null parent check runs after domain validation, so a bad domain is reported before a
		// missing GUID; a missing GUID gives code 1002.
		if(strParentGUID == null) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Parent GUID is null!!");
			throw new SyMException(1002, new Exception("Parent GUID cannot be null!!"));
		}
		
		String strLdapPath = domainObj.getLdapPathWithGUID(strParentGUID);
		String strBindUserName = domainObj.getBindFormatUserName();
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Ldap Path : {0}", new Object[]{strLdapPath});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "User Name : {0}", new Object[]{strBindUserName});
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling the native function!!");
		// nResType goes straight to the native call rather than being turned into a filter here.
		List lisChildObjects = nativeGetChildren(domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, nResType, domainObj.isSSL, domainObj.portNo);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from native function!!");
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Fetched data : {0}", new Object[]{lisChildObjects});
		SyMLogger.info(logger, sourceClass, sourceMethod, "Resource type : "+nResType);
		SyMLogger.info(logger, sourceClass, sourceMethod, "No. of fetched data : "+lisChildObjects.size());
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		return lisChildObjects;
	}
	
	private native List nativeGetChildren(String strDCName, String strLdapPath, String strBindUserName, String strPassword, int nResType, boolean isSSL, int portNo) throws SyMException;
	
	
	
	public Hashtable getADObjectsInSite(String netBIOSName, int nResType) throws SyMException
	{
		String sourceMethod	=	"getADObjectsInSite";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		// Only type 10, which calls nativeGetSubnetToSite, and type 3, which calls
		// nativeGetDCToSite, are accepted; anything else throws 1001 before the domain is loaded.
		if((nResType != 3) && (nResType != 10)){
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Only SUBNETs/DCs can be fetched using this function!!");
			throw new SyMException(1001, new Exception("Given resource : "+nResType+" cannot be fetched using this function!!"));			
		}
		
		
		DomainInfo	domainObj	= new DomainInfo(netBIOSName);
		if(domainObj.validateDomainInfoObject()) {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain credentials are valid.");
		}
			
		String strLdapPath = null;
		if((domainObj.strDCName != null) && (domainObj.strDomainName != null)) {
			strLdapPath = "LDAP://"+domainObj.strDCName+"/CN=Configuration,DC="+domainObj.strDomainName.replace(".", ",DC=");
		}
		if((strLdapPath == null) && (domainObj.strDomainName != null)) {
			strLdapPath = "LDAP://CN=Configuration,DC="+domainObj.strDomainName.replace(".", ",DC=");
		}
		
		String strBindUserName = domainObj.getBindFormatUserName();
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Ldap Path : {0}", new Object[]{strLdapPath});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "User Name : {0}", new Object[]{strBindUserName});
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling the native function!!");
		Hashtable	hashADObjects = new Hashtable();
		if(nResType == 10) {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling native function to fetch SUBNETS in SITE");
			
			hashADObjects	=	nativeGetSubnetToSite(domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, domainObj.isSSL, domainObj.portNo);
		} else {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling native function to fetch DCs in SITE");
			hashADObjects	=	nativeGetDCToSite(domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, domainObj.isSSL, domainObj.portNo);			
		}
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from native function!!");
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Fetched data : {0}", new Object[]{hashADObjects});
		SyMLogger.info(logger, sourceClass, sourceMethod, "No. of fetched data : "+hashADObjects.size());
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Leaving the function!!");
		return hashADObjects;
	}
	
	private native Hashtable nativeGetSubnetToSite(String strDCName, String strLdapPath, String strBindUserName, String strPassword, boolean isSSL, int portNo) throws SyMException;
	private native Hashtable nativeGetDCToSite(String strDCName, String strLdapPath, String strBindUserName, String strPassword, boolean isSSL, int portNo) throws SyMException;
	
	
	public Hashtable getPwdStrength(String netBIOSName) throws SyMException
	{
		String sourceMethod	=	"getPwdStrength";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		DomainInfo	domainObj	= new DomainInfo(netBIOSName);
		if(domainObj.validateDomainInfoObject()) {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain credentials are valid.");
		}
		
		// The domain root is the search base and no filter is built here; the native side decides
		// what to read.
		String strLdapPath = domainObj.getLdapPath();
		String strBindUserName = domainObj.getBindFormatUserName();
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Ldap Path : {0}", new Object[]{strLdapPath});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "User Name : {0}", new Object[]{strBindUserName});
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling the native function!!");
		Hashtable	hashPwdStrength	=	nativeGetPwdStrength(domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, domainObj.isSSL, domainObj.portNo);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from native function!!");
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Fetched data : {0}", new Object[]{hashPwdStrength});
		SyMLogger.info(logger, sourceClass, sourceMethod, "No. of fetched Pwd Strength data : "+hashPwdStrength.size());
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		return hashPwdStrength;
	}
	
	private native Hashtable nativeGetPwdStrength(String strDCName, String strLdapPath, String strBindUserName, String strPassword, boolean isSSL, int portNo) throws SyMException;

	
	public List getGroupMemberDetails(String netBIOSName, String strGroupName, int nResourceType) throws SyMException
	{
		String sourceMethod = "getGroupMemberDetails";
		SyMLogger.info(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		
			
		// Both argument checks run before DomainInfo is loaded, so bad input fails with 1001
		// without any database or directory access. Only types 2, 1 and 111 are accepted.
		if(strGroupName == null) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Group name is null!!");
			throw new SyMException(1001, new Exception("Group name cannot be null!!"));
		}
		
		if((nResourceType != 2) && (nResourceType != 1) && (nResourceType != 111)) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Group member details cannot be fetched for given type : "+nResourceType);
			throw new SyMException(1001, new Exception("Group member details cannot be fetched for given type : "+nResourceType));
		}
		
		// Check for credentials
		DomainInfo	domainObj	= new DomainInfo(netBIOSName);
		if(domainObj.validateDomainInfoObject()) {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain credentials are valid.");
		}
		
		String strLdapPath = "LDAP://"+domainObj.strDCName;
		
		String strBindUserName = domainObj.getBindFormatUserName();
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Ldap Path : {0}", new Object[]{strLdapPath});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "User Name : {0}", new Object[]{strBindUserName});
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling the native function!!");
		List lisGroupMembers = nativeGetGroupMemberDetails(domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, strGroupName, nResourceType, domainObj.isSSL, domainObj.portNo);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from native function!!");
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Fetched data : {0}", new Object[]{lisGroupMembers});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Fetched data size : "+lisGroupMembers.size());
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Leaving the function!!");
		
		return lisGroupMembers;
	}	
	
	private native List nativeGetGroupMemberDetails(String strDCName, String strLdapPath, String strBindUserName, String strPassword, 
													String strGroupName, int nResourceType, boolean isSSL, int portNo) throws SyMException;
	
	
	public List getDCUserDetails(String netBIOSName, String strDCName, String strParentGUID) throws SyMException
	{
		String sourceMethod	=	"getDCUserDetails";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");

		// Delegates with time 0, which makes the private overload call the full-fetch native
		// method.
		List lisDCUsers = getDCUserDetails(netBIOSName, strDCName, strParentGUID, 0);
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Fetched data : {0}", new Object[]{lisDCUsers});
		SyMLogger.info(logger, sourceClass, sourceMethod, "No. of fetched DC User data : "+lisDCUsers.size());
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		return lisDCUsers;
	}
	
	public List getModifiedDCUserDetails(String netBIOSName, String strDCName, String strParentGUID, long nModifiedTime) throws SyMException
	{
		String sourceMethod	=	"getModifiedDCUserDetails";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");

		// A zero nModifiedTime here behaves the same as getDCUserDetails, since the private
		// overload treats 0 as "fetch all".
		List lisModifiedDCUsers = getDCUserDetails(netBIOSName, strDCName, strParentGUID, nModifiedTime);
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Fetched data : {0}", new Object[]{lisModifiedDCUsers});
		SyMLogger.info(logger, sourceClass, sourceMethod, "No. of fetched MODIFIED DC User data : "+lisModifiedDCUsers.size());
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		return lisModifiedDCUsers;
	}
	
	/**
	 * The native calls use the caller's strDCName, not the stored DC name, while credentials, SSL
	 * and port still come from DomainInfo. A zero time fetches all users; otherwise the native
	 * method receives both the raw long and its getGMTString text.
	 */
	private List getDCUserDetails(String netBIOSName, String strDCName, String strParentGUID, long nModifiedTime) throws SyMException
	{
		String sourceMethod	=	"getDCUserDetails";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		DomainInfo	domainObj	= new DomainInfo(netBIOSName);
		if(domainObj.validateDomainInfoObject()) {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain credentials are valid.");
		}
					
		String strLdapPath = null;
		if(strParentGUID != null) {
			strLdapPath	=	domainObj.getLdapPathWithGUID(strParentGUID);
		}
		else {
			strLdapPath		=	domainObj.getLdapPath();
		}
		
		String strBindUserName	=	domainObj.getBindFormatUserName();
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Ldap Path : {0}", new Object[]{strLdapPath});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "User Name : {0}", new Object[]{strBindUserName});

		SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling the native function!!");
		List lisDCUsers = new ArrayList();
		
		if(nModifiedTime == 0) {				
			lisDCUsers = nativeGetDCUserDetails(strDCName, strLdapPath, strBindUserName, domainObj.strPassword, domainObj.isSSL, domainObj.portNo);
		} else {
			lisDCUsers = nativeGetModifiedDCUserDetails(strDCName, strLdapPath, strBindUserName, domainObj.strPassword, nModifiedTime, WinAccessProvider.getInstance().getGMTString(nModifiedTime), domainObj.isSSL, domainObj.portNo);
		}
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from native function!!");
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Fetched data : {0}", new Object[]{lisDCUsers});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		
		return lisDCUsers;
	}
	
	private native List nativeGetDCUserDetails(String strDCName, String strLdapPath, String strBindUserName, String strPassword, boolean isSSL, int portNo) throws SyMException;
	private native List nativeGetModifiedDCUserDetails(String strDCName, String strLdapPath, String strBindUserName, String strPassword, long nModifiedTime, String strModifiedTime, boolean isSSL, int portNo) throws SyMException;
	
	
	public Hashtable getDCRoles(String netBIOSName) throws SyMException
	{
		String sourceMethod	=	"getDCRoles";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		DomainInfo	domainObj	= new DomainInfo(netBIOSName);
		if(domainObj.validateDomainInfoObject()) {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain credentials are valid.");
		}
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Fetching roles for DC Name : "+domainObj.strDCName);
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling the native function!!");
		// Passes the plain stored user name and the domain name, not getBindFormatUserName or an
		// LDAP path, and no SSL flag or port; getDCDetails follows the same pattern.
		Hashtable	hashDCRoles	=	nativeGetDCRoles(domainObj.strDomainName, domainObj.strDCName, domainObj.strUserName, domainObj.strPassword);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from native function!!");
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Fetched DC Roles : {0}", new Object[]{hashDCRoles});
		SyMLogger.info(logger, sourceClass, sourceMethod, "No. of DC Roles : "+hashDCRoles.size());
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		return hashDCRoles;
	}
	
	private native Hashtable nativeGetDCRoles(String strDomainName, String strDCName, String strUserName, String strPassword) throws SyMException;
	
	
	public List getSRVRecords(String netBIOSName) throws SyMException
	{
		String sourceMethod	=	"getSRVRecords";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		DomainInfo	domainObj	= new DomainInfo(netBIOSName);
		if(domainObj.validateDomainInfoObject()) {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain credentials are valid.");
		}
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Fetching SRV Records for : "+netBIOSName);
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling the native function!!");
		// Only the DC name is passed; no stored credentials are used for this lookup.
		List lisSRVRecords	=	nativeGetSRVRecords(domainObj.strDCName);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from native function!!");
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Fetched SRV Records : {0}", new Object[]{lisSRVRecords});
		SyMLogger.info(logger, sourceClass, sourceMethod, "No. of SRV Records : "+lisSRVRecords.size());
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		return lisSRVRecords;
	}
		
	private native List nativeGetSRVRecords(String strDCName) throws SyMException;
	
	
	public boolean isGUIDExists(String netBIOSName, String strGUID) throws SyMException
	{
		String sourceMethod	=	"isGUIDExists";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		// Check for credentials
		DomainInfo	domainObj	= new DomainInfo(netBIOSName);
		if(domainObj.validateDomainInfoObject()) {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain credentials are valid.");
		}
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Checking whether {0} \t is present in {1}", new Object[]{netBIOSName, strGUID});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling the native function!!");
		// No LDAP path is built; the DC, bind user, password and GUID are enough for the native
		// check. A false result is logged at info level, a true one only at debug.
		boolean	bResult	=	nativeIsGUIDExists(domainObj.strDCName, domainObj.getBindFormatUserName(), domainObj.strPassword, strGUID, domainObj.isSSL, domainObj.portNo);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from native function!!");

		if(!(bResult)) {
			SyMLogger.info(logger, sourceClass, sourceMethod, strGUID+" is not present in "+netBIOSName);
		} else {
			SyMLogger.debug(logger, sourceClass, sourceMethod, strGUID+" is present in AD!!");
		}
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		return	bResult;	
	}
	
	private native boolean nativeIsGUIDExists(String strDCName, 
												String strBindUserName, String strPassword, String strGUID, boolean isSSL, int portNo) throws SyMException;
	
	
	/**
	 * Turns the link text from getGPLinks into one Object[4] per link: container GUID, link text
	 * and two Boolean flags. Only types 111, 5, 4 and 6 are accepted; others throw 1001. For each
	 * GUID the link and status parts are split separately and must give the same count, or 1001 is
	 * thrown. An empty table returns an empty list.
	 */
	public List getContainerGPOs(String netBIOSName, int type) throws SyMException
	{
		String sourceMethod	=	"getContainerGPOs";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		
		if((type != 111) && (type != 5) && (type != 4) && (type != 6)){
			SyMLogger.warning(logger, sourceClass, sourceMethod, "GPLinks not available for given resource type : "+type);
			SyMLogger.warning(logger, sourceClass, sourceMethod, "GPLinks is available only for DOMAIN, OU and SITE!!");
			throw new SyMException(1001, new Exception("GPLinks not available for given resource type"));
		}
		
		List containerGPLinks = new ArrayList();
		Hashtable nativehash = getGPLinks(netBIOSName, type);	//Contains guid and the GPLinks corresponding to that guid
		if(nativehash.isEmpty()){
			SyMLogger.warning(logger, sourceClass, sourceMethod, "GPO not present for given resource type : "+type);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
			return containerGPLinks;
		}
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Marlowe : The Container GPOs are "+nativehash);
		List guidList = new ArrayList();
		int hashsize = nativehash.size();
		// Keys are copied out before the loop. Their order follows Hashtable enumeration, which is
		// not fixed, so the output order across GUIDs is not fixed either.
		Enumeration enume = nativehash.keys();
		while(enume.hasMoreElements())
		{
			String hakeysguid = (String) enume.nextElement();			
			guidList.add(hakeysguid);
		}
	    for(int i=0; i<hashsize; i++)
	    {
	    	String guid = (String) guidList.get(i);
	    	String gplinks = (String) nativehash.get(guid);
	    	// A null link value for a GUID is skipped without adding anything.
	    	if(gplinks!=null)
	    	{
	        List listGPLinks = splitGPLinks(gplinks);
	        List listGPLinksStatus = splitGPLinksStatus(gplinks);
	        int size1 = listGPLinks.size();
			int size2 = listGPLinksStatus.size();
			if(size1 != size2){
				throw new SyMException(1001, new Exception("Exception in getContainerGPOs()"));
			}
			if(size1>0 && size2>0)
	        {
	        for(int j=0; j<size1; j++)
	        {
	                Object[] arr = new Object[4];
					arr[0] = guid;
	                arr[1] = (String)listGPLinks.get(j);
	                // new Integer throws NumberFormatException for non-numeric status text; it is
	                // not caught here and reaches the caller.
	                Integer temp = new Integer((String)listGPLinksStatus.get(j));
	                int val = temp.intValue();
	                
	                // 0 gives {true, false}, 1 gives {false, false}, 2 gives {true, true} and 3
	                // gives {false, true}: the first flag is true for even values and the second
	                // for values of 2 or more. Any other number leaves both flags null.
	                if(val == 0){
	                    arr[2] = new Boolean(true);
	                    arr[3] = new Boolean(false);
	                }
	                if(val == 1){
	                    arr[2] = new Boolean(false);
	                    arr[3] = new Boolean(false);
	                }
	                if(val == 2){
	                    arr[2] = new Boolean(true);
	                    arr[3] = new Boolean(true);
	                }
	                if(val == 3){
	                    arr[2] = new Boolean(false);
	                    arr[3] = new Boolean(true);
	                }
	                containerGPLinks.add(arr);
	        }
	        }
			}
	    }
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Container GPLinks : {0}", new Object[]{containerGPLinks});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		return containerGPLinks;
	}
	
	
	/**
	 * Get the hash containing guid and links.
	 * 
	 * @param netBIOSName		DomainName
	 * @param nResType			Type
	 * @return
	 * @throws SyMException
	 */
	public Hashtable getGPLinks(String netBIOSName,int nResType) throws SyMException
	{
		String sourceMethod	=	"getGPLinks";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		// Check for credentials
		DomainInfo	domainObj	= new DomainInfo(netBIOSName);
		if(domainObj.validateDomainInfoObject()) {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain credentials are valid.");
		}
			
		String strLdapPath;
		strLdapPath		=	"LDAP://"+domainObj.strDCName;
		String strBindUserName	=	domainObj.getBindFormatUserName();
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Ldap Path : {0}", new Object[]{strLdapPath});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "User Name : {0}", new Object[]{strBindUserName});
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling the native function!!");
		
		Hashtable	hashGPLinks	=	nativeGetGPLinks(domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword,nResType, domainObj.isSSL, domainObj.portNo);
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from native function!!");
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Fetched data : {0}", new Object[]{hashGPLinks});
		SyMLogger.info(logger, sourceClass, sourceMethod, "No. of GPLinks data : "+hashGPLinks.size());
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		return hashGPLinks;
	}	
	
	private native Hashtable nativeGetGPLinks(String strDCName, String strLdapPath, String strBindUserName, String strPassword, int nResourceType, boolean isSSL, int portNo) throws SyMException;
	
	/**
	 * Cuts each link out of a run of bracketed records: the text starts eight characters after '['
	 * and ends before ';', and the scan resumes three characters past ';'. Trace
	 * "[abcdefghXYZ;0][abcdefghUV;2]" (29 chars): ';' at 12 gives XYZ, 15 is not the length, so
	 * "[abcdefghUV;2]" is scanned next; ';' at 11 gives UV, and 14 equals its length, giving [XYZ,
	 * UV].
	 */
	private List splitGPLinks(String gplinks)throws SyMException
	{
		String sourceMethod = "splitGPLinks";
		List list = new ArrayList();
		int start = 0, end = 0;
		boolean bool = false;
		
		String temp = gplinks;
		while(!(bool) && temp != null){
			start = temp.indexOf("[");
			end = temp.indexOf(";");
			// A missing ';', or one at position 0, ends the scan; a null input gives an empty
			// list.
			if(end<=0)//If brackets not available
				break;
			String gplink1 = temp.substring(start+8, end);
			list.add(gplink1);
			if(end+3 == temp.length()){
				bool = true;
				break;
			}
			else if(end+10 > temp.length()){
				bool = true;
				break;
			}
			temp = temp.substring(end+3, temp.length());
		}
		SyMLogger.debug(logger, sourceClass, sourceMethod, "List of splitted GPLinks : {0}", new Object[]{list});
		return list;
	}

	/**
	 * Uses the same walk keyed on ';' and ']': each status is the text between them, and the scan
	 * resumes one past ']'. On "[abcdefghXYZ;0][abcdefghUV;2]" it yields [0, 2], which
	 * getContainerGPOs pairs by index with the links from splitGPLinks.
	 */
	private List splitGPLinksStatus(String gplinks)throws SyMException
	{
		String sourceMethod = "splitGPLinksStatus";
		List list = new ArrayList();
		int start = 0, end = 0;
		boolean bool = false;
		
		String temp = gplinks;
		while(!(bool) && temp != null){
			start = temp.indexOf(";");
			end = temp.indexOf("]");
			if(end<=0)//If brackets not available
				break;
			String gplink1 = temp.substring(start+1, end);
			list.add(gplink1);
			// ']' as the last character marks the final record.
			if(end+1 == temp.length()){
				bool = true;
				break;
			}
			else if(end+1 > temp.length()){
				bool = true;
				break;
			}
			temp = temp.substring(end+1, temp.length());
		}
		SyMLogger.debug(logger, sourceClass, sourceMethod, "List of splitted GPLink status : {0}", new Object[]{list});
		return list;
	}
	
	
	public List getDCDetails(String netBIOSName) throws SyMException
	{
		String sourceMethod	=	"getDCDetails";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		DomainInfo	domainObj	= new DomainInfo(netBIOSName);
		if(domainObj.validateDomainInfoObject()) {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain credentials are valid.");
		}
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Fetching DC details for : "+domainObj.strDCName);
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling the native function!!");
		// The plain stored user name and the domain name are passed, with no LDAP path; the result
		// may be null, which is why the size is logged only after a null check.
		List lisDCDetails	=	nativeGetDCDetails(domainObj.strDomainName, domainObj.strDCName, domainObj.strUserName, domainObj.strPassword);
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from native function!!");
		SyMLogger.info(logger, sourceClass, sourceMethod, "Fetched DC Details : "+lisDCDetails);
		
		if(lisDCDetails != null) {
			SyMLogger.info(logger, sourceClass, sourceMethod, "No. of DC details : "+lisDCDetails.size());
		}
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		return lisDCDetails;
	}
	
	private native List nativeGetDCDetails(String strDomainName, String strDCName, String strUserName, String strPassword) throws SyMException;
	
	/**
	 * Returns the list of rows including DC status and ADObject details. 
	 * 
	 * @param netBIOSName
	 * @return List containing a list of rows per DC
	 * 
	 * @throws SyMException
	 */
	public List getDomainControllerDetails(String netBIOSName) throws SyMException {
		
		String sourceMethod	=	"getDomainControllerDetails";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		List	lisDCs	=	new ArrayList();
		try {
			// getPDCName also calls this, so both see the same DC list for a domain.
			List lisDCDetails	=	getDCDetails(netBIOSName);
			
			if(lisDCDetails != null) {
				
				int	size	=	lisDCDetails.size();
				
				SyMLogger.debug(logger, sourceClass, sourceMethod, "No. of DC Details received are : "+size);
				for(int i=0 ; i<size ; i++) {
					
					List lisSingleDCRow	= 	new ArrayList();
					
					Properties propSingleDCInfo = (Properties)lisDCDetails.get(i);
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Single DC Details : "+propSingleDCInfo);
					
					String	computerName	=	(String)propSingleDCInfo.get("COMPUTER_NAME");
					
					// Each DC is looked up by name as type 3 from the domain root, since the GUID
					// argument is null.
					List computerInfo	=	getThisADObjectDetails(netBIOSName, 3, null, computerName);
					
					// Only the first object's rows are kept. An empty lookup result makes get(0)
					// throw, and the generic catch turns that into code 1002.
					List temp	=	(List)computerInfo.get(0);
					int nRows	=	temp.size();
					for(int index=0 ; index<nRows ; index++) {
						lisSingleDCRow.add((Row)temp.get(index));
					}
					
					ADObjectsConvertor obj = new ADObjectsConvertor();
					
					Row dcRow = obj.getDomainControllerRow(propSingleDCInfo);
				
					SyMLogger.debug(logger, sourceClass, sourceMethod, "DomainController row : {0}", new Object[]{dcRow});
					
					// The DC row goes last, so each entry is [object rows..., DomainController
					// row].
					lisSingleDCRow.add(dcRow);
					
					SyMLogger.debug(logger, sourceClass, sourceMethod, "DC information row : {0}", new Object[]{temp});
					
					lisDCs.add(lisSingleDCRow);
				} 
			} else {
				// Fallback when the DC list is null: the stored DC name is looked up instead, and
				// its DC row is built from null properties. An empty lookup adds nothing here, so
				// the returned list may be empty.
				SyMLogger.warning(logger, sourceClass, sourceMethod, "DC Details received is null!!");
				
				DomainInfo	domainObj	= new DomainInfo(netBIOSName);
				// Check credentials
				try {
					if(domainObj.validateDomainInfoObject()) {
						SyMLogger.debug(logger, sourceClass, sourceMethod, "Given NetBIOS name exists in DB and is valid");
					}
				} catch (SyMException ex) {
					throw ex;
				}
				
				List computerInfo	=	getThisADObjectDetails(netBIOSName, 3, null, domainObj.strDCName);
				SyMLogger.debug(logger, sourceClass, sourceMethod, "ORSON : {0}", new Object[]{computerInfo});
				if(computerInfo != null && computerInfo.size()>0) {
					System.out.println("Inside here");
					List lisSingleDCRow	= 	new ArrayList();
						
					List temp	=	(List)computerInfo.get(0);
					int nRows	=	temp.size();
					for(int index=0 ; index<nRows ; index++) {
						lisSingleDCRow.add((Row)temp.get(index));
					}
					
					ADObjectsConvertor obj = new ADObjectsConvertor();
					
					Row dcRow = obj.getDomainControllerRow(null);
					SyMLogger.debug(logger, sourceClass, sourceMethod, "DomainController row : {0}", new Object[]{dcRow});
					
					lisSingleDCRow.add(dcRow);
					
					SyMLogger.debug(logger, sourceClass, sourceMethod, "DC information row : {0}", new Object[]{temp});
					
					lisDCs.add(lisSingleDCRow);
				}
			}
		} catch (SyMException ex) {
			// SyMException is rethrown with its own code, while any other exception, such as a
			// cast or index error, becomes code 1002.
			SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException occured.", ex);
			throw ex;
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
			throw new SyMException(1002, ex);
		}
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Total no. of DCs in : "+netBIOSName+" are : "+lisDCs.size());
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");

		return lisDCs;
	}
	
	/**
	 * Returns list containing the converted rows of InActive Computers.
	 * 
	 * @param netBIOSName
	 * @return List 
	 * 
	 */
	public List getInActiveComputers(String netBIOSName) throws SyMException
	{
		String sourceMethod	=	"getInActiveComputers";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		DomainInfo	domainObj	= new DomainInfo(netBIOSName);
		if(domainObj.validateDomainInfoObject()) {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain credentials are valid.");
		}
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling the native function!!");
		
		// The same native method serves both inactive computers and users; false here selects
		// computers, with type 1 attributes and type 1 conversion.
		List	lisComputers	=	nativeGetInActiveComputersOrUsers(domainObj.strDCName, domainObj.getBindFormatUserName(), domainObj.strPassword, 
															   adAccessUtil.getAttributes(1), false, domainObj.isSSL, domainObj.portNo);
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from native function!!");
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Fetched InActive Computers : {0}", new Object[]{lisComputers});
		SyMLogger.info(logger, sourceClass, sourceMethod, "No. of InActive Computers : "+lisComputers.size());
		
		ADObjectsConvertor obj = new ADObjectsConvertor();
		List lisADObjects = obj.convertToListOfRows(netBIOSName,1,lisComputers);
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "No. of converted InActive Computer Objects : {0}", new Object[]{lisADObjects.size()});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Converted InActive Computer Objects : {0}", new Object[]{lisADObjects});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from convertor method!!");
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		return lisADObjects;
	}	

	/**
	 * Returns list containing the converted rows of InActive Users.
	 * 
	 * @param netBIOSName
	 * @return 
	 * 
	 */
	 public List getInActiveUsers(String netBIOSName) throws SyMException
	 {
	 	String sourceMethod	=	"getInActiveUsers";
	 	SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
	 	
	    DomainInfo	domainObj	= new DomainInfo(netBIOSName);
	    if(domainObj.validateDomainInfoObject()) {
	    	SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain credentials are valid.");
	    }
	    
	 	SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling the native function!!");
	    // True selects users, with type 2 attributes and type 2 conversion, mirroring
	    // getInActiveComputers.
	    List	lisUsers	=	nativeGetInActiveComputersOrUsers(domainObj.strDCName, domainObj.getBindFormatUserName(), domainObj.strPassword, 
	    														   adAccessUtil.getAttributes(2), true, domainObj.isSSL, domainObj.portNo);
	    
	 	SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from native function!!");
	    
	 	SyMLogger.debug(logger, sourceClass, sourceMethod, "Fetched InActive Users : {0}", new Object[]{lisUsers});
	 	SyMLogger.info(logger, sourceClass, sourceMethod, "No. of InActive Users : "+lisUsers.size());
	    
	    ADObjectsConvertor obj = new ADObjectsConvertor();
		List lisADObjects = obj.convertToListOfRows(netBIOSName,2,lisUsers);
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "No. of converted InActive User Objects : {0}", new Object[]{lisADObjects.size()});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Converted InActive User Objects : {0}", new Object[]{lisADObjects});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from convertor method!!");
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
	    return lisADObjects;
	}

	private native List nativeGetInActiveComputersOrUsers(String strDCName, String strBindUserName, String strPassword, 
			   List lisAttributes, boolean bIsUsers, boolean isSSL, int portNo);
	
	/**
	 * This function returns distiguished name and GUID for the valueList passed 
	 * 
	 * 
	 */
	public Hashtable getDNForComputerDNS(String strNetBIOSName, int valueType,String valueWithCommaSep,int scopeVlType,List lisScopeGUID) throws SyMException
	{
		String 		sourceMethod	=	"getDNForComputerDNS";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "RECEIVED Scope GUID : "+lisScopeGUID);
		// getStringList trims each comma-separated piece and drops empty ones.
		List			valueList		=	getStringList(valueWithCommaSep);
		
		// Scope DNs are resolved once, before the loop, and shared by every value.
		List 			scopeDN = getScopeDNs(strNetBIOSName, scopeVlType, lisScopeGUID);
		
		Hashtable 		valueDN			=	new Hashtable();
		List			dnList			=	null;
		int 			valueListSize	=	valueList.size();

		List lisAttr = new ArrayList();
		lisAttr.add("distinguishedName");
		lisAttr.add("objectGUID");
		
		for(int i=0 ; i<valueListSize ; i++){
			dnList = null;
			// Type 8 values are used as given and wrapped as {value, value}, with no directory
			// lookup.
			if(valueType == 8){
				dnList = new ArrayList();
				dnList.add(new Object[]{(String)valueList.get(i), (String)valueList.get(i)});
			}else{
				// Each value is first looked up as a computer DNS name, and an exception from that
				// lookup propagates. If nothing matches, the text before the first dot is looked
				// up by name with the type mapped from valueType, so pc1.corp.example.com is
				// retried as pc1. An exception in the retry is logged and treated as not found.
				boolean bIsComputerDNS = true;
				//Assume that it contains computer dns name
				dnList = getDNList(strNetBIOSName, (String)valueList.get(i), valueType, lisAttr, bIsComputerDNS);
				
				if(dnList == null){
					//This means - this is a computer name
					bIsComputerDNS = false;
					try{
						//Split based on dots and get first value, and search for computer 
						String dnsName = (String)valueList.get(i);
						String[] splitedDnsName = dnsName.split("\\.");
						String compName = splitedDnsName[0];
						dnList = getDNList(strNetBIOSName, compName, valueType, lisAttr, bIsComputerDNS);
					}
					catch(Exception ex){
						SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception occured : "+ex);
						dnList= null;
					}
					
				}
			}
			if(dnList != null){
				SyMLogger.debug(logger, sourceClass, sourceMethod, "strNetBIOSName : {0} \t valueType : {1} \t dnList : {2} \t scopeVlType : {3} \t scopeDN : {4}", 
										new Object[]{strNetBIOSName, valueType, dnList, scopeVlType, scopeDN});
				
				// Not found stores an empty list, while a null from validate stores no entry.
				// Callers therefore see a list of {Boolean, GUID} pairs, an empty list or an
				// absent key. A repeated value overwrites its earlier entry.
				List processedList = validate(strNetBIOSName, valueType, dnList, scopeVlType, scopeDN);
				if(processedList != null){
					valueDN.put(valueList.get(i), processedList);
				}
			}
			else{
				valueDN.put(valueList.get(i), new ArrayList());
			}		
		}
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Value to be returned : {0}", new Object[]{valueDN});
		return valueDN;
	}
	
	/**
	 * 
	 * This function returns distiguished name and GUID for the valueList passed 
	 * @param strNetBIOSName
	 * @param valueType 		value parameter constant
	 * @param valueWithCommaSep	comma separated values
	 * @param scopeVlType		scope parameter constant
	 * @param lisScopeGUID		List of scope GUIDs
	 * 
	 * @return hashTable 		key ==> Value
	 * 							value ==> List of Object[]{Boolean, GUID}
	 * 							
	 * @throws SyMException 
	 */
	public Hashtable getDistinguishedName(String strNetBIOSName, int valueType, String valueWithCommaSep,
												 int scopeVlType, List lisScopeGUID) throws SyMException {
		// For example "pc1, pc2" becomes [pc1, pc2] before the list overload runs.
		List			valueList		=	getStringList(valueWithCommaSep);
		return getDistinguishedName(strNetBIOSName, valueType, valueList, scopeVlType, lisScopeGUID);
	}
	
	/**
	 * Same flow as getDNForComputerDNS, but without the DNS-name lookup or its short-name retry:
	 * every value that is not type 8 is looked up by name only.
	 */
	public Hashtable getDistinguishedName(String strNetBIOSName, int valueType, List valueList, 
										int scopeVlType, List lisScopeGUID) throws SyMException{
		
		String 		sourceMethod	=	"getDistinguishedName";
		SyMLogger.debug(logger, sourceClass, sourceMethod,  "RECEIVED Scope GUID : "+lisScopeGUID);
		//Gets AD values for all the scopeGUID passed
		List 			scopeDN = getScopeDNs(strNetBIOSName, scopeVlType, lisScopeGUID);
		
		Hashtable 		valueDN			=	new Hashtable();
		List			dnList			=	null;
		int 			valueListSize	=	valueList.size();
		
		List lisAttr = new ArrayList();
		lisAttr.add("distinguishedName");
		lisAttr.add("objectGUID");
		
		for(int i=0 ; i<valueListSize ; i++){
			/**
			 * If valueType is not the DN type then get the single dn value
			 * from AD based on valueType.
			 */
			dnList = null;
			// Filter constant 8 means the value is already a DN, so no AD lookup is done. The DN
			// is wrapped as Object[]{DN, DN}, the element shape validate expects; with no GUID looked
			// up, the DN stands in its place, which callers read as the target's DN.
			if(valueType == 8){
				dnList = new ArrayList();
				dnList.add(new Object[]{(String)valueList.get(i), (String)valueList.get(i)});
			}else{
				boolean bIsComputerDNS = false;	
				// The flag is false, so getDNList searches by name with the mapped resource type.
				dnList = getDNList(strNetBIOSName, (String)valueList.get(i), valueType, lisAttr, bIsComputerDNS);
			}
			
			if(dnList != null){
				SyMLogger.debug(logger, sourceClass, sourceMethod, "strNetBIOSName : {0} \t valueType : {1} \t dnList : {2} \t scopeVlType : {3} \t scopeDN : {4}", 
										new Object[]{strNetBIOSName, valueType, dnList, scopeVlType, scopeDN});
			
			/**
			* Next each value's DN list is checked whether it exists inside scopeDN list.
			**/
			List processedList = validate(strNetBIOSName, valueType, dnList, scopeVlType, scopeDN);
			
			if(processedList != null)
				valueDN.put(valueList.get(i), processedList);
			
			}
			else{
				valueDN.put(valueList.get(i), new ArrayList());
			}	
			
		}
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Value to be returned : {0}", new Object[]{valueDN});
		return valueDN;
	}
	
	
	/**
	 * 
	 * @param netBIOSName
	 * @param strADObjectName
	 * @param nFilterConstant
	 * @param lisAttr	
	 * @param bIsComputerDNS
	 * @return List 	containing Object[]{DN, GUID}, or null if the object is not found
	 * @throws SyMException
	 */
	private List getDNList(String netBIOSName, String strADObjectName, int nFilterConstant, 
							   List lisAttr, boolean bIsComputerDNS) throws SyMException{
		String sourceMethod = "getDNList";
		try{	
			// The filter constant is mapped to a resource type through a fresh ADAccessUtil.
			int nResourceType = new ADAccessUtil().getResourceTypeByFilterConst(nFilterConstant);
			Properties 	prop = new Properties();
			// The DNS path always searches as a computer with the given attributes; the name path
			// uses the mapped type.
			if(bIsComputerDNS){
				prop = getComputerByDNSName(netBIOSName, strADObjectName, lisAttr);
			}else{
				prop	= getThisADObjectByName(netBIOSName, strADObjectName, nResourceType, lisAttr);
			}
			
			if(prop != null){
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Retrieved properties value : {0}", new Object[]{prop});
				
				// An attribute missing from the result leaves a null in that slot of the {DN,
				// GUID} pair.
				String 		strDN	=	(String)prop.get("distinguishedName");
				String strGUID = (String)prop.get("objectGUID");
				
				Object[] arr = new Object[2];
				arr[0] = strDN;
				arr[1] = strGUID;
				
				List dnList = new ArrayList();
				dnList.add(arr);
				SyMLogger.debug(logger, sourceClass, sourceMethod, "List to be returned : {0}", new Object[]{dnList});
				return dnList;
			}else{
				return null; 
			}
		}catch(Exception ex){
			throw new SyMException(1001, ex);
		}
	}
	
	private List getScopeDNs(String netBIOSName, int nScopeFilterType, List lisScopeGUID) throws SyMException{
		String 		sourceMethod	=	"getScopeDNs";
		/**
		 * For each GUID in scopeList, get the AD object by GUID. If object not found ignore it
		 * and if found get the distinguished name.
		 */
		int size = lisScopeGUID.size();
		
		List lisScopeDN = new ArrayList();
		
		List lisAttr = new ArrayList();
		lisAttr.add("distinguishedName");
		
		// The scope filter constant is mapped to a resource type, and only distinguishedName is
		// requested for each GUID.
		int nResType = new ADAccessUtil().getResourceTypeByFilterConst(nScopeFilterType);
		
		for(int index = 0 ; index<size ; index++){
			String strGUID	=	(String)lisScopeGUID.get(index);
			
			Properties prop	=	getThisADObjectByGUID(netBIOSName, strGUID, nResType, lisAttr);
			// GUIDs that resolve to nothing are skipped, so the DN list can be shorter than the
			// GUID list and positions need not match.
			if(prop != null){
				String strDN	=	(String)prop.get("distinguishedName");	
				
				SyMLogger.debug(logger, sourceClass, sourceMethod, "DN for given GUID : {0} \t at position : {1} \t  is : {2}", 
								new Object[]{strGUID, index, strDN});
				
				lisScopeDN.add(strDN);				
			}
		}
		
		return lisScopeDN;		
	}
	
	
	/**
	 * Turns each {DN, GUID} pair into {Boolean, GUID}. When the value type is 1, 3, 7 or 9 and the
	 * scope type is 1 or 3, the Boolean is true only if the lowercased DN contains some lowercased
	 * scope DN: CN=pc1,OU=Sales,DC=corp,DC=com matches ou=sales,dc=corp,dc=com. An empty scope
	 * list makes every entry false. Other listed pairs mark every entry true, and unlisted ones
	 * return null.
	 */
	private List validate(String netBIOSName, int nObjFilterType, List dnList, int nScopeFilterType, List scopeDN){
		String 	sourceMethod	=	"validate";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "DN List : {0}", new Object[]{dnList});
		//Given value's resource type
		if(((nObjFilterType == 1) || (nObjFilterType == 3) || (nObjFilterType == 7) || (nObjFilterType == 9)) &&	
			((nScopeFilterType == 1) || (nScopeFilterType == 3))) {
			
			List 	newDNList 		= 		new ArrayList();
			int 	dnListSize		=		dnList.size();
			int 	scopeDNSize		=		scopeDN.size();
			
			for(int i=0 ; i<dnListSize ; i++){
				//both dn and scopeDN are compared case-insensitively
				
				Object[] 	temp 		= 		new Object[2];
				Object[] valArr = new Object[2];
				valArr = (Object[])dnList.get(i);
				String strDN = (String)valArr[0];
				String strGUID = (String)valArr[1];
				
				SyMLogger.debug(logger, sourceClass, sourceMethod, "DN  : {0}", new Object[]{strDN});
				SyMLogger.debug(logger, sourceClass, sourceMethod, "GUID : {0}", new Object[]{strGUID});
				SyMLogger.debug(logger, sourceClass, sourceMethod, "SCOPE DN : {0}", new Object[]{scopeDN});
				
				temp[1] = strGUID;
				temp[0] = false;
				
				// The inner loop stops at the first scope DN that matches, so one match is enough.
				for(int j=0 ; j<scopeDNSize ; j++){
					String strScopeDN	=	(String)scopeDN.get(0);
					
					SyMLogger.debug(logger, sourceClass, sourceMethod, "SCOPE DN : {0}", new Object[]{strScopeDN});
					SyMLogger.debug(logger, sourceClass, sourceMethod, "VALUE : {0}", new Object[]{strDN.toLowerCase().contains(strScopeDN.toLowerCase())});
					
					if((strDN.toLowerCase()).contains((((String)scopeDN.get(j)).toLowerCase()))){
						temp[0] = true;
						break;
					}
				}
				newDNList.add(temp);
			}
			
			return newDNList;
		}
		else if((nScopeFilterType == 4) || (nScopeFilterType == 2) || (nObjFilterType == 8) || (nObjFilterType == 2) ||
				(nObjFilterType == 4) || (nObjFilterType == 7) || (nObjFilterType == 9)) {
			// No scope check here; every value is marked as matching
			List 	newDNList 		= 		new ArrayList();
			// Types 7 and 9 reach this branch only when the scope type is not 1 or 3, since the
			// first branch handles those pairs.
			int 	dnListSize		=		dnList.size();
			
			for(int i=0 ; i<dnListSize ; i++){
				Object[] 	temp 		= 		new Object[2];
				Object[] valArr = new Object[2];
				valArr = (Object[])dnList.get(i);
				String strDN = (String)valArr[0];
				String strGUID = (String)valArr[1];
				
				SyMLogger.debug(logger, sourceClass, sourceMethod, "DN : {0}", new Object[]{strDN});
				SyMLogger.debug(logger, sourceClass, sourceMethod, "GUID : {0}", new Object[]{strGUID});
				
				temp[1] = strGUID;
				temp[0] = true;
				newDNList.add(temp);
			}
			
			return newDNList;
		}
		return null;
	}
	
	/**
	 * Splits on commas and trims each piece. StringTokenizer drops empty pieces, so "a, b,,c"
	 * gives [a, b, c] and an empty string gives an empty list.
	 */
	private List getStringList(String strValue){
		
		List valueList = new ArrayList();
		StringTokenizer strTok = new StringTokenizer(strValue, ",");
		while(strTok.hasMoreTokens()){
			valueList.add(strTok.nextToken().trim());
		}
		return valueList;		
	}
	
	
	/**
	 * This function returns count of AD objects of mentioned ResourceType. 
	 * To get count of all objects call this function without parent GUID.
	 * 
	 * @param netBIOSName
	 * @param nResType
	 * @param strParentGUID
	 * @return integer
	 * @throws SyMException
	 */
	public int getADObjectCount(String netBIOSName, int nResType, String strParentGUID) throws SyMException {
		
		String sourceMethod	=	"getADObjectCount";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		
		DomainInfo	domainObj	= 	new DomainInfo(netBIOSName);
		// Any validation failure, a SyMException included, is rewrapped as code 1001.
		try {
			if(domainObj.validateDomainInfoObject()) {
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain credentials are valid.");
			}
		} catch (Exception ex) {
			throw new SyMException(1001, ex);
		}
		
		String strLdapPath = null;
		// A parent GUID limits the count to entries under that entry; without one the whole domain
		// root is counted.
		if(strParentGUID != null) {
			strLdapPath	=	domainObj.getLdapPathWithGUID(strParentGUID);			
		} else {
			strLdapPath = domainObj.getLdapPath();
		}
		
		String strFilter = null;
		
		try {
			strFilter = adAccessUtil.getADSearchFilter(nResType);
		}catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while getting AD Search filter!!", ex);
			throw new SyMException(1001, ex);
		}
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling the native function!!");
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Ldap Path : {0}", new Object[]{strLdapPath});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "User name : {0}", new Object[]{domainObj.getBindFormatUserName()});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Filter : {0}", new Object[]{strFilter});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "DC Name : {0}", new Object[]{domainObj.strDCName});
		
		// The type's search filter and the path go to the native counter, and its int result is
		// returned unchanged.
		int nCount	=	nativeGetADObjectCount(domainObj.strDCName, strLdapPath, domainObj.getBindFormatUserName(), domainObj.strPassword, strFilter, domainObj.isSSL, domainObj.portNo);
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from native function!!");
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Resource ID : "+nResType);
		SyMLogger.info(logger, sourceClass, sourceMethod, "AD object count : "+nCount);
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		return nCount;
	}	
	
	private native int nativeGetADObjectCount(String strDCName, String strLdapPath, String strBindUserName, String strPassword, String strFilter, boolean isSSL, int portNo);	
	
	/**
	 * Returns raw Properties for entries matching a fixed objectclass filter that excludes one
	 * policy class. Only name and objectGUID are requested, and the search runs at level 3 from
	 * the domain root. Validation errors are wrapped as 1001; search errors propagate unchanged.
	 */
	public List getExchangeServers(String netBIOSName) throws SyMException {
		
		List lisServers;
		String sourceMethod	=	"getExchangeServers";
		DomainInfo	domainObj	= 	new DomainInfo(netBIOSName);
		try {
			if(domainObj.validateDomainInfoObject()) {
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain credentials are valid.");
			}
		} catch (Exception ex) {
			throw new SyMException(1001, ex);
		}
		List lisAttributes = new ArrayList();
		lisAttributes.add("name");
		lisAttributes.add("objectGUID");
		String strFilter = "(&(objectclass=msexchexchangeserver)(!(objectclass=msExchExchangeServerPolicy)))";
		String strLdapPath = domainObj.getLdapPath();
		String strBindUserName	=	domainObj.getBindFormatUserName();
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "LdapPath : {0}", new Object[]{strLdapPath});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "UserName : {0}", new Object[]{strBindUserName});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Filter used : {0}", new Object[]{strFilter});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "AD Attributes list : {0}", new Object[]{lisAttributes});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling native function!!");
		lisServers	= 	ApiFactoryProvider.getADAccessAPI().nativeGetADObjects(domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, lisAttributes, strFilter, 3, domainObj.isSSL, domainObj.portNo);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Retrieved AD Objects : {0}", new Object[]{lisServers});
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from native function!!");
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "No. of retrieved Exchange Servers : "+lisServers.size());
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		return lisServers;
	}
	
	/**
	 * addADDomainInfoRow reads this table with Integer keys and casts each value to Integer.
	 */
	private native Hashtable nativeGetAllADObjectsCount(String strDCName, String strLdapPath, String strBindUserName, String strPassword, boolean isSSL, int portNo) throws SyMException;
	
	public Properties getDCStatus(String netBIOSName) throws SyMException {
		String sourceMethod	=	"getDCStatus";
		DomainInfo	domainObj	= 	new DomainInfo(netBIOSName);
		try {
			if(domainObj.validateDomainInfoObject()) {
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain credentials are valid.");
			}
		} catch (Exception ex) {
			throw new SyMException(1001, ex);
		}		
		// The domain name passed to the native call falls back to the NetBIOS name argument when
		// DomainInfo has none.
		if(domainObj.strDomainName != null) {
			return nativeGetDCStatus(domainObj.strDCName, domainObj.getLdapPath(), domainObj.getBindFormatUserName(), domainObj.strPassword, domainObj.strDomainName, domainObj.isSSL, domainObj.portNo);
		} else { 
			return nativeGetDCStatus(domainObj.strDCName, domainObj.getLdapPath(), domainObj.getBindFormatUserName(), domainObj.strPassword, netBIOSName, domainObj.isSSL, domainObj.portNo);
		}		 
	}

	private native Properties nativeGetDCStatus(String strDCName, String strLdapPath, String strBindUserName, String strPassword, String strDomainName, boolean isSSL, int portNo) throws SyMException;	
	
	/** 
	 * Fetches all data matching given resource type through DCADReportsHandler and populates the queue.
	 * 
	 * @param netBIOSName		DomainNetBIOSName
	 * @param nResType			Resource Type
	 * @param strGUID			GUID of the domain or OU under which data needs to be searched.
	 * @param nModTime			Modified time, or null for all objects
	 * @return count of AD objects
	 * @throws SyMException
	 */                                                                                                                                      
	public int fetchADObjectsAndAddToQueue(String netBIOSName,int nResType, String strGUID, Long nModTime)throws SyMException {
		String	sourceMethod	=	"fetchADObjectsAndAddToQueue";
		SyMLogger.info(logger, sourceClass, sourceMethod, "Function is called.\n[NETBIOS NAME : "+netBIOSName+"; TYPE : "+nResType+"; PARENT GUID : "+strGUID+"; MODIFIED TIME : "+nModTime+"]");
		
		// Same level rule as the fetch methods: 3 for type 4 and 2 otherwise.
		int nSearchLevol = 2;
		if(nResType==4) {
			nSearchLevol = 3;
		}
		long nModifiedTime = 0;
		// A null modified time becomes 0, which the handler receives as "fetch all".
		if(nModTime != null) {
			nModifiedTime	=	nModTime.longValue();
		}
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Starting AD Fetch and Queue population.");
		// The handler instance is obtained on every call and does the fetching and queueing; this
		// method only returns its count.
		int nADObjectCount	=	DCADReportsHandler.getInstance(500).initiateADFetchAndQueuePopulation(netBIOSName, nResType, strGUID, nSearchLevol, nModifiedTime);
		SyMLogger.info(logger, sourceClass, sourceMethod, "Returned from DCADReportsHandler.\n[NETBIOS NAME : "+netBIOSName+"; TYPE : "+nResType+"; COUNT : "+nADObjectCount+"]");
		SyMLogger.info(logger, sourceClass, sourceMethod, "Function ended.");
		return nADObjectCount;
	}
	
	public String getParentGUID(String netBIOSName, String strGUID) throws SyMException
	{
		String sourceMethod	=	"getParentGUID";
		// Only SyMException is caught, logged and rethrown; other exceptions pass through without
		// a log line.
		try{	
			DomainInfo	domainObj	= new DomainInfo(netBIOSName);
			if(domainObj.validateDomainInfoObject()) {
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain info object contains required data for AD binding!!");
			}
			String str = nativeGetParentGUID(domainObj.strDCName, domainObj.getBindFormatUserName(), domainObj.strPassword, strGUID, domainObj.isSSL, domainObj.portNo);
			return str;
		}catch(SyMException ex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting Parent GUID : "+ex, ex);
			throw ex;
		}
	}
	
	private native String nativeGetParentGUID(String strDCName, String strBindUserName, String strPassword, String strGUID, boolean isSSL, int portNo) throws SyMException;
	
	
	/** 
	 * Fetches the DC users through DCADReportsHandler and populates the queue.
	 * 
	 * @param netBIOSName		DomainNetBIOSName
	 * @param strDCName			DC Name
	 * @param strGUID			GUID of the domain or OU under which data needs to be searched.
	 * @param nModTime			Modified time, or null for all users
	 * @return count of AD objects
	 * @throws SyMException
	 */
	public int fetchADDCUsersAndAddToQueue(String netBIOSName,String strDCName, String strGUID, Long nModTime)throws SyMException {
		String	sourceMethod	=	"fetchADDCUsersAndAddToQueue";
		SyMLogger.info(logger, sourceClass, sourceMethod, "Function is called.\n[NETBIOS NAME : "+netBIOSName+"; TYPE : ADDCUsers; PARENT GUID : "+strGUID+"; MODIFIED TIME : "+nModTime+"]");
		
		long nModifiedTime = 0;
		if(nModTime != null) {
			nModifiedTime	=	nModTime.longValue();
		}
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Starting DC Users Fetch and Queue population.");
		// DC users are always fetched at search level 2, and the DC name comes from the caller.
		int nADObjectCount	=	DCADReportsHandler.getInstance(500).fetchDCUsersAndPopulate(netBIOSName, strDCName, strGUID, 2, nModifiedTime);
		SyMLogger.info(logger, sourceClass, sourceMethod, "Returned from DCADReportsHandler.\n[NETBIOS NAME : "+netBIOSName+"; TYPE : ADDCUsers; COUNT : "+nADObjectCount+"]");
		SyMLogger.info(logger, sourceClass, sourceMethod, "Function ended.");
		return nADObjectCount;
	}
	
	/**
	 * This function is similar to getADObjectDetails except that it can take a filter character
	 * to search for specific AD Objects.
	 * 
	 * @param netBIOSName	Name of the Domain
	 * @param nResType		Child Resource type to be retreived
	 * @param startsWithName		This is the value that should be searched against "name" attribute of objects present in AD Server.
	 * @param strGUID			GUID of the parent under which the search should be done.
	 * @param lisAttributes		AD attributes required
	 * @param nSearchAllLevel	Search level
	 * @return	List of properties. Each property of the list is a single object returned from AD.
	 * @throws SyMException
	 */
	public List getADObjectWithPrefix(String netBIOSName, int nResType, String startsWithName, String strGUID, List lisAttributes, int nSearchAllLevel) throws SyMException {
		String sourceMethod	=	"getADObjectWithPrefix";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Entered the function!!");
		String 		strLdapPath; 
		DomainInfo	domainObj	= new DomainInfo(netBIOSName);
		// The boolean result is ignored; only a thrown SyMException stops the method.
		domainObj.validateDomainInfoObject();
		if((lisAttributes == null) || (lisAttributes.size() == 0)){
			//-- Fill it out with all the attrribs
			SyMLogger.warning(logger, sourceClass, sourceMethod, "AD Attribute list is empty. So filling with all attributes of resource type : "+nResType);	
			try {
				lisAttributes	= adAccessUtil.getAttributes(nResType);
			}
			catch(SyMException ex) {
				throw ex;
			}
		}		
		// The filter combines the type with the startsWithName prefix and is matched against the
		// name attribute.
		String strFilter = adAccessUtil.getStartsWithADSearchFilter(nResType, startsWithName);
		
		
		// The search base follows the same order as getSoMADObjectsFromNative: GUID entry,
		// Configuration partition for type 4 without a GUID, or the domain root.
		if(strGUID != null) {
			strLdapPath		=	domainObj.getLdapPathWithGUID(strGUID);
		}
		else{
			// Without a GUID, resource type 4 is searched under the Configuration partition
			if(nResType == 4 && domainObj.strDomainName!=null){
				if(domainObj.strDCName != null){
					strLdapPath = "LDAP://"+domainObj.strDCName+"/CN=Configuration,DC=";
				}else{
					strLdapPath = "LDAP://CN=Configuration,DC=";
				}
				strLdapPath = strLdapPath+domainObj.strDomainName.replace(".", ",DC=");
			}else{
				strLdapPath = domainObj.getLdapPath();
			}
		}
		String strBindUserName	=	domainObj.getBindFormatUserName();
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "LdapPath : {0}", new Object[]{strLdapPath});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "UserName : {0}", new Object[]{strBindUserName});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Filter used : {0}", new Object[]{strFilter});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "AD Attributes list : {0}", new Object[]{lisAttributes});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Calling native function!!");
		
		List lisADObjects = new ArrayList();
		lisADObjects = ApiFactoryProvider.getADAccessAPI().nativeGetADObjects(domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, lisAttributes, strFilter, nSearchAllLevel, domainObj.isSSL, domainObj.portNo);
				
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from native function!!");
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Fetched data : {0}", new Object[]{lisADObjects});
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Resource Type  : "+nResType);
		SyMLogger.info(logger, sourceClass, sourceMethod, "No. of retrieved AD objects : "+lisADObjects.size());
		
		// Each returned Properties is tagged with the resource type, so callers can tell object
		// kinds apart in a mixed list.
		List lisRetObject = addResTypeKeyToProperties(lisADObjects, nResType);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "List of type(key) added properties : {0}", new Object[]{lisRetObject});
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Leaving the function!!");
		
		return lisRetObject;
	}

	/**
	 * Method added to fetch domain GUID
	 * @param netBIOSName
	 * @param customerID
	 * @return
	 * @throws SyMException
	 */
	@Override
	public String getDomainGUID(String netBIOSName, Long customerID) throws SyMException {
		// Settings come from SoMHandler properties rather than DomainInfo. USE_SSL and PORT_NO are
		// cast and unboxed, so a missing entry throws NullPointerException before the
		// seven-argument getDomainGUID runs.
		Properties props = SoMHandler.getInstance().getDomainInfo(netBIOSName);
		String adDomainName = props.getProperty("AD_DOMAIN_NAME");
		String dcName = props.getProperty("DC_NAME");
		String userName = props.getProperty("USER_NAME");
		String password = props.getProperty("PASSWORD");
		Boolean isSSL = (Boolean) props.get("USE_SSL");
		Integer portNo = (Integer) props.get("PORT_NO");
		return getDomainGUID(netBIOSName, adDomainName, dcName, userName, password, isSSL.booleanValue(), portNo.intValue());
	}

	@Override
	public List getGroupMemberDetails(String netBIOSName,
			String strGroupName, int nResourceType, Long customerID) throws Exception {
		// Forwards to the three-argument form, which resolves the domain from netBIOSName alone.
		return getGroupMemberDetails(netBIOSName, strGroupName, nResourceType);
	}

	/**
	 * Overridden for the DCADAccessAPI; delegates to searchAndFetchADObject.
	 */
	@Override
	public List getADObjectByCharacter(String netBIOSName, Integer resourceType, List lisAttributes, String prefix)throws SyMException {
		String sourceMethod	=	"getADObjectByCharacter";
		SyMLogger.info(logger, sourceClass, sourceMethod, "Overridden for MSP DCADAccessAPI, this method has no function here, hence calling searchAndFetchADObject");
		// The prefix and resource type go unchanged to searchAndFetchADObject, whose result is
		// returned directly.
		return searchAndFetchADObject(netBIOSName, resourceType, lisAttributes, prefix);
	}

}
