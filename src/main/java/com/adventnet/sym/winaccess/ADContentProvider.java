package com.adventnet.sym.winaccess;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.activedir.ADQueueList;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.winaccess.DomainInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Holds the last adResponseAPI passed to getADObjectsBulk, so concurrent bulk calls on one
 * instance send all chunks to whichever handler was set last.
 */
public class ADContentProvider extends ADAccessProvider {
	
	String sourceClass = "ADContentProvider";
	Logger logger = SyMLogger.getADLogger();
	private ADResponseAPI adResponseAPI = null;
	
	/**
	 * Called back for each chunk during nativeGetADObjectsBulk; chunks arriving before any handler
	 * is set are dropped.
	 */
	public void handleBulkADObjectResponse(ArrayList list, String netBIOSName, int nResType, int nObjectCount, int nStartIndex, int nEndIndex, boolean isFirstList, boolean isLastList) {
		String sourceMethod = "handleBulkADObjectResponse";
		SyMLogger.info(logger, sourceClass, sourceMethod, "Data received from native : \n[NETBIOS NAME : "+netBIOSName+"; TYPE : "+nResType+"; RECEIVED DATA COUNT : "+nObjectCount+"; START INDEX : "+nStartIndex
				+ "; END INDEX : "+nEndIndex+"; FIRST SCAN : "+isFirstList+"; LAST SCAN : "+isLastList+"]");
		SyMLogger.debug(logger, sourceClass, sourceMethod, "List value : {0}", new Object[]{list});
		if(adResponseAPI != null) {
			ADQueueList adQueueList = new ADQueueList();
			adQueueList.domainNetBIOSName = netBIOSName;
			adQueueList.containedResourceType = nResType;
			adQueueList.totalSize = nObjectCount;
			adQueueList.startIndex = nStartIndex;
			adQueueList.endIndex = nEndIndex;
			adQueueList.isFirstList = isFirstList;
			adQueueList.isLastList = isLastList;
			adQueueList.addAll(list);
			adResponseAPI.handleADResponse(adQueueList);
		}
	}
	
	/**
	 * Retrieves AD objects bulk from <code>netBIOSName</code>
	 * 
	 * @param adResponseAPI Handler that receives the retrieved objects in chunks
	 * @param netBIOSName NetBIOS name of the domain
	 * @param nResType Specifies the type of Active Directory resource
	 * @param strGUID GUID details of Container(Domain, Group) from which the AD objects
	 * 		  are to be retrieved
	 * 		   <b>null</b> - Denotes to retrieve from top level container
	 * @param listAttributes Specifies Attributes that to be retrieved.
	 * 		   <b>null</b> - Denotes the default attributes of the resource type
	 * @param nSearchLevel Denotes the depth of ADSearch.
	 * @param nModifiedTime Denotes earlier modified time, <b>0</b> to retrieve all objects
	 * @return count of the retrieved AD objects
	 * @throws SyMException 
	 * 
	 */
	public int getADObjectsBulk(ADResponseAPI adResponseAPI, String netBIOSName, int nResType, String strGUID, List listAttributes,
			int nSearchLevel, long nModifiedTime) throws SyMException {
		String sourceMethod = "getADObjectsBulk";
		// A handler is mandatory because the results come back only through
		// handleBulkADObjectResponse, not as a return value.
		if(adResponseAPI == null) {
			throw new SyMException(1001, "ADResponseAPI Implementation is required in"
					+ " order to process the response in chunks..",null);
		}
		else {
			this.adResponseAPI = adResponseAPI;
			SyMLogger.info(logger, sourceClass, sourceMethod, "getADObjectsBulk -> Function called.");
			DomainInfo domainObj = new DomainInfo(netBIOSName);  
			// The validation result is only logged, and the search goes on even when it fails.
			if ( domainObj.validateDomainInfoObject()) {
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain info object contains "+
						"required data for AD binding!!");
			}
			
			//If Attribute List is set to null, get the default attributes of the resource type
			if (listAttributes == null) {
				// This empty list is replaced right away by the default attributes for the type.
				listAttributes = new ArrayList();
				try {
					listAttributes = adAccessUtil.getAttributes(nResType);
				} catch (SyMException ex) {
					SyMLogger.error(logger, sourceClass, sourceMethod,
							"Exception occured while getting AD objects Attributes : " + ex, ex);
					throw ex;
				}
			}

			String strFilter = null;
			// A time of 0 means a full search; any other value, including a negative one, selects
			// the time filter.
			if (nModifiedTime == 0) {
				strFilter = adAccessUtil.getADSearchFilter(nResType);
			} else {
				strFilter = adAccessUtil.getADSearchFilterWithTime(nResType, nModifiedTime);
			}

			String strLdapPath = null;

			// A GUID takes precedence over the site rule, so sites under a given GUID use that
			// path.
			if (strGUID != null) {
				strLdapPath = domainObj.getLdapPathWithGUID(strGUID);
			} else if (nResType == 4 && domainObj.strDomainName != null) {
				// Sites are searched under the configuration naming context
				if (domainObj.strDCName != null) {
					strLdapPath = "LDAP://" + domainObj.strDCName + "/CN=Configuration,DC=";
				} else {
					strLdapPath = "LDAP://CN=Configuration,DC=";
				}
				// For example "corp.example.com" becomes "DC=corp,DC=example,DC=com" appended
				// after "CN=Configuration,DC=".
				strLdapPath += domainObj.strDomainName.replace(".", ",DC=");
			} else {
				strLdapPath = domainObj.getLdapPath();
			}
			
			String strBindUserName = domainObj.getBindFormatUserName();
			SyMLogger.debug(logger, sourceClass, sourceMethod, "AD ATRRIBUTES LIST : {0}", new Object[]{listAttributes});
			SyMLogger.info(logger, sourceClass, sourceMethod, "ADSEARCH FILTER : "+strFilter);
			SyMLogger.info(logger, sourceClass, sourceMethod, "LDAP PATH : "+strLdapPath);
			// Only the bind user name is logged; the password is passed to native but never
			// logged.
			SyMLogger.info(logger, sourceClass, sourceMethod, "USERNAME : "+strBindUserName);
			SyMLogger.info(logger, sourceClass, sourceMethod, "Calling native function.");
			
			int count = 0;
			// The modified time is passed to native only for resource types 1 and 2
			if (nModifiedTime > 0) {
				if (nResType == 1 || nResType == 2) {
					count = nativeGetADObjectsBulk(netBIOSName, domainObj.strDCName, strLdapPath, strBindUserName,
							domainObj.strPassword, nResType, listAttributes, strFilter, nSearchLevel, nModifiedTime, domainObj.isSSL, domainObj.portNo);
				} else {
					count = nativeGetADObjectsBulk(netBIOSName, domainObj.strDCName, strLdapPath, strBindUserName,
							domainObj.strPassword, nResType, listAttributes, strFilter, nSearchLevel, 0, domainObj.isSSL, domainObj.portNo);
				}
			} else {
				count = nativeGetADObjectsBulk(netBIOSName, domainObj.strDCName, strLdapPath, strBindUserName,
						domainObj.strPassword, nResType, listAttributes, strFilter, nSearchLevel, 0, domainObj.isSSL, domainObj.portNo);
			}

			SyMLogger.info(logger, sourceClass, sourceMethod, "Returned from native.");
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Resource Type  : " + nResType);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Retrieved AD objects : " + count);
			SyMLogger.info(logger, sourceClass, sourceMethod, "getADObjectsBulk -> Function ended.");

			// The count comes from the native call and is not checked against the chunks received.
			return count;
		}
	}
	
	/**
	 * @param strNetBIOSName NetBIOS name of the domain
	 * @param strDCName Domain controller name
	 * @param strLdapPath LDAP Path to retrieve AD objects
	 * @param strBindUserName Domain User credential
	 * @param strPassword Domain User password credential
	 * @param nResType Specifies the type of Active Directory resource
	 * @param listAttributes AD Attribute List for specifying AD objet attributes retrieval.
	 * 		  <b>Note: </b>The list should contain only Strings, no other Objects.
	 * @param strFilter ADSearch filter to construct ADSearch Query string
	 * @param nSearchLevel Denotes the depth of ADSearch.
 	 * @param nModifiedTime Denotes earlier modified time. Used for retrieving recently modified objects only
 	 *        after <code>nModifiedTime</code>
 	 * @param isSSL To Specify if it is an SSL connection
 	 * @param portNo Port number of the connection
 	 * 
	 * @throws SyMException 
	 */
	private native int nativeGetADObjectsBulk(String strNetBIOSName, String strDCName, String strLdapPath, String strBindUserName, String strPassword, int nResType,
											 List listAttributes, String strFilter,int nSearchLevel, long nModifiedTime, boolean isSSL, int portNo) throws SyMException;
}
